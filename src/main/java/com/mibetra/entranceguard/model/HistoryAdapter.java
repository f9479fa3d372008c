/*
 * Backs the door-open history list: each row shows the door name, the open time after a fixed
 * label, and a visitor icon when isvisitor equals "1".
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

public class HistoryAdapter extends BaseAdapter{
	private List<DoorOpen> cheweiList = null;
	private Context context;
	public HistoryAdapter(List<DoorOpen> cheweiList,Context context) {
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
		final DoorOpen house = cheweiList.get(position);
		// 每次新建视图，不复用convertView
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.history_work_out_item, null);
		holder.tv_doorname = (TextView) view.findViewById(R.id.tv_doorname);
		holder.tv_opentime = (TextView) view.findViewById(R.id.tv_opentime);
		holder.iv_home = (ImageView) view.findViewById(R.id.iv_home);
		holder.tv_doorname.setText(house.getDoorName());
		// A null open time is shown as the word null after the label.
		holder.tv_opentime.setText("开门时间："+house.getOpentime());
		// Calling equals on the literal treats a null isvisitor as not a visitor; no else branch
		// is needed because the layout's own icon is otherwise left in place.
		if("1".equals(house.getIsvisitor())){
			holder.iv_home.setImageResource(R.drawable.icon_visit);
		}
		return view;
	}
	class ViewHolder {
		TextView tv_doorname = null;
		TextView tv_opentime = null;
		ImageView iv_home = null;
	}
}
