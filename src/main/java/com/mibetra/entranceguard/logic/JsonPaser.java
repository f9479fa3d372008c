/*
 * Converts JSON response strings into HashMap<String,Object> results keyed by field name. Most
 * fields are copied verbatim as strings; some are renamed, and list responses become lists of
 * Door, Car, Card or DayFee model objects. Each static method works alone, shares no state with
 * the others and needs no call order. Every method catches JSONException, prints it and returns
 * the entries stored before the failure, so the map is never null but may be partial or empty.
 * Keys are stored in reading order, so one missing field drops every key read after it, and
 * callers must allow map.get to return null.
 */
package com.mibetra.entranceguard.logic;

import com.mibetra.entranceguard.model.Car;
import com.mibetra.entranceguard.model.Card;
import com.mibetra.entranceguard.model.DayFee;
import com.mibetra.entranceguard.model.Door;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据，设置好存取格式，本方法无慢速IO操作
 */
public class JsonPaser {
    /**
     * Stores status, msg and token from the top level, then builds one Door per element of the
     * data array with five fields. It also publishes the array's JSON text, and finally name. A
     * response without token keeps only status and msg. A response without name keeps doors and
     * doorsArrayToString but lacks name. Both return statements return the same map object.
     */
    public static Map<String,Object> login(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            String status=jsonObj.getString("status");
            map.put("status",status);
            map.put("msg",jsonObj.getString("msg"));
            map.put("token",jsonObj.getString("token"));
            List<Door> doors=new ArrayList<Door>();
            // The array is parsed from the text that getString returns for data, so a response
            // with no data key throws here and no door keys are stored.
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("data"));
            for(int i = 0 ; i < jsonObjs.length() ; i++){
                // opt returns the element without a type check. A non-object element makes the
                // cast throw ClassCastException, which the JSONException catch does not handle, so
                // it reaches the caller.
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Door door=new Door();
                door.setDoorID(jsonObj1.getString("doorid"));
                door.setDoorkeys(jsonObj1.getString("doorkeys"));
                door.setDoorname(jsonObj1.getString("doorname"));
                door.setPid(jsonObj1.getString("pid"));
                door.setParkname(jsonObj1.getString("parkname"));
                doors.add(door);
            }
            // doorsArrayToString holds the parsed array serialised back to text, which a caller
            // can store as one string and parse again. The doors list is put only after every
            // element parsed, so it is either complete or absent.
            map.put("doorsArrayToString",jsonObjs.toString());
            map.put("doors",doors);
            map.put("name",jsonObj.getString("name"));
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Follows the same path as login, but reads no token, and each Door also takes wifiKey,
     * deviceID and endDate. An element missing any of its eight keys aborts the loop, leaving only
     * status and msg in the map.
     */
    public static Map<String,Object> getAlldoors(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            String status=jsonObj.getString("status");
            map.put("status",status);
            map.put("msg",jsonObj.getString("msg"));
            List<Door> doors=new ArrayList<Door>();
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("data"));
            for(int i = 0 ; i < jsonObjs.length() ; i++){
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Door door=new Door();
                door.setDoorID(jsonObj1.getString("doorid"));
                door.setDoorkeys(jsonObj1.getString("doorkeys"));
                door.setDoorname(jsonObj1.getString("doorname"));
                door.setPid(jsonObj1.getString("pid"));
                door.setParkname(jsonObj1.getString("parkname"));
                door.setWifiKey(jsonObj1.getString("wifiKey"));
                door.setDeviceID(jsonObj1.getString("deviceID"));
                door.setEndDate(jsonObj1.getString("endDate"));
                doors.add(door);
            }
            map.put("doorsArrayToString",jsonObjs.toString());
            map.put("doors",doors);
            map.put("name",jsonObj.getString("name"));
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Reads status, msg, agress and master before the door array, and each Door takes seven fields
     * but no wifiKey. It reads no name, so the map ends with doors. A missing master leaves only
     * status, msg and agress.
     */
    public static Map<String, Object> fangke_huifu(String strResult) {
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            String status=jsonObj.getString("status");
            map.put("status",status);
            map.put("msg",jsonObj.getString("msg"));
            map.put("agress",jsonObj.getString("agress"));
            map.put("master",jsonObj.getString("master"));
            List<Door> doors=new ArrayList<Door>();
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("data"));
            for(int i = 0 ; i < jsonObjs.length() ; i++){
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Door door=new Door();
                door.setDoorID(jsonObj1.getString("doorid"));
                door.setDoorkeys(jsonObj1.getString("doorkeys"));
                door.setDoorname(jsonObj1.getString("doorname"));
                door.setPid(jsonObj1.getString("pid"));
                door.setParkname(jsonObj1.getString("parkname"));
                door.setDeviceID(jsonObj1.getString("deviceID"));
                door.setEndDate(jsonObj1.getString("endDate"));
                doors.add(door);
            }
            map.put("doorsArrayToString",jsonObjs.toString());
            map.put("doors",doors);
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Copies only status and msg. If status is missing, the map comes back empty because msg is
     * never reached.
     */
    public static Map<String,Object> attence(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * The result fields sit in a nested object under data, not at the top level. A response whose
     * data is missing or not an object keeps only status and msg.
     */
    public static Map<String,Object> in(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
            JSONObject jsonData=new JSONObject(jsonObj.getString("data"));
            map.put("remainingpark",jsonData.getString("remainingpark"));
            map.put("intime",jsonData.getString("intime"));
            map.put("monthpay",jsonData.getString("monthpay"));
            // serialnumber is read last, so a data object without it still yields remainingpark,
            // intime and monthpay.
            map.put("serialnumber", jsonData.getString("serialnumber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Parses nested data like in, then adds exit fields: outtime, price, afterpay, oddchange and
     * prefeein, along with intime and monthpay.
     */
    public static Map<String,Object> out(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
            JSONObject jsonData=new JSONObject(jsonObj.getString("data"));
            map.put("remainingpark",jsonData.getString("remainingpark"));
            map.put("outtime",jsonData.getString("outtime"));
            map.put("intime",jsonData.getString("intime"));
            map.put("price",jsonData.getString("price"));
            map.put("afterpay",jsonData.getString("afterpay"));
            map.put("monthpay",jsonData.getString("monthpay"));
            // The exit serial arrives as sernumout but is stored under serialnumber, the same key
            // in uses. A caller can therefore read the serial from either result with one key.
            // Everything after it, oddchange and prefeein, is lost when sernumout is missing.
            map.put("serialnumber", jsonData.getString("sernumout"));
            map.put("oddchange", jsonData.getString("oddchange"));
            map.put("prefeein",jsonData.getString("prefeein"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Reads status and msg from the top level and remainingpark from the nested data object; a
     * response without data keeps only the first two.
     */
    public static Map<String,Object> getremianingpark(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
            JSONObject jsonData=new JSONObject(jsonObj.getString("data"));
            map.put("remainingpark", jsonData.getString("remainingpark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * The car list is published as "cars". It is added only after every car parsed, so "cars" is
     * either complete or absent.
     */
    public static Map<String,Object> getatcar(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        List<Car> cars=new ArrayList<Car>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
            JSONObject jsonData=new JSONObject(jsonObj.getString("data"));
            // The car array is one level deeper than the door arrays in login: it is read from the
            // cars field inside data.
            JSONArray jsonObjs = new JSONArray(jsonData.getString("cars"));
            for(int i = 0 ; i < jsonObjs.length() ; i++){
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Car car=new Car();
                // Each car needs chepai, imageURL, intime and serialnumber. Missing any one of
                // them on any element ends the loop before the list is stored.
                car.setChepai(jsonObj1.getString("chepai"));
                car.setImageURL(jsonObj1.getString("imageURL"));
                car.setIntime(jsonObj1.getString("intime"));
                car.setSerialnumber(jsonObj1.getString("serialnumber"));
                cars.add(car);
            }
            map.put("cars",cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Same parsing as getatcar: the list is published as "cars". It is added only after every car
     * parsed, so "cars" is either complete or absent.
     */
    public static Map<String,Object> getlikecar(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        List<Car> cars=new ArrayList<Car>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
            JSONObject jsonData=new JSONObject(jsonObj.getString("data"));
            // Reads data.cars exactly as getatcar does, field for field, so the two results have
            // the same shape and keys.
            JSONArray jsonObjs = new JSONArray(jsonData.getString("cars"));
            for(int i = 0 ; i < jsonObjs.length() ; i++){
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Car car=new Car();
                car.setChepai(jsonObj1.getString("chepai"));
                car.setImageURL(jsonObj1.getString("imageURL"));
                car.setIntime(jsonObj1.getString("intime"));
                car.setSerialnumber(jsonObj1.getString("serialnumber"));
                cars.add(car);
            }
            map.put("cars",cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Only status and msg are taken from the response; no data object is read.
     */
    public static Map<String,Object> uploadpic(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Besides status and msg, reads newvebnum and lowvebnum from the nested data object. A missing
     * lowvebnum still leaves newvebnum stored.
     */
    public static Map<String,Object> veb(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
            JSONObject jsonData=new JSONObject(jsonObj.getString("data"));
            map.put("newvebnum",jsonData.getString("newvebnum"));
            map.put("lowvebnum",jsonData.getString("lowvebnum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Keeps only status and msg, the same as uploadpic and swat.
     */
    public static Map<String,Object> uploadlatlong(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Copies status and msg; any other fields in the response are ignored.
     */
    public static Map<String,Object> swat(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns status and msg only. A missing status yields an empty map.
     */
    public static Map<String,Object> negotiation(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",jsonObj.getString("status"));
            map.put("msg",jsonObj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads tel, requestDate and serialno from the top level and no status or msg, so the map
     * carries none of the keys the other methods share.
     */
    public static Map<String,Object> fangke(String strResult){
        JSONObject jsonObj;
        Map<String,Object> map=new HashMap<String,Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("tel", jsonObj.getString("tel"));
            map.put("requestDate", jsonObj.getString("requestDate"));
            map.put("serialno", jsonObj.getString("serialno"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }



    /**
     * Copies eight flat fields and no status or msg. For example, a response missing jine yields
     * only usertel, chepai, name and arrivaltime, since the later keys are never reached.
     */
    public static Map<String, Object> orderServer(String strResult){
        JSONObject jsonData;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonData = new JSONObject(strResult);
            map.put("usertel", jsonData.getString("usertel"));
            map.put("chepai", jsonData.getString("chepai"));
            map.put("name", jsonData.getString("name"));
            map.put("arrivaltime", jsonData.getString("arrivaltime"));
            map.put("jine", jsonData.getString("jine"));
            map.put("orderID", jsonData.getString("orderID"));
            map.put("ordercountdown", jsonData.getString("ordercountdown"));
            map.put("ordertime", jsonData.getString("ordertime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Stores status, msg and serverTime as strings exactly as received; no time parsing is done
     * here.
     */
    public static Map<String, Object> getServerTime(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObj = new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("serverTime", jsonObj.getString("serverTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The cardtype value decides which set of fields is read. The value itself is stored first, so
     * a caller can see which branch ran.
     */
    public static Map<String, Object> swingcard(String strResult){
        JSONObject jsonData;
        Map<String, Object> map = new HashMap<String, Object>();
        List<Card> cards = new ArrayList<Card>();
        try {
            jsonData = new JSONObject(strResult);
            // 此处设定获得用户的车辆数据
            map.put("status", jsonData.getString("status"));
            map.put("msg", jsonData.getString("msg"));
            map.put("cardtype", jsonData.getString("cardtype"));
            // The test is exact and case-sensitive. Only "IN" takes the entry branch; "in", "OUT"
            // or any other value takes the exit branch, which needs seven fields.
            if("IN".equals(jsonData.getString("cardtype"))){
                // 入场
                map.put("intime", jsonData.getString("intime"));
                map.put("serialnumber", jsonData.getString("serialnumber"));
            }else{
                // 出场
                map.put("price",jsonData.getString("price"));
                map.put("intime", jsonData.getString("intime"));
                map.put("outtime", jsonData.getString("outtime"));
                map.put("serialnumber", jsonData.getString("serialnumber"));
                map.put("afterpay", jsonData.getString("afterpay"));
                map.put("monthpay",jsonData.getString("monthpay"));
                map.put("oddchange",jsonData.getString("oddchange"));
            }
            // cardw is read after either branch, so it is absent whenever the branch stopped on a
            // missing field.
            map.put("cardw", jsonData.getString("cardw"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Produces the same keys as swingcard from different server names. carintime, sernum, payment
     * and monthlypay are stored as intime, serialnumber, price and monthpay. The exit branch adds
     * youdi_price and paymode instead of afterpay and oddchange.
     */
    public static Map<String, Object> swingCard(String strResult){
        JSONObject jsonData;
        Map<String, Object> map = new HashMap<String, Object>();
        List<Card> cards = new ArrayList<Card>();
        try {
            jsonData = new JSONObject(strResult);
            // 此处设定获得用户的车辆数据
            map.put("status", jsonData.getString("status"));
            map.put("msg", jsonData.getString("msg"));
            map.put("cardtype", jsonData.getString("cardtype"));
            // As in swingcard, only the exact string "IN" selects entry; every other cardtype is
            // treated as exit.
            if("IN".equals(jsonData.getString("cardtype"))){
                // 入场
                map.put("intime", jsonData.getString("carintime"));
                map.put("serialnumber", jsonData.getString("sernum"));
            }else{
                // 出场
                map.put("price", jsonData.getString("payment"));
                map.put("intime", jsonData.getString("carintime"));
                map.put("outtime", jsonData.getString("carouttime"));
                map.put("serialnumber", jsonData.getString("sernum"));
                map.put("monthpay", jsonData.getString("monthlypay"));
                map.put("youdi_price",jsonData.getString("ydpayment"));
                map.put("paymode",jsonData.getString("paymode"));
            }
            // isvip is stored as received. When it equals the string "1", the card number gets a V
            // prefix: cardw "1234" becomes "V1234". Any other value, such as "0" or "true", leaves
            // it as "1234".
            String isvip=jsonData.getString("isvip");
            map.put("isvip",isvip);
            if("1".equals(isvip)){
               map.put("cardw","V" +jsonData.getString("cardw"));
            }else{
                map.put("cardw", jsonData.getString("cardw"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Stores status, msg and code from the top level; if code is missing, the first two are still
     * returned.
     */
    public static Map<String, Object> getcode(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("code", jsonObj.getString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static Map<String, Object> getbindcard(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        List<Card> cards = new ArrayList<Card>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status",  jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            // The card array comes from the user field, not data. The cards list is put only after
            // all elements parsed, so it is either complete or absent.
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("user"));
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Card card = new Card();
                card.setIspay(jsonObj1.getString("ispay"));
                card.setIsuse(jsonObj1.getString("isuse"));
                card.setUsertel(jsonObj1.getString("usertel"));
                card.setUsertype(jsonObj1.getString("usertype"));
                card.setUsertype(jsonObj1.getString("usertype"));
                card.setPayment(jsonObj1.getString("payment"));
                cards.add(card);
            }
            map.put("cards", cards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads four flat fields: cardnumber and isbind after status and msg. isbind stays the string
     * the server sent.
     */
    public static Map<String, Object> getBindInfo(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("cardnumber", jsonObj.getString("cardnumber"));
            map.put("isbind", jsonObj.getString("isbind"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads the carlist array and renames server fields into Car setters: carnumber to chepai,
     * logoutdate to outtime, logintdate to intime and payment to fee.
     */
    public static Map<String, Object> getoutcar(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        List<Car> cars = new ArrayList<Car>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("carlist"));
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Car car = new Car();
                car.setChepai(jsonObj1.getString("carnumber"));
                car.setOuttime(jsonObj1.getString("logoutdate"));
                car.setIntime(jsonObj1.getString("logintdate"));
                car.setPaymode(jsonObj1.getString("paymode"));
                car.setFee(jsonObj1.getString("payment"));
                cars.add(car);
            }
            map.put("cars", cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Reads eleven flat fields unconditionally, with no data object and no entry or exit branch.
     * Because outtime is read last, a message without it still yields the other ten.
     */
    public static Map<String, Object> paserPush(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("intime", jsonObj.getString("intime"));
            map.put("pid",jsonObj.getString("pid"));
            map.put("monthpay",jsonObj.getString("monthpay"));
            map.put("serialnumber",jsonObj.getString("serialnumber"));
            map.put("parkname",jsonObj.getString("parkname"));
            map.put("cardw",jsonObj.getString("cardw"));
            map.put("paymode",jsonObj.getString("paymode"));
            map.put("fee",jsonObj.getString("fee"));
            map.put("outtime",jsonObj.getString("outtime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Also reads carlist, but with different names than getoutcar. The plate value comes from
     * cardw, and times come from carintime and carouttime, so each element must carry those keys.
     */
    public static Map<String, Object> getdayList(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        List<Car> cars = new ArrayList<Car>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("carlist"));
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                Car car = new Car();
                car.setChepai(jsonObj1.getString("cardw"));
                car.setIntime(jsonObj1.getString("carintime"));
                car.setOuttime(jsonObj1.getString("carouttime"));
                car.setFee(jsonObj1.getString("payment"));
                car.setPaymode(jsonObj1.getString("paymode"));
                cars.add(car);
            }
            map.put("cars",cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Stores the day's totals, daymoney, daycash and daymobilepay, as strings after status and
     * msg. No list is read.
     */
    public static Map<String, Object> getdayFee(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        List<DayFee> fees = new ArrayList<DayFee>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("daymoney",jsonObj.getString("daymoney"));
            map.put("daycash",jsonObj.getString("daycash"));
            map.put("daymobilepay",jsonObj.getString("daymobilepay"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The three month totals are stored before the per-day list is parsed.
     */
    public static Map<String, Object> getMonthList(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        List<DayFee> fees = new ArrayList<DayFee>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("monthmoney",jsonObj.getString("monthmoney"));
            map.put("monthcash",jsonObj.getString("monthcash"));
            map.put("monthmobilepay",jsonObj.getString("monthmobilepay"));
            // Each carlist element becomes a DayFee with day, daycash, daymobilepay and daymoney.
            // If any element fails, fees is absent while the month totals remain in the map.
            JSONArray jsonObjs = new JSONArray(jsonObj.getString("carlist"));
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(i);
                DayFee dayfee = new DayFee();
                dayfee.setDay(jsonObj1.getString("day"));
                dayfee.setDaycash(jsonObj1.getString("daycash"));
                dayfee.setDaymobilepay(jsonObj1.getString("daymobilepay"));
                dayfee.setDaymoney(jsonObj1.getString("daymoney"));
                fees.add(dayfee);
            }
            map.put("fees",fees);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies ten flat profile fields in order. A missing description, for example, keeps realname,
     * chepai and cardnumber but drops bindtime, parkcoupon, monthlyinfo and account.
     */
    public static Map<String, Object> gereninfo(String strResult){
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("realname", jsonObj.getString("realname"));
            map.put("chepai", jsonObj.getString("chepai"));
            map.put("cardnumber", jsonObj.getString("cardnumber"));
            map.put("description", jsonObj.getString("description"));
            map.put("bindtime", jsonObj.getString("bindtime"));
            map.put("parkcoupon", jsonObj.getString("parkcoupon"));
            map.put("monthlyinfo", jsonObj.getString("monthlyinfo"));
            map.put("account", jsonObj.getString("account"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Returns status, msg and key as strings; a missing key leaves only the first two.
     */
    public static Map<String, Object> getKey(String strResult) {
        JSONObject jsonObj;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObj=new JSONObject(strResult);
            map.put("status", jsonObj.getString("status"));
            map.put("msg", jsonObj.getString("msg"));
            map.put("key", jsonObj.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
