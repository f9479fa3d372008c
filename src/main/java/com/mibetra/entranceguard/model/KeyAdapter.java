/*
 * Backs the key list: each row shows a one-based sequence number, the door name, its parking-lot
 * name in the tv_opentime view, and the end date after a fixed "valid until" label.
 */
package com.mibetra.entranceguard.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetra.entranceguard.R;

import java.util.List;

public class KeyAdapter extends BaseAdapter{
	private List<Door> cheweiList = null;
	private Context context;
	public KeyAdapter(List<Door> cheweiList,Context context) {
		super();
		this.cheweiList = cheweiList;
		this.context = context;
	}
	public int getCount() {
		return cheweiList.size();
	}
	public Object getItem(int position) {
		return cheweiList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		final Door house = cheweiList.get(position);
		// 每次新建视图，不复用convertView
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.key_item, null);
		holder.tv_doorname = (TextView) view.findViewById(R.id.tv_doorname);
		holder.tv_opentime = (TextView) view.findViewById(R.id.tv_opentime);
		holder.tv_xuhao = (TextView) view.findViewById(R.id.tv_xuhao);
		holder.tv_havingtime = (TextView) view.findViewById(R.id.tv_havingtime);
		holder.iv_home = (ImageView) view.findViewById(R.id.iv_home);
		// Evaluation runs left to right, so position+1 is added before the string concatenation:
		// position 0 shows 1, not 01.
		holder.tv_xuhao.setText(position+1+"");
		holder.tv_doorname.setText(house.getDoorname());
		holder.tv_opentime.setText(house.getParkname());
		// A null endDate is shown as the word null after the label.
		holder.tv_havingtime.setText("有效期至"+house.getEndDate());
		return view;
	}
	class ViewHolder {
		TextView tv_doorname = null;
		TextView tv_opentime = null;
		TextView tv_xuhao = null;
		TextView tv_havingtime = null;
		ImageView iv_home = null;
	}
}
