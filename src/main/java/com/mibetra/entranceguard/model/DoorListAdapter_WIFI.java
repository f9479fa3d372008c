/*
 * Backs the Wi-Fi door list: each row shows the door name, its parking-lot name and a fixed active
 * icon, with no in-range state. A tap on the open button only hands the Door to
 * ParkingFragment_WiFi.changeStatuesConnect; unlike the Bluetooth list there is no debounce and no
 * service connect here.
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
import com.mibetra.entranceguard.ui.ParkingFragment_WiFi;

import java.util.List;

public class DoorListAdapter_WIFI extends BaseAdapter{
	private List<Door> cheweiList = null;
	private Context context;
	private ParkingFragment_WiFi ins;
	public DoorListAdapter_WIFI(List<Door> cheweiList,Context context,ParkingFragment_WiFi ins) {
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
	/**
	 * Reuses row views through the ViewHolder stored in the tag at the end of the first bind; the
	 * click listener is replaced each time, so a recycled row always passes its current Door.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Door house = cheweiList.get(position);
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.door_item_wifi, null);
			holder.tv_doorname = (TextView) convertView.findViewById(R.id.tv_doorname);
			holder.tv_doorstatue = (TextView) convertView.findViewById(R.id.tv_doorstatue);
			holder.iv_opendoor = (Button) convertView.findViewById(R.id.bt_opendoor);
			holder.iv_doortype = (ImageView) convertView.findViewById(R.id.iv_doortype);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_doorname.setText(house.getDoorname());
		holder.tv_doorstatue.setText(house.getParkname());
		holder.iv_opendoor.setClickable(true);
		holder.iv_opendoor.setBackgroundResource(R.drawable.btn_open_door_list);
		holder.iv_opendoor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(house);
			}
		});
			// The icon is the same for every door and does not depend on doorstatue.
			holder.iv_doortype.setBackgroundResource(R.drawable.img_active);
			convertView.setTag(holder);
		return convertView;
	}
	/**
	 * Every tap is forwarded, so rapid taps each reach the fragment.
	 */
	private void click(Door house){
		ins.changeStatuesConnect(house);
	}
	class ViewHolder {
		TextView tv_doorname = null;
		TextView tv_doorstatue = null;
		Button iv_opendoor = null;
		ImageView iv_doortype = null;
	}
}
