/*
 * Checks a server for a newer app version and, on request, downloads and installs it. The
 * constructor runs CheckUpdateTask at once. That task posts the local version with username, token
 * and timestamp, compares the dotted version numbers it gets back, and passes needupdate,
 * forceupdate, notneedupdate or net_no_connenct to its UI step. Accepting the dialog calls
 * nofiShowUpdate and runs DownLoadTask, which streams the APK to external storage and updates
 * notification id 0. installApk opens the installer only if isSignedAsInstalled matches the
 * archive to the running app; otherwise it deletes the file.
 */
package com.mibetra.entranceguard.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.R;
import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.utils.MD5;
import com.mibetra.entranceguard.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UpdateVeb {
	/**
	 * contentView, mNotificationManager and notification are set by nofiShowUpdate and reused by
	 * DownLoadTask, so nofiShowUpdate must run before a download starts.
	 */
	private RemoteViews contentView;
	private NotificationManager mNotificationManager;
	private Notification notification;
	private Context mContext;
	private ProgressDialog progressDialog = null; // 检查更新栏加载中
	private ProgressDialog downProgressDialog = null; // 下载时加载中

	/**
	 * tishi controls whether the checking dialog and the no-update or network-error toasts appear;
	 * the dialogs offering an update appear either way.
	 */
	public UpdateVeb(Context mContext, boolean tishi) {
		super();
		this.mContext = mContext;
		// 检查更新加载中
		progressDialog = new ProgressDialog(mContext);
		// 执行更新
		CheckUpdateTask checkTask = new CheckUpdateTask(mContext, tishi);
		checkTask.execute("");
	}

	/**
	 * Creates the notification at id 0 with progress 0 of 100; DownLoadTask later updates or
	 * cancels that same id.
	 */
	public void nofiShowUpdate() {
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = "爱家开门-版本更新中...";
		long when = System.currentTimeMillis();

		notification = new Notification(icon, tickerText, when);
		contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.update_progress);
		contentView.setTextViewText(R.id.tv_progress, "0% 爱家开门-版本更新中...");
		contentView.setProgressBar(R.id.progress, 100, 0, false);

		// 设置通知信息
		notification.contentView = contentView;

		// 显示通知栏
		mNotificationManager.notify(0, notification);
	}

	class CheckUpdateTask extends AsyncTask<String, String, String> {

		private Context mContext;
		boolean tiShi;

		public CheckUpdateTask(Context context, boolean tishi) {
			super();
			this.mContext = context;
			this.tiShi = tishi;
			// Shown here, before execute, and dismissed in onPostExecute under the same flag.
			if (tiShi) {
				progressDialog.setMessage("正在检测版本，请稍后...");
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String veb = mContext.getResources().getString(R.string.veb) ;
			// 1.post提交版本号
			HttpPost httpPost = new HttpPost(Config.URL_VEB);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("vebnum", veb));
			param.add(new BasicNameValuePair("deviceID", "9"));
			String result = null;
			// 获取当前时间戳
			long time = System.currentTimeMillis();
			try {
				// 用户名
				param.add(new BasicNameValuePair("username",
						ParkManagerApplication.username));
				// The token is made by MD5.getToken from the same time value sent as timestamp, so
				// both must come from one reading.
				param.add(new BasicNameValuePair("token", MD5.getToken(time
						+ "")));

				param.add(new BasicNameValuePair("timestamp", time + ""));
				httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				// 设置HTTP连接超时
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
				// 设置读取超时
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 15000);
				HttpResponse httpResponse = client.execute(httpPost);
				// A non-200 status leaves result null, the same as the caught exceptions.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				// 通信异常时返回值为null
				result = null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 返回结果处理
			if (result != null || "".equals(result)) {
				// JsonPaser.veb turns the body into a map whose status, newvebnum and lowvebnum
				// entries are read as strings; only status 0 with both versions present leads to a
				// comparison.
				Map<String, Object> map = JsonPaser.veb(result);
				if (!map.isEmpty()) {
					int status = Integer.valueOf((String) map.get("status"));
					// 返回成功
					String newvebnum = (String) map.get("newvebnum");
					String lowvebnum = (String) map.get("lowvebnum");
					// 判断是否需要强制更新
					if (status == 0 && newvebnum != null && lowvebnum != null
							&& !"null".equals(newvebnum)
							&& !"null".equals(lowvebnum)) {
						if (StringUtil.isEmpty(result)) {
							// 请求服务器无任何内容
							return "net_no_connenct";
						}
						// Dots are removed and the digits compared as one integer; e.g. local
						// 1.2.3 becomes 123 and server 1.3.0 becomes 130, and 130 > 123 means an
						// update.
						veb = veb.replace(".", "");
						newvebnum = newvebnum.replace(".", "");
						lowvebnum = lowvebnum.replace(".", "");
						int vebLocal = Integer.valueOf(veb);
						int newVebInt = Integer.valueOf(newvebnum);
						int lowVebbInt = Integer.valueOf(lowvebnum);
						if (newVebInt > vebLocal) {
							// 是否需要强制更新
							if (lowVebbInt > vebLocal) {
								return "forceupdate"; // 强制更新
							}
							return "needupdate"; // 需要更新
						} else {
							// 不需要更新
							return "notneedupdate";
						}
					}
				}
			}
			// 请求失败（无网络、超时、非200）或无内容
			return StringUtil.isEmpty(result) ? "net_no_connenct" : "notneedupdate";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (tiShi) {
				progressDialog.dismiss();
			}
			// Each result string selects one branch; any other value falls to the network-error
			// toast.
			if ("needupdate".equals(result)) {
				// 需要更新
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("有新的版本是否需要升级？");
				builder.setPositiveButton("升级",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The notification must exist before the task starts, because the
								// progress updates write into contentView.
								nofiShowUpdate();
								DownLoadTask downLoadTask = new DownLoadTask(
										mContext);
								downLoadTask.execute("");
							}
						});
				builder.setNegativeButton("稍后升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			} else if ("forceupdate".equals(result)) {
				// 强制更新
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				builder2.setTitle("有新的版本是否需要升级？");
				builder2.setPositiveButton("我要升级",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								nofiShowUpdate();
								DownLoadTask downLoadTask = new DownLoadTask(
										mContext);
								downLoadTask.execute("");
							}
						});
				// With no negative button and cancelling turned off, the forced dialog can only be
				// left through the upgrade button.
				builder2.setCancelable(false);
				Dialog dialog2 = builder2.create();
				dialog2.show();
			} else if ("notneedupdate".equals(result)) {
				// 不需要更新
				if (tiShi) {
					Toast.makeText(mContext, "检测完成，无需更新版本", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (tiShi) {
					Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	/**
	 * 正式下载
	 * 
	 */
	class DownLoadTask extends AsyncTask<String, Object, String> {
		private Context context;

		public DownLoadTask(Context context) {
			super();
			this.context = context;
			downProgressDialog = new ProgressDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Fetches the APK with a POST to Config.APKURL that carries no parameters.
			String downURL = Config.APKURL;
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(downURL);
			HttpResponse response;
			try {
				try {
					response = client.execute(httpPost);
					HttpEntity entity = response.getEntity();
					// 获取文件大小，可以数字方式显示。 也可以对应比例，显示到progressbar
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					// 6.文件写出
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"EntranceGuard.apk");

						// Overwrites any earlier EntranceGuard.apk in the external storage root;
						// installApk reads the same path.
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						int down = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// The download counts as complete when the byte count equals the
							// declared length, and success is returned at once.
							if (length == count) {
								fileOutputStream.flush();
								fileOutputStream.close();
								publishProgress(100);
								return "downloadsuccess";
							} else {
								// 进度增加超过1%时才更新通知栏
								int res = (int) (count * 100L / length);
								// Strictly greater than 1, so progress is published in steps of at
								// least 2%.
								if (res - down > 1) {
									down = res;
									publishProgress(down);
								}
							}
						}
					}
					// Reached when the stream ends short of the declared length or the length was
					// unknown; only the unknown case counts as success.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
						if (length < 0) {
							// 未给出文件大小时，读完即下载完成
							publishProgress(100);
							return "downloadsuccess";
						}
					}
				} catch (ClientProtocolException e) {
				}
			} catch (IOException e) {
			} catch (Exception e) {
			}
			// Every exception, a short stream and a null content stream end here as failure.
			return "downloadfailed";
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Values arrive as boxed Integers typed as Object, so they are turned back into an int
			// through their string form.
			int value = Integer.valueOf(String.valueOf(values[0]));
			// 100 means the download finished, so the notification is removed rather than set to
			// full.
			if (value < 100) {
				contentView.setTextViewText(R.id.tv_progress, value + "% 爱家开门-版本更新中...");
				contentView.setProgressBar(R.id.progress, 100,
						value, false);
				notification.contentView = contentView;
				// 显示通知栏
				mNotificationManager.notify(0, notification);
			} else {
				// 取消通知栏
				mNotificationManager.cancel(0);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("downloadsuccess".equals(result)) {
				installApk(context);
			} else {
				// 100 is published only just before a success return, so on failure the
				// notification is still showing and is cancelled here.
				mNotificationManager.cancel(0);
				Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uses the path DownLoadTask wrote to; a missing file does nothing, and a file that fails the
	 * signature check is deleted with no message.
	 */
	private void installApk(Context context) {
		String fileName = Environment.getExternalStorageDirectory() + "/"
				+ "EntranceGuard.apk";
		File file = new File(fileName);
		if (file.exists()) {
			if (!isSignedAsInstalled(context, fileName)) {
				file.delete();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(fileName)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * True only when the archive parses, carries at least one signature, has the running app's
	 * package name, and its signature set equals the installed one's; comparing HashSets ignores
	 * order and duplicates.
	 */
	private boolean isSignedAsInstalled(Context context, String archivePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
