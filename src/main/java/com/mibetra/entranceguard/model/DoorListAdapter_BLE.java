/*
 * Backs the Bluetooth door list: each row shows a door's name and whether it is in range, and its
 * open button asks the fragment to update its state and then has the BluetoothLeService connect to
 * the door's deviceID with the fragment's write data. setBLE must be called before any tap, since
 * click uses bleSer directly. Taps are debounced across the whole adapter, so a tap on any row
 * within 500 ms of the last accepted one is dropped.
 */
package com.mibetra.entranceguard.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.ibe.BluetoothLeService;
import com.mibetra.entranceguard.ui.ParkingFragment_BLE;

import java.util.Date;
import java.util.List;

public class DoorListAdapter_BLE extends BaseAdapter{
	private List<Door> cheweiList = null;
	private Context context;
	private ParkingFragment_BLE ins;
	public DoorListAdapter_BLE(List<Door> cheweiList,Context context,ParkingFragment_BLE ins) {
		super();
		this.cheweiList = cheweiList;
		this.context = context;
		this.ins=ins;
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
	 * Recycles row views through the ViewHolder kept in the view tag; the texts, icon and click
	 * listener are rebound on every call, so a recycled row acts on its current Door and not the
	 * one it first showed.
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
		holder.tv_doorname.setText(house.getDoorname());
		//初始化btn显示状态
		holder.iv_opendoor.setClickable(true);
		holder.iv_opendoor.setBackgroundResource(R.drawable.btn_opendoor);
		holder.iv_opendoor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(house);
			}
		});
			if(house.getDoorstatue()==1){
				holder.tv_doorstatue.setText("已处于可开门的范围之内");
				holder.iv_doortype.setBackgroundResource(R.drawable.icon_connected);
			}else{
				holder.tv_doorstatue.setText(house.getParkname());
				holder.iv_doortype.setBackgroundResource(R.drawable.icon_disconnected);
			}
			convertView.setTag(holder);
		return convertView;
	}
	/**
	 * Time of the last accepted tap in ms; 0 means none yet, so the first tap always connects.
	 */
	private long prelongTim;
	private void click(Door house){
		Log.d("result","click");
		if(prelongTim==0){
			prelongTim=new Date().getTime();
			ins.changeStatuesConnect(house);
			bleSer.connect(house.getDeviceID(), ins.getWrite());
			house.setIscontected(true);
		}else{
			long curTime=(new Date()).getTime();
			// The interval is measured from the last accepted tap, not the last tap: taps at 1000,
			// 1300 and 1600 ms connect at 1000, skip 1300 (300 ms), and connect at 1600 (600 ms).
			long jiange=curTime-prelongTim;
			Log.d("result","两次单击间隔时间："+jiange);
			// 忽略500毫秒内的重复点击
			if(jiange>500){
				ins.changeStatuesConnect(house);
				bleSer.connect(house.getDeviceID(), ins.getWrite());
				house.setIscontected(true);
				prelongTim=curTime;
				Log.d("result","去连接了");
			}else{
				
				Log.d("result","过掉此次按键");
			}
		}
	}
	class ViewHolder {
		TextView tv_doorname = null;
		TextView tv_doorstatue = null;
		Button iv_opendoor = null;
		ImageView iv_doortype = null;
	}
}
