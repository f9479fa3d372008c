/*
 * Registers this device's push-message identifiers with the server in the background. Each static
 * method builds form parameters from SharedPreferences plus a fixed deviceID "9" and the veb
 * string resource. It then runs an HttpPostClient on a new Thread and returns at once. The
 * listener turns the reply into the boolean preference "bindServer": true only when the parsed
 * "status" is "0", and false on any other status or on an error. Both methods write that same key,
 * so whichever reply is handled last decides the stored value.
 */
package com.mibetra.entranceguard.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AllLogic {

    private Context mContext = null;

    public AllLogic(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the appid, userId, channelId and requestId values from the activity's preferences
     * field. Any missing key is sent as an empty string rather than skipped.
     */
    public static void sendBindtoServer(final BaseActivity context) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", context.preferences.getString("appid", "")));
        // 百度push 参数3
        params.add(new BasicNameValuePair("userId", context.preferences.getString("userId", "")));
        // 百度push 参数4
        params.add(new BasicNameValuePair("channelId", context.preferences.getString("channelId", "")));
        // 百度push 参数5
        params.add(new BasicNameValuePair("requestId", context.preferences.getString("requestId", "")));

        // 手机端ID
        params.add(new BasicNameValuePair("deviceID", "9"));
        // 终端识别号
        params.add(new BasicNameValuePair("vebnum", context.getResources().getString(R.string.veb)));

        // GET_MSG_SUCCESS is handed to the client as its message code; this listener ignores
        // msgWhat and decides by status alone.
        HttpPostClient conn = new HttpPostClient(Config.URL_USERORDERCONFIG, params, new HttpPostListener() {

            public void onSucceed(int msgWhat, String json) {
                Map<String, Object> mapout = JsonPaser.gereninfo(json);
                String result_out = (String) mapout.get("status");
                // A null status, as when the reply lacks that key, counts as failure, the same as
                // any non-"0" value.
                if (result_out != null && "0".equals(result_out)) {
                    // apply() updates the in-memory preferences at once and writes to disk
                    // asynchronously.
                    context.preferences.edit().putBoolean("bindServer", true).apply();
                }else{                	
                	context.preferences.edit().putBoolean("bindServer", false).apply();
                }
            }

            public void onError(String errorMsg) {
            	context.preferences.edit().putBoolean("bindServer", false).apply();	            	
            }
        }, Config.MsgConfig.GET_MSG_SUCCESS);
        // The request runs on this new thread, so the caller is not blocked; the method returns
        // before any reply arrives.
        Thread t = new Thread(conn);
        t.start();
    }

    /**
     * Takes preferences and a plain Context instead of a BaseActivity, so it can be called from
     * outside an activity. It sends only the stored getui_cid, defaulting to an empty string.
     */
    public static void sendBindtoServer_getui(final SharedPreferences preferences, final Context context) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 个推
        params.add(new BasicNameValuePair("cid", preferences.getString("getui_cid", "")));

        // 手机端ID
        params.add(new BasicNameValuePair("deviceID", "9"));
        // 终端识别号
        params.add(new BasicNameValuePair("vebnum", context.getResources().getString(R.string.veb)));
        Log.d("result", "cid:" + preferences.getString("getui_cid", ""));

        HttpPostClient conn = new HttpPostClient(Config.URL_GETUICONFIG, params, new HttpPostListener() {

            public void onSucceed(int msgWhat, String json) {
                Map<String, Object> mapout = JsonPaser.gereninfo(json);
                String result_out = (String) mapout.get("status");
                if (result_out != null && "0".equals(result_out)) {
                	preferences.edit().putBoolean("bindServer", true).apply();
                	 Log.d("result", "个推绑定成功");
                }else{                	
                	preferences.edit().putBoolean("bindServer", false).apply();
                	 Log.d("result", "个推绑定失败");
                }
            }

            public void onError(String errorMsg) {             
            	preferences.edit().putBoolean("bindServer", false).apply();	   
            }
        }, Config.MsgConfig.CARD_IN_OUT_SUCCESS);
        Thread t = new Thread(conn);
        t.start();
    }

}
