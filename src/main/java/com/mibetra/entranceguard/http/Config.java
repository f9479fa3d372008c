/*
 * Holds the app's shared constants: server endpoint URLs, integer message codes, update and delay
 * parameters, mode IDs, and the local image folder and APK download location. Most endpoints are
 * built by appending a path to the single base URL, so changing that base moves all of them
 * together. The gate URL and the download URL are absolute and do not change with it. AllLogic
 * passes message codes to HttpPostClient together with its listener, and that listener's onSucceed
 * also receives an int msgWhat.
 */
package com.mibetra.entranceguard.http;

import android.os.Environment;

public final class Config {

    /**
     * Base for every endpoint below that is built with URL +. It ends in a slash, so each suffix
     * is only a path; for example, URL + "login.do" gives .../mj_API/login.do.
     */
    public static final String URL = "http://api.parking.example/mj_API/";
    public static final String URL_LOGIN = URL + "login.do";// 登录
    public static final String URL_NEGOTIATION = URL + "negotiation";// 用户协商
    public static final String URL_VISITORPOST = URL + "visitorPost";// 授权访客
    public static final String URL_SWAT = URL + "swat";// 用户出场抬杆
    public static final String URL_SWINGCARD = URL + "swingcard";// 用户刷卡
    public static final String URL_UPLOADLATLONG = URL + "uploadlatlong";// 上传经纬度
    public static final String URL_ADMINBINDSTATUS = URL + "adminBindStatus";
    public static final String URL_AGRESSVISITORPOST = URL + "agressVisitorPost";// 跟踪车
    public static final String URL_DAYOUT = URL + "dayout";// 白天手工单
    public static final String URL_DAYOUTLIST = URL + "dayoutlist";// 白天手工单查询
    public static final String URL_ORDERAGREE = URL + "orderagree";// 手工单原始拍照审核
    public static final String URL_MONTHOUT = URL + "monthout";// 临时包月车开门
    public static final String URL_GETCODE = URL + "getcode.do";
    public static final String URL_GETDOORS = URL + "getdoors.do";
    public static final String URL_SWINGCARD_PAY = URL + "swingCardNew";
    public static final String URL_VEB = URL + "veb";
    public static final String URL_GETATCAR = URL + "getatcar";
    public static final String URL_GETOUTCAR = URL + "parkingleftcar";
    public static final String URL_UPLOADPIC = URL + "uploadpic";// 照片上传
    public static final String URL_GETREMIANINGPARK = URL + "getremianingpark";// 获得停车场车位剩余信息
    /**
     * AllLogic.sendBindtoServer_getui posts the stored cid here.
     */
    public static final String URL_GETUICONFIG = URL + "getuiConfig";// 个推
    /**
     * Absolute address on a separate host, not derived from URL.
     */
    public static final String URL_DAOZHA = "http://www.gate.example/CLIENT/synch/gan";// 导闸
    public static final String URL_GETTIMEE = URL + "gettime";
    /**
     * The path has a synch/ segment under the base; AllLogic.sendBindtoServer posts its
     * registration values here.
     */
    public static final String URL_USERORDERCONFIG = URL + "synch/userOrderConfig";
    /**
     * DBLogic.zaoParkOut posts each unsent door-open record here, one request per record.
     */
    public static final String URL_INOUTMESSAGE = URL + "inoutMessage.do";

    public static final String URL_GETDOORKEY = URL + "getdoorkey.do";
    public static final String URL_GETLIKECAR = URL + "getlikecar" ;

    

    /**
     * Integer codes that identify which result a message carries; most of them fall between 10000
     * and 10040.
     */
    public interface MsgConfig {
    	
    	int MSG_LOG = 10007;
        int MSG_OUT = 10006;
        int MSG_IN = 10004;
        // 强行下车
        int MSG_DAYOUT = 10008;
        // 强行下车列表
        int MSG_DAYOUTLIST = 10009;
        // 车辆档案
        int MSG_VEB = 10010;
        // 强行下车结果返回
        int MSG_OPENDOOR_SUCCESS = 10012;
        // 界面跳转
        int MSG_OPENDOOR = 10013;
        int GO_CLOSE_UDP = 10014;
        int MAIN_SUCCESS = 10016;
        // 返回访客码成功
        int FANGKE_PWD_SUCCESS = 10017;
        // 返回用户信息成功
        int GET_MSG_SUCCESS = 10018;
        // 更新wifi 删除操作
        int UPDATE_WIFILIST = 10019;
        // 获取到门 成功
        int GET_DOORS_SUCCESS = 10020;
        // 更新到门 成功
        int UPDATE_DOORS_SUCCESS = 10021;
        // 智能柱车辆识别成功
        int HISTORY_SUCCESS = 10015;
        // 车辆识别成功
        int SHIBIE_SUCCESS = 10022;
        // 车辆识别失败
        int SHIBIE_FAILED = 10023;
        // 强制下车指示 成功 识别图片号码 下车
        int ZAO_IN_STATE_SUCCESS_PAI = 10024;
        // 智能柱 连接服务器失败
        int INTENET_FAILED_PAI = 10025;
        // 取消提示
        int DIOAG_CANCLE = 10026;
        // 智能柱 提示用户失败 （智能柱执行识别指令失败）
        int STATE_FAILED_PAI = 10027;

        // 智能柱设置 入口打印门禁卡成功
        int STATE_PRINT_IN_SUCCESS = 10028;
        // 智能柱设置 入口打印门禁卡失败
        int STATE_PRINT_IN_ERROR = 10029;
        // 智能柱设置 出口口扫描门禁卡成功
        int STATE_SAO_OUT_SUCCESS = 10030;
        // 智能柱设置 出口口扫描门禁卡失败
        int STATE_SAO_OUT_FAILED = 10031;
        int STATE_ORDER_SUCCESS = 10032;

        // 显示本地报警
        int GET_LOCAL_ORDER_SUCCESS = 10033;
        int REFESH_ORDER_SUCCESS = 10034;
        int GET_TIME_SUCCESS = 10035;
        // 通讯失败
        int MSG_FAILED = 10000;
        // 登陆
        int MSG_LOGIN = 10001;
        int MSG_GET_FIRST = 100041;
        
        // 车辆动作
        int MSG_AGRESSVISITORPOST = 10003;

        int MSG_URL_GET_FANGKE = 10002;

        // 车贴监听 接口方式 回调
        int CARD_IN_OUT_SUCCESS = 10036;

        int CARD_MSG_TIAOZHUAN = 10037;   
        // 步行下降倒计时
        int COUNT_DOWN_IN = 10038;
        // 开车下降倒计时
        int COUNT_DOWN_OUT = 10039;
        int COUNT_BINDCARLIST = 10040;

        
    	int MSG_VISITORPOST = 100011;
    	int MSG_GET_CODE = 100011;    

    }

    /**
     * Status strings and int codes for the APK update check, plus delays given in milliseconds.
     */
    public interface Parameters {
        String APKNAME = "EntranceGuard.apk";
        String DOWNLOADSUCCESS = "downloadsuccess";
        String DOWNLOADFAILED = "downloadfailed";
        String DONOTNEEDUPDATE = "notneedupdate";
        /**
         * The int codes pair with the strings: 71001 for notneedupdate and 71000 for needupdate;
         * forceupdate has no int counterpart.
         */
        int DONOTNEEDUPDATE_INT = 71001;
        String NEEDUPDATE = "needupdate";
        int NEEDUPDATE_INT = 71000;
        String NEEDUPDATE_FORCE = "forceupdate";
        String NET_NO_CONNENCT = "net_no_connenct";
        // 车牌识别 延迟时间 1.5秒
        int CHEPAI_DELAY_SUCCESS = 1500;
        // 资优拍照识别失败翻转 延迟时间 5秒
        int PAI_TIME_DELAY_FAILED = 5000;
        /**
         * 5000 ms, the same value as PAI_TIME_DELAY_FAILED.
         */
        int ZAO_PAI_TIME_DELAY = 5000;

    }

    /**
     * Mode IDs run from 100 to 105; the in and out variants of each group take consecutive values.
     */
    public interface Mode {
        //智能柱
        int PAIZHAO_IN = 101;
        int PAIZHAO_OUT = 102;
        int PAIZHAO_ZAO = 100;
        
      //普通档2
        int PAIZHAO_IN_OUT=103;
        int SHIPIN_IN=104;
        int SHIPIN_OUT=105;
    }

    /**
     * Resolved once, when Config is first loaded, from the external storage root. The trailing
     * slash lets a file name be appended directly.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/parkimage/";
    /**
     * Absolute download location of the file named by APKNAME, independent of URL.
     */
    public static final String APKURL = "http://www.download.example/download/EntranceGuard.apk";

}
