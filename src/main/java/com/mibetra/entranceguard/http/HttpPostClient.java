/*
 * Posts a form to a URL and reports the outcome through HttpPostListener. run copies the caller's
 * parameters and appends the signing fields: the username, an MD5 token over the current
 * millisecond time, and that same time. It sends them form-encoded as UTF-8, then calls onSucceed
 * with msgWhat and the body on HTTP 200, or onError otherwise.
 */
package com.mibetra.entranceguard.http;

import com.mibetra.entranceguard.ParkManagerApplication;
import com.mibetra.entranceguard.utils.MD5;

import java.util.ArrayList;
import java.util.List;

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

/**
 * 在子线程中提交表单，结果通过 HttpPostListener 回调
 */
public class HttpPostClient implements Runnable {

	private String url;
	private List<NameValuePair> params;
	private HttpPostListener listener;
	private int msgWhat;

	public HttpPostClient(String url, List<NameValuePair> params, HttpPostListener listener, int msgWhat) {
		this.url = url;
		this.params = params;
		this.listener = listener;
		this.msgWhat = msgWhat;
	}

	@Override
	public void run() {
		// Copying leaves the caller's list untouched, so the same list can be reused for another
		// request without piling up signing fields.
		List<NameValuePair> dparams = new ArrayList<NameValuePair>(params);
		// 用户名、令牌、时间戳
		long time = System.currentTimeMillis();
		dparams.add(new BasicNameValuePair("username", ParkManagerApplication.username));
		// Token and timestamp are built from the same time value, so the signature matches the
		// timestamp sent beside it.
		dparams.add(new BasicNameValuePair("token", MD5.getToken(time + "")));
		dparams.add(new BasicNameValuePair("timestamp", time + ""));
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(dparams, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			// Connecting and reading each time out after 15 000 ms; a timeout ends up in the catch
			// and reaches onError.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				listener.onSucceed(msgWhat, EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
			} else {
				// For non-200 responses the body is not read; only the status line text, with
				// protocol, code and reason, is passed on.
				listener.onError(response.getStatusLine().toString());
			}
		} catch (Exception e) {
			// Any failure, including timeouts and encoding errors, reaches onError with the
			// exception message, which can be null.
			listener.onError(e.getMessage());
		}
	}
}
