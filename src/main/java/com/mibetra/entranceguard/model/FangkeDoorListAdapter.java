/*
 * Backs the visitor door list in FangkeActivity_Wifi: each row shows the door name, an in-range or
 * out-of-range icon taken from doorstatue, and a status line. When isDisalbed() returns true, the
 * button is enabled and a tap asks the activity to prepare the door, then has the
 * BluetoothLeService connect to its deviceID; otherwise the row reads as expired and the button is
 * disabled. setBLE must be called before a tap reaches click.
 */
package com.mibetra.entranceguard.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.ibe.BluetoothLeService;
import com.mibetra.entranceguard.ui.FangkeActivity_Wifi;

import java.util.List;

public class FangkeDoorListAdapter extends BaseAdapter{
	private List<Door> cheweiList = null;
	private FangkeActivity_Wifi context;
	public FangkeDoorListAdapter(List<Door> cheweiList,FangkeActivity_Wifi context) {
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Door house = cheweiList.get(position);
		ViewHolder holder = null;
			// The row view is reused through the ViewHolder tag; both branches below set the icon,
			// status text, button background and clickability, so those never carry over from the
			// previous door.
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
		if(house.isDisalbed()){
			//有效期
			if(house.getDoorstatue()==1){
				holder.tv_doorstatue.setText("已处于可开门的范围之内");
				holder.iv_doortype.setBackgroundResource(R.drawable.icon_connected);
			}else{
				holder.tv_doorstatue.setText(house.getParkname());
				holder.iv_doortype.setBackgroundResource(R.drawable.icon_disconnected);
			}
			holder.iv_opendoor.setBackgroundResource(R.drawable.btn_opendoor);
			holder.iv_opendoor.setClickable(true);
			holder.iv_opendoor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					click(house);
				}
			});
		}else{
			// Expired doors still show range through the icon, while the status text is fixed.
			if(house.getDoorstatue()==1){
				holder.iv_doortype.setBackgroundResource(R.drawable.icon_connected);
			}else{
				holder.iv_doortype.setBackgroundResource(R.drawable.icon_disconnected);
				
			}
			holder.tv_doorstatue.setText("开门已失效");
			holder.iv_opendoor.setBackgroundResource(R.drawable.key_disable);
			holder.iv_opendoor.setClickable(false);
		}
		convertView.setTag(holder);
		return convertView;
	}
	private void click(Door house){
		// The activity is notified first, so it decrypts this door's key before connect writes it. There
		// is no debounce, so repeated taps connect again.
		context.changeStatuesConnect(house);
		bleSer.connect(house.getDeviceID(), context.getWrite());
		// The flag is set regardless of what connect does; its outcome is not checked here.
		house.setIscontected(true);
	}
	class ViewHolder {
		TextView tv_doorname = null;
		TextView tv_doorstatue = null;
		Button iv_opendoor = null;
		ImageView iv_doortype = null;
	}
}
