/*
 * Drives a phone-number plus SMS-code login screen. send_code validates the number, sends a
 * MSG_GET_CODE request and starts a 60-second MyCount that greys and disables the button; a
 * successful reply switches the login button to its active drawable. initsms registers an SMS
 * receiver that pulls a standalone four-digit code from matching texts and posts message 101, so
 * handler fills the code field and calls login. login validates and encrypts the code, then
 * httpGetContent sends a MSG_LOGIN request. Every HttpPostClient thread reports through onSucceed
 * or onError into handler, which on login success stores the session and opens a main tab activity
 * chosen by API level.
 */
package com.mibetra.entranceguard.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.http.HttpPostClient;
import com.mibetra.entranceguard.http.HttpPostListener;
import com.mibetra.entranceguard.logic.AllLogic;
import com.mibetra.entranceguard.logic.JsonPaser;
import com.mibetra.entranceguard.utils.DesBase;
import com.mibetra.entranceguard.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements HttpPostListener{

	/**
	 * Reassigned by each request; handler dismisses whichever dialog was created last.
	 */
	private ProgressDialog progressDialog = null;
	
	private EditText username, pwd;
	private Button login,send_code,clear;
	private TextView title,service;
	private CheckBox isloginauto; 
	/**
	 * userName and password keep the values from the last login or send_code click; after login
	 * password holds the encrypted code, which handler saves.
	 */
	private String userName, password,source;
	 /**
	  * Written by the SMS receiver just before it posts message 101, and read by handler for that
	  * message.
	  */
	 private String strcode;
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter2;
	// 是否保存密码
	private boolean isRePwd = false;
	private MyCount myCount;
	
	 /**
	  * Four digits with no digit directly before or after them: "code 1234." yields "1234", while
	  * a run such as "123456" yields no match.
	  */
	 private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";//验证码正则
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		source = getIntent().getStringExtra("source");
		login = (Button) this.findViewById(R.id.login);
		send_code = (Button) this.findViewById(R.id.send_code);
		clear = (Button) this.findViewById(R.id.clear);
		
		username = (EditText) this.findViewById(R.id.username);
		pwd = (EditText) this.findViewById(R.id.pasword);
		isloginauto = (CheckBox) this.findViewById(R.id.isloginauto);
		title = (TextView) this.findViewById(R.id.title);
		service = (TextView) this.findViewById(R.id.service);
		title.setText("登录");
		String loginName = preferences.getString("username", null);
 				// Registers the SMS receiver once per activity instance; onDestroy unregisters the
 				// same receiver.
 				initsms();
 				username.setText(loginName);
				// Only the background starts grey; the click listener below is set regardless and
				// login runs its own checks.
				login.setBackgroundResource(R.drawable.button_grey);
		
		//登陆监听
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});
		
		service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//获取验证码的监听
		send_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userName = username.getText().toString().trim();
				// Checks run in order, empty first, then Utils.istel, so only the first failing
				// rule sets the error text.
				if ("".equals(userName)) {
					username.setError("手机号不能为空");
					username.requestFocus();
				} else if(!Utils.istel(userName)){
					username.setError("手机号不合法");
					username.requestFocus();
				}else {
					// 获取验证码
					httpGetCode(userName);
					// Counts 60000 ms in 1000 ms ticks; because onTick disables the button,
					// another timer can only be started after this one finishes.
					myCount = new MyCount(60000, 1000);
					myCount.start();
				}
			}

		});
		
		
		// 记住密码
		isloginauto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isRePwd = true;
						} else {
							isRePwd = false;
						}
						preferences.edit().putBoolean("isRePwd", isRePwd)
								.commit();
					}
				});
		
		
		
	}
	
	//验证码倒计时
	    public class MyCount extends CountDownTimer{

	        /**
	         * @param millisInFuture    总时长
	         * @param countDownInterval 时间间隔
	         */
	        public MyCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);
	        }

	        @Override
	        public void onFinish() {
	            //重新给Button设置文字
	        	send_code.setText("重新发送");
	            //设置可点击
	            send_code.setBackgroundResource(R.drawable.btn_login);
	            // Re-enables the button that onTick disabled, allowing another code request.
	            send_code.setClickable(true);
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {
	        	//设置倒计时时间
	        	send_code.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
	            //设置按钮为灰色，这时是不能点击的
	        	send_code.setBackgroundResource(R.drawable.button_grey);
	        	send_code.setClickable(false);
	        }
	    }
	
	
	//登陆
	private void login() {
		userName = username.getText().toString().trim();
		password = pwd.getText().toString().trim();

		// The number and code must both be non-empty and the number must pass Utils.istel before
		// anything is sent; the first failure moves focus to its field.
		if ("".equals(userName)) {
			username.setError("手机号不能为空");
			username.requestFocus();
		} else  if ("".equals(password)) {
			pwd.setError("验证码不能为空");
			pwd.requestFocus();
		} else if(!Utils.istel(userName)){
			username.setError("手机号不合法");
			username.requestFocus();
		} else {
			if (isNetworkConnected(this)) {
				// 手机号,验证码,des 加密 
				try {
					// The code is DES-encrypted under a fixed key before it is sent; if encryption
					// throws, the error is printed and no request starts.
					password = DesBase.encryptDES(password, "CHANGEME");
					httpGetContent(userName, password);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				toast(R.string.worknet);
			}

		}
	}
	
	//登陆
	private void httpGetContent(String username,String pwd) {
		// Connectivity is checked again here, so this method also guards callers that skipped
		// login's check.
		if (!isNetworkConnected(this)) {
			toast(R.string.worknet);
		} else {
			// The dialog stays until handler receives MSG_LOGIN or MSG_FAILED.
			progressDialog = getLoadingDialog("正在登陆，请稍后...");
			progressDialog.show();
			// request parameters      
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("username", username));
	  		params.add(new BasicNameValuePair("password", pwd));
	  		params.add(new BasicNameValuePair("deviceID", "9"));
	  		params.add(new BasicNameValuePair("vebnum",getResources().getString(R.string.veb)));
	        // create an new thread to send request to server    
	        HttpPostClient conn = new HttpPostClient(
	          Config.URL_LOGIN, params, this, Config.MsgConfig.MSG_LOGIN);  
	        // HttpPostClient sends MSG_LOGIN back as the action through onSucceed, selecting the
	        // login branch in handler.
	        new Thread(conn).start();     // start the thread 
			
		}
	}
	
	//获取验证码
		private void httpGetCode(String username) {
			if (!isNetworkConnected(this)) {
				toast(R.string.worknet);
			} else {
				progressDialog = getLoadingDialog("正在获取验证码，请稍后...");
				progressDialog.show();
				// request parameters      
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        // The code request carries the number as "tel" and, like the login request, fixed
		        // deviceID and vebnum values.
		        params.add(new BasicNameValuePair("tel", username));
		        params.add(new BasicNameValuePair("deviceID","9"));
		  		params.add(new BasicNameValuePair("vebnum",getResources().getString(R.string.veb)));
		        // create an new thread to send string to server    
		        HttpPostClient conn = new HttpPostClient(
		  				Config.URL_GETCODE, params, this, Config.MsgConfig.MSG_GET_CODE);  
		        new Thread(conn).start();     // start the thread 
			}
		}
		
		/**
	     *   接口回调对应的响应方法
	     */  
	    @Override  
	    public void onSucceed(int action, String response) {   
	        // send a message tell handler to process the response    
	        Message msg = new Message();    
	        // Runs on the request thread; handler moves processing onto the main thread, where
	        // views and dialogs can be changed.
	        msg.what = action;    
	        msg.obj = response;    
	        handler.sendMessage(msg);      
	    }    
	       
	    @Override  
	    public void onError(String msg) {  
	        // Empty or null error text becomes a fixed message, so the MSG_FAILED branch can
	        // always show something.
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
	            // Comes from the SMS receiver: the extracted code fills the field and login runs
	            // with the same checks as a button press.
	            case 101:
	            	pwd.setText(strcode);
	            	login();
	            	break;
	            case Config.MsgConfig.MSG_FAILED:  
	            	// Every request shows a dialog before starting, so a failure reply closes the
	            	// one for the latest request.
	            	progressDialog.dismiss();
	                String fanhui = (String) msg.obj;  
	               
	                toast(fanhui); 
	                
	                break;  
	            case Config.MsgConfig.MSG_LOGIN:
	            	progressDialog.dismiss();
	            	// The parsed map supplies "status", "msg", "name", "token" and
	            	// "doorsArrayToString".
	            	Map<String, Object> map = JsonPaser.login((String) msg.obj);  
	                String result = (String) map.get("status"); 
	                Log.d("result", (String) msg.obj);
	                if (result != null && "0".equals(result)) {  
	                	// Saves the door list KeyFragment reads, then the number, encrypted code,
	                	// name, login flag and token, each with its own commit.
	                	preferences.edit().putString("doorsArrayToString", (String) map.get("doorsArrayToString")).commit();
	                	preferences.edit().putString("username", userName).commit();
	                	preferences.edit().putString("password", password).commit();
	                	preferences.edit().putString("name", (String) map.get("name")).commit();
	                	preferences.edit().putBoolean("islogin", true).commit();
	                	preferences.edit().putString("token", (String) map.get("token")).commit();
	                	// The token and username are also kept in static fields on
	                	// ParkManagerApplication for the running process.
	                	ParkManagerApplication.token = (String) map.get("token");
	                	ParkManagerApplication.username = userName;	
	                	// Runs after every value above has been committed.
	                	AllLogic.sendBindtoServer_getui(preferences, LoginActivity.this);
						
						// Android 4.3 以下使用旧版主界面
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
							Intent intent = new Intent(LoginActivity.this, MainTabActivity2.class);
		                	startActivity(intent);
						} else {
							Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		                	startActivity(intent);
						}
						// Closes the login screen so Back from the main screen does not return
						// here.
						finish();
		                	
	                } else if (result != null && "1".equals(result)) {  
	                		// 登陆失败  
	                		String msgString = (String) map.get("msg"); 
	                		// Status "1" maps server codes 10000 to 10004 to fixed messages and
	                		// shows any other msg text unchanged.
	                		if ("10000".equals(msgString)) {
	                			toast("参数值为空");
							} else if ("10001".equals(msgString)) {
								toast("管理员不存在");
							} else if ("10002".equals(msgString)) {
								toast("密码错误");
							} else if ("10003".equals(msgString)) {
								toast("管理员未配置");
							} else if ("10004".equals(msgString)) {
								toast("不存在");
							} else {
								toast(msgString);
							}
	                		
	                	
	                } else {  
	                        // 未知错误  
	                	toast(R.string.data_failed);  
	                }  
	                break;  
	                
	                 
	            case Config.MsgConfig.MSG_GET_CODE:
	            	progressDialog.dismiss();
	            	// A successful code request only restyles the login button; the code itself
	            	// arrives by SMS, typed or read by the receiver.
	            	Map<String, Object> map2 = JsonPaser.getcode((String) msg.obj);
	            	 String resultcode = (String) map2.get("status");  
		                if (resultcode != null && "0".equals(resultcode)) {
		                	login.setBackgroundResource(R.drawable.btn_login); 
						} else {
							toast("获取验证码失败");
						}
	            	break;
	            default :  
	                break;  
	            }  
	        }  
	          
	    };
	    
	    
	  //自动验证码的广播，4位的验证码
	    
		private void initsms() {
			// 验证码广播
			filter2 = new IntentFilter();
			filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
			// Gives this receiver the highest priority for the SMS_RECEIVED broadcast.
			filter2.setPriority(Integer.MAX_VALUE);
			smsReceiver = new BroadcastReceiver() {
				@SuppressWarnings("deprecation")
				public void onReceive(Context context, Intent intent) {
					// The "pdus" extra holds one raw PDU per message part, and each is decoded and
					// checked separately.
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
						byte[] pdu = (byte[]) obj;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						String message = sms.getMessageBody();
						String from = sms.getOriginatingAddress();
						// Only texts containing a fixed marker phrase, from a non-empty sender,
						// are searched for a code.
						if (message.contains("手机开门") && !TextUtils.isEmpty(from)) {
							String code = patternCode(message);
							if (!TextUtils.isEmpty(code)) {
								strcode = code;
								// The receiver only stores the code and posts 101; views are
								// changed in handler.
								handler.sendEmptyMessage(101);
								
							}
						}
					}
				};
			};
			registerReceiver(smsReceiver, filter2);
		}
		
		/**
		 * 匹配短信中间的4位数字（验证码）
		 */
		private String patternCode(String patternContent) {
			// Returns null for empty text and also when the pattern finds no match; the receiver
			// checks for both.
			if (TextUtils.isEmpty(patternContent)) {
				return null;
			}
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			String s = null;
			// Only the first four-digit match is used, so a later number in the same text is
			// ignored.
			if (matcher.find()) {
				s = matcher.group();
			}
			return s;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with registerReceiver in initsms, and cancelling the countdown stops onTick
			// from updating the button after destroy.
			unregisterReceiver(smsReceiver);
			if (myCount != null) {
				myCount.cancel();
			}
		}
	    
	    
	    
}
