/*
 * Shows the doors stored as a JSON array string in preferences under "doorsArrayToString", and
 * lets the user pull down to re-fetch that list from the server. onCreate fills mCarList through
 * getDoors before any view exists. onViewCreated binds that same list instance to a KeyAdapter, so
 * later in-place refills show up through notifyDataSetChanged. A refresh runs httpGetContent,
 * which either posts message 10022 when the phone's Wi-Fi SSID equals a door's deviceID, or starts
 * an HttpPostClient thread. Its onSucceed and onError callbacks post to handler, which saves the
 * new door JSON and reloads the list, forces a logout on "-100", or shows a toast.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.model.Door;
import com.mibetra.entranceguard.model.KeyAdapter;
import com.mibetra.entranceguard.ui.menu.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class KeyFragment extends BaseFrament implements HttpPostListener{
	
	//历史记录
	private KeyAdapter hisAdapter;
	
	
	private String userName;
	private TextView title;
	private MyListView mListView;
	 /**
	  * Doors shown in the list; getDoors clears and refills this one instance rather than
	  * replacing it, so the adapter keeps pointing at it, and isDoorWifi reads it too.
	  */
	 private ArrayList<Door> mCarList ;
	 
	//控件
	
		private	TextView tv_tishi;
	
		/**
		 * Page name reported to MobclickAgent, paired between onPageStart in onResume and
		 * onPageEnd in onPause.
		 */
		private final String mPageName = "KeyActivity";
		
		@SuppressLint("NewApi")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View mContentView = inflater.inflate(R.layout.key_list, container,
					false);

			return mContentView;

		}
		
		@Override
		@SuppressLint("NewApi")
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mCarList = new ArrayList<Door>();
			
			// Runs before onViewCreated builds the adapter, so the list first shows the last saved
			// door JSON; a missing or malformed value leaves it empty or partly filled.
			getDoors();
			
			}

		
		

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			userName = preferences.getString("username", null);
			
			
			title = (TextView) view.findViewById(R.id.title);
			tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
			
			
			mListView = (MyListView) view.findViewById(R.id.lv_key);
			
			title.setText("钥匙库");

			tv_tishi.setText("下拉更新权限，点击可开门");

			if (mCarList != null) {
				hisAdapter = new KeyAdapter(mCarList, getActivity());

				mListView.setAdapter(hisAdapter);
			}
			// 下拉刷新门禁列表
			mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

				@Override
				public void onRefresh() {

					// The request itself runs on HttpPostClient's own thread, so onPostExecute
					// ends the refresh indicator as soon as that thread is started; the new doors
					// appear later, when handler receives GET_DOORS_SUCCESS.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							try {
								Thread.sleep(10);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Called off the main thread; its results only reach the UI through
							// handler messages.
							httpGetContent();

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							
							hisAdapter.notifyDataSetChanged();
							mListView.onRefreshComplete();
						}

					}.execute();
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}

			});

		}
		
		
		
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(getActivity());
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(getActivity());
		}
		
		
		/**
		 * Skips the server call while the phone is joined to a door's network and posts 10022 so
		 * handler shows a toast asking the user to switch. Otherwise it posts deviceID and vebnum
		 * to URL_GETDOORS with the action GET_DOORS_SUCCESS, which HttpPostClient hands back
		 * through onSucceed.
		 */
		private void httpGetContent() {
	        // 当前连接的是门禁wifi时无法请求服务器
			if (isDoorWifi()) {
				handler.sendEmptyMessage(10022);
			} else {
				 // request parameters  
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            params.add(new BasicNameValuePair("deviceID", "9"));
	  			params.add(new BasicNameValuePair("vebnum",getResources().getString(R.string.veb)));
	         // create an new thread to send request to server    
	            HttpPostClient conn = new  HttpPostClient(
	  				Config.URL_GETDOORS, params, this, Config.MsgConfig.GET_DOORS_SUCCESS);  
	            new Thread(conn).start();     
			}
	        
		}
		
		@Override  
	    public void onSucceed(int action, String response) {   
	        // send a message tell handler to process the response    
	        Message msg = new Message();    
	        // The action given to HttpPostClient becomes what, selecting the handler branch; the
	        // raw response body travels in obj.
	        msg.what = action;    
	        msg.obj = response;    
	        handler.sendMessage(msg);      
	    }    
	       
	    @Override  
	    public void onError(String msg) {  
	        // Null or empty error text is replaced by a fixed message, so the MSG_FAILED branch
	        // always gets a non-null string to search.
	        if (msg != null && !"".equals(msg) ) {  
	            /* if error is not null, then display error message */   
	            Message message2 = new Message();  
	            message2.what = Config.MsgConfig.MSG_FAILED;  
	            message2.obj = msg;  
	            handler.sendMessage(message2);  
	        } else {  
	            /* if error is null, it means something is wrong, we give error notice */    
	           Message message2 = new Message();  
	            message2.what = Config.MsgConfig.MSG_FAILED;  
	            message2.obj = "数据为空或连接超时";  
	            handler.sendMessage(message2);  
	        }  
	    }   

	    
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case Config.MsgConfig.MSG_FAILED:  
	                String fanhui = (String) msg.obj;  
	                // Matches substrings of the error text: "timed out" and "refused" get friendly
	                // toasts, anything else is shown as is.
	                if (fanhui.contains("timed out")) {  
	                	toast("网络连接超时");
	                } else if (fanhui.contains("refused")) { 
	                	toast("服务器拒绝您的请求");
	                } else {  
	                	toast(fanhui); 
	                }  
	                
	              
	                break;  
	                  
	            case Config.MsgConfig.GET_DOORS_SUCCESS:  
	            	// The parsed map supplies "status", "msg" and, on success,
	            	// "doorsArrayToString".
	            	Map<String, Object> map = JsonPaser.getAlldoors((String) msg.obj);  
	                String result = (String) map.get("status");  
	                String msg1 = (String) map.get("msg");  
	                // On status "0" the new array is saved first, because getDoors reads it back
	                // from preferences.
	                if (result != null && "0".equals(result)) {  
	                	// 保存门禁信息
	                	preferences.edit().putString("doorsArrayToString", (String) map.get("doorsArrayToString")).commit();
	                	getDoors();
	                	hisAdapter.notifyDataSetChanged();
	                	
	                	toast("刷新成功"); 
	                	} else if ("-100".equals(msg1)) {
	                		toast("设备在别处登陆，您被迫下线");
	                		preferences.edit().putBoolean("islogin", false).commit();
	                		ParkManagerApplication app = ParkManagerApplication.getmyAPP();
	                		app.finishAllActivity();
	                		Intent intent = new Intent(getActivity(), LoginActivity.class);
	                		startActivity(intent);
	                		getActivity().finish();
	                	}  else  {  
	                		//失败的各类情况  
	                		
	                		String msgString = (String) map.get("msg"); 
	                		
	                		// Any other failure shows the server's msg text directly.
	                		toast(msgString);
	                	
	                } 
	                break;        
	            case 10022:      
	            	toast("当前wifi连接的是门禁，请切换Wifi后重试！");
	            	break;
	            default :  
	                break;  
	            }  
	        }  
	          
	    };
	    
	    
	    
	    /**
	     * Synchronized with isDoorWifi on the fragment, so the refresh thread's iteration there
	     * does not overlap this clear-and-refill. Any exception, such as a non-array value or a
	     * door lacking one of the read keys, is caught and printed, and doors added before it
	     * stay. Example: three stored doors where the second has no "pid" leaves only the first in
	     * the list.
	     */
	    private synchronized void getDoors() {
			if (mCarList != null && !mCarList.isEmpty()) {
				mCarList.clear();
			}
			try {
				
				JSONArray jsonObjs = new JSONArray(preferences.getString("doorsArrayToString", null));
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					Door door = new Door();
					door.setDoorID(jsonObj.getString("doorid"));
					door.setDeviceID(jsonObj.getString("deviceID"));
					door.setWifiKey(jsonObj.getString("wifiKey"));
					door.setDoorkeys(jsonObj.getString("doorkeys"));
					door.setDoorname(jsonObj.getString("doorname"));
					door.setEndDate(jsonObj.getString("endDate"));
					door.setPid(jsonObj.getString("pid"));
					// Every loaded door starts with status 0 whatever the server sent.
					door.setDoorstatue(0);
					door.setParkname(jsonObj.getString("parkname"));
					mCarList.add(door);
				}
				
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	    
	    
	    private synchronized boolean isDoorWifi() {
	    	WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();    
			// getSSID wraps a UTF-8 network name in double quotes, for example "\"Gate\"", so the
			// quotes are stripped before comparing with deviceID.
			String wifiname = wifiInfo.getSSID().replace("\"", "");
			boolean found = false;
	        Iterator<Door> iterator = mCarList.iterator();
	        while (iterator.hasNext()) {
	              Door door = iterator.next();
	              // Matches against deviceID, not doorID or wifiKey; the first match ends the
	              // loop.
	              if (wifiname.equals(door.getDeviceID())) {
	       			   found = true;
	       			   break;
	    		  	}
	         }
			return found;
			
		    }
}
