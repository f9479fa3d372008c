/*
 * Backs the door list shown when phone opening is unavailable: every row carries a fixed notice in
 * place of the status text, plus the door's name. Only the button's look and clickability depend
 * on the door: doorstatue 1 keeps the normal open button, and any other value shows the disabled
 * key image and makes the button non-clickable.
 */
package com.mibetra.entranceguard.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.ibe.BluetoothLeService;

import java.util.List;

public class DoorListAdapter_noble extends BaseAdapter{
	private List<Door> cheweiList = null;
	private Context context;
	public DoorListAdapter_noble(List<Door> cheweiList,Context context) {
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
	private BluetoothLeService bleSer;
	public void setBLE(BluetoothLeService bleSers) {
		bleSer=bleSers;
	}
	/**
	 * Row views are recycled through the ViewHolder in the tag; background and clickability are
	 * reset before the doorstatue check, so a recycled row disabled for an earlier door becomes
	 * clickable again for an in-range one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Door house = cheweiList.get(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.door_item, null);
			holder.tv_doorname = (TextView) convertView.findViewById(R.id.tv_doorname);
			holder.tv_doorstatue = (TextView) convertView.findViewById(R.id.tv_doorstatue);
			holder.iv_opendoor = (Button) convertView.findViewById(R.id.bt_opendoor);
			holder.iv_doortype = (ImageView) convertView.findViewById(R.id.iv_doortype);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This notice is identical for every row and takes the place where other lists show
		// parkname.
		holder.tv_doorstatue.setText("你的系统低于4.3，无法手机开门");
		holder.tv_doorname.setText(house.getDoorname());
		holder.iv_opendoor.setBackgroundResource(R.drawable.btn_opendoor);
		holder.iv_opendoor.setClickable(true);
		if(house.getDoorstatue()==1){
			if(!house.isIscontected()){
				holder.iv_opendoor.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			}else{
				holder.iv_opendoor.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			}
		}else{
			holder.iv_opendoor.setBackgroundResource(R.drawable.key_disable);
			holder.iv_opendoor.setClickable(false);
		}
		
		convertView.setTag(holder);
		return convertView;
	}
	class ViewHolder {
		TextView tv_doorname = null;
		TextView tv_doorstatue = null;
		Button iv_opendoor = null;
		ImageView iv_doortype = null;
	}
}
