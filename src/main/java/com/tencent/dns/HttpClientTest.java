/*
 * Makes one blocking GET with a fresh Apache HttpClient, optionally overriding the Host header,
 * and returns the body decoded as GB2312 or a failure message; the client's connection manager is
 * shut down on every path.
 */
package com.tencent.dns;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientTest {
	public static String testUrl(String path, String host) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(path);
			if (host != null) {
				get.setHeader("Host", host);
			}
			HttpResponse response = client.execute(get);
			return EntityUtils.toString(response.getEntity(), "gb2312");
		} catch (Exception e) {
			return "请求失败：" + e.getMessage();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
