/*
 * Stores door-open records through a content provider and uploads the unsent ones to the server.
 * insertOpenDoor writes each record with type "0", and get_no_update reads back a user's type-0
 * rows together with their _id. zaoParkOut posts each of those rows, and when the server answers
 * status "0" it rewrites that row's type to "1" so it is not selected again. getDayDoorOpensList
 * reads a user's recent history. Both query methods return whatever rows were read before an
 * exception and close the cursor in finally. zaoParkOut makes blocking network calls, so it must
 * run off the main thread.
 */
package com.mibetra.entranceguard.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.db.URIField;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.model.DoorOpen;
import com.mibetra.entranceguard.utils.MD5;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DBLogic {

    /**
     * Returns up to 100 rows for the given tel, newest first by _ID; the limit travels inside the
     * sort-order argument. An empty list means either no match or a query that failed before
     * reading any row.
     */
    public static ArrayList<DoorOpen> getDayDoorOpensList(String username, String date, Context context) {
        // 存放门的 list
        ArrayList<DoorOpen> mCheList = new ArrayList<DoorOpen>();

        // Declared outside the try so that finally can close it whether or not the read completes.
        Cursor cur = null;
        // 按手机号查询最近100条开门记录
        try {
            cur = context.getContentResolver().query(URIField.OPENDOOR_URI, null, "tel=?", new String[] { username }, "_ID desc limit 100");
            if (cur != null) {
                while (cur.moveToNext()) {
                    DoorOpen dopen = new DoorOpen();
                    dopen.setDoorName(cur.getString(cur.getColumnIndex("doorname")));
                    dopen.setOpentime(cur.getString(cur.getColumnIndex("opentime")));
                    dopen.setIsvisitor(cur.getString(cur.getColumnIndex("isvisitor")));
                    mCheList.add(dopen);
                }
            }
            

        } catch (Exception e) {

        } finally {

            if (cur != null) {
                cur.close();
            }
        }
        return mCheList;
    }
    
    /**
     * Returns only this user's rows still marked type 0, meaning not yet accepted by the server.
     * The _id is included so zaoParkOut can mark each row afterwards. No ordering is requested.
     */
    public static ArrayList<DoorOpen> get_no_update(String username, Context context) {
        // 存放门的 list
        ArrayList<DoorOpen> mCheList = new ArrayList<DoorOpen>();

        Cursor cur = null;
        // 按手机号查询尚未上传的开门记录
        try {
            cur = context.getContentResolver().query(URIField.OPENDOOR_URI, null, "tel=? and type=0", new String[] { username }, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    DoorOpen dopen = new DoorOpen();
                    dopen.setID(cur.getString(cur.getColumnIndex("_id")));
                    dopen.setDoorName(cur.getString(cur.getColumnIndex("doorname")));
                    dopen.setDoorID(cur.getString(cur.getColumnIndex("doorID")));
                    // The park name is kept in column abc, the same column insertOpenDoor writes.
                    dopen.setParkname(cur.getString(cur.getColumnIndex("abc")));
                    dopen.setOpentime(cur.getString(cur.getColumnIndex("opentime")));
                    dopen.setIsvisitor(cur.getString(cur.getColumnIndex("isvisitor")));
                    
                    mCheList.add(dopen);
                }
            }
            

        } catch (Exception e) {

        } finally {

            if (cur != null) {
                cur.close();
            }
        }
        return mCheList;
    }

    /**
     * Inserts one record with type "0", which makes it eligible for get_no_update until an upload
     * sets it to "1". Writes go through OPENDOOR_ID_URI while both queries read OPENDOOR_URI. Any
     * exception from the insert propagates to the caller.
     */
    public static void insertOpenDoor(String username, String doorid, String doorname,  String opentime, String isvisitor,String parkname,Context context) {
        ContentValues values = new ContentValues();
        values.put("doorID", doorid);
        values.put("tel", username);
        values.put("doorname", doorname);
        values.put("abc", parkname);      
        values.put("isvisitor", isvisitor);
        values.put("opentime", opentime);
        values.put("type", "0");
        context.getContentResolver().insert(URIField.OPENDOOR_ID_URI, values);
    }
    
    /**
     * A null list does nothing and an empty list sends nothing. Each record is posted separately
     * and may block up to 15 s to connect plus 15 s to read. An exception on one record is caught,
     * and the loop moves to the next record, leaving the failed one at type 0 for a later run.
     */
    public static   void zaoParkOut(ArrayList<DoorOpen> mDoorList, Context context){
    	
    	
    	if (mDoorList != null) {
            // One HttpPost is reused for all records; setEntity replaces the previous record's
            // body before each execute.
            HttpPost httpPost = new HttpPost(Config.URL_INOUTMESSAGE);
            Iterator<DoorOpen> iterator = mDoorList.iterator();
            DoorOpen door;
            while (iterator.hasNext()) {
                door = iterator.next();
                List<NameValuePair> dparams = new ArrayList<NameValuePair>();
                // 开门时间
                dparams.add(new BasicNameValuePair("logdate", door.getOpentime()));
                // 门的ID
                dparams.add(new BasicNameValuePair("doorid", door.getDoorID()));
                dparams.add(new BasicNameValuePair("isvisitor", "0"));
                // 用户名
                dparams.add(new BasicNameValuePair("master", ""));
                // 门所在小区
                dparams.add(new BasicNameValuePair("doorname", door.getDoorName()));
                // 门所在停车场
                dparams.add(new BasicNameValuePair("parkname",door.getParkname()));
                // 手机端ID
                dparams.add(new BasicNameValuePair("deviceID", "9"));
                // 上传类型
                dparams.add(new BasicNameValuePair("type", "1"));
                // 终端识别号
                dparams.add(new BasicNameValuePair("vebnum", context.getResources().getString(R.string.veb)));

                // The token is derived from the same millisecond value that is sent as timestamp.
                // For a time t, "t" is sent and MD5.getToken(t + "") supplies the token.
                long time = System.currentTimeMillis();
                // The username comes from the application-wide field, not from the record's stored
                // tel.
                dparams.add(new BasicNameValuePair("username", ParkManagerApplication.username));
                dparams.add(new BasicNameValuePair("token", MD5.getToken(time + "")));
                dparams.add(new BasicNameValuePair("timestamp", time + ""));
                try {
                	 
                    // Parameters are form-encoded as UTF-8 so that non-ASCII door and park names
                    // survive.
                    httpPost.setEntity(new UrlEncodedFormEntity(dparams, HTTP.UTF_8));

                    // A fresh client is created for each record and shut down after its response
                    // is handled.
                    HttpClient httpclient = new DefaultHttpClient();

                    // 15 * 1000 = 15000 ms, applied both to connecting and to waiting for data.
                    httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
                    httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
                    HttpResponse response = httpclient.execute(httpPost);
                    // 取得响应状态码
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils.toString(response.getEntity());
                        Map<String, Object> mapout = JsonPaser.out(strResult);
                        String result_out = (String) mapout.get("status");
                        if (result_out != null && "0".equals(result_out)) {
                            // 上传成功后标记为已上传
                            ContentValues values = new ContentValues();
                            values.put("type", "1");
                            // Only the uploaded row is marked, matched by the _id that
                            // get_no_update read.
                            context.getContentResolver().update(URIField.OPENDOOR_ID_URI, values, "_id=?", new String[] {  door.getID() });                        
                        }                      
                    }
                    // Releases this record's connections before the next iteration creates a new
                    // client.
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    							
    }
    
    

}
