/*
 * Decides whether the current mobile connection should go through a proxy. checkNetwork reads the
 * active network and, for any type other than Wi-Fi, loadProxy consults the preferred APN provider
 * and the system default proxy; results are kept in fields that the getters read. Call
 * checkNetwork first, since the getters only return what the last check stored.
 */
package com.renvenia.http.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;

/**
 * 网络类型管理,主要是用来判断网络类型,方便以后可以查询网络类型
 */
public class APNManager {
	private Context context;
	private NetworkInfo activeNetworkInfo;
	/**
	 * #是否启用网络代理
	 */
	private boolean proxyEnabled;
	private String apn;
	private String host;
	private String port;

	public static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public APNManager(Context context) {
		this.context = context;
	}

	/**
	 * 检测当前网络连接状态，是否走手机网络。
	 */
	public void checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetworkInfo = cm.getActiveNetworkInfo();
		// With no active network nothing is updated, so the fields keep their previous values.
		if (activeNetworkInfo != null) {
			// 非wifi则进行检查
			if (!"wifi".equalsIgnoreCase(activeNetworkInfo.getTypeName())) {
				loadProxy();
			} else {
				proxyEnabled = false;
				Log.d(APNManager.class.getSimpleName(), "========使用Wifi网络==========");
			}
		}
	}

	private void loadProxy() {
		try {
			ContentResolver cr = context.getContentResolver();
			String projection[] = new String[] { "_id", "apn", "type" };
			Cursor models = cr.query(PREFER_APN_URI, projection, null, null,
					null);

			if (models != null) {
				models.moveToFirst();
				// A preferred APN row alone enables the proxy; a null default host turns it back
				// off, and the port is kept as text, e.g. 8080 becomes "8080".
				if (models.getCount() > 0) {
					proxyEnabled = true;
					host = Proxy.getDefaultHost();
					port = Proxy.getPort(context) + "";
					if (host == null) {
						proxyEnabled = false;
					}
				} else {
					proxyEnabled = false;
				}
			} else {
				proxyEnabled = false;
			}
			if (models != null) {
				models.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getApn() {
		return apn;
	}

	public String getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

}
