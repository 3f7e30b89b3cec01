/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry here serves: the one call the
 * app makes, send(method, url, callback). It makes the real HTTP request off the main thread, reads the
 * body as text and calls the callback on the main thread; an unreachable host or an error status reaches
 * onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, whereas xUtils' send returns an HttpHandler for cancelling the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				HttpException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					int status = conn.getResponseCode();
					if (status >= 300) {
						// Only a message is carried; xUtils' HttpException also carries the status
						// code.
						error = new HttpException("HTTP " + status + " " + conn.getResponseMessage());
					} else {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
						in.close();
						body = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (IOException e) {
					error = new HttpException(e.toString());
				}
				final String result = body;
				final HttpException exception = error;
				MAIN.post(new Runnable() {
					public void run() {
						if (exception != null) callBack.onFailure(exception, exception.getMessage());
						else callBack.onSuccess(new ResponseInfo<String>(result));
					}
				});
			}
		}).start();
	}
}
