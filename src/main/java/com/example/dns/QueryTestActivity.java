/*
 * Resolves a typed host with getHostByNameFrom114DNS, then fetches the URL against the first
 * resolved IP through either HttpClientTest or HttpUrlConnectionTest. Each button posts a bare
 * command code to one background HandlerThread. Its handler does the work and posts a result to
 * mainHandler, which writes a String into the IP list or a Spanned into the HTML view. The fields
 * url, host and address are shared between commands on that thread. A DNS query sets them and each
 * HTTP test reuses the last query's values, so a query must run first or the test reports an empty
 * IP list.
 */
package com.example.dns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.util.Common;
import com.tencent.dns.HttpClientTest;
import com.tencent.dns.HttpUrlConnectionTest;
import com.tencent.dns.Tencent;

import java.net.InetAddress;

public class QueryTestActivity extends Activity {
	private HandlerThread dnsThread = new HandlerThread("114dns");
	private Handler dnsHandler;
	private Handler mainHandler;
	private TextView simCardSp = null;
	private TextView htmlViewer = null;
	private String url = "";
	private String host = "";
	/**
	 * Result of the most recent DNS query, read by later HTTP test commands; these run on the same
	 * thread in the order they were posted.
	 */
	private InetAddress[] address = null;

	/**
	 * These codes name both the commands sent to dnsHandler and the results sent to mainHandler,
	 * which uses them to tell a String payload from a Spanned one.
	 */
	public static final int COMMAND_CODE_DNS_QUERY = 0;
	public static final int COMMAND_CODE_HTTP_CLIENT_TEST = 1;
	public static final int COMMAND_CODE_HTTP_URL_CONNECTION_TEST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query);
		final TextView ipListView = (TextView) findViewById(R.id.result_view);
		final TextView domainTextView = (TextView) findViewById(R.id.host_input);
		simCardSp = (TextView) findViewById(R.id.sim_card_name);
		htmlViewer = (TextView) findViewById(R.id.html_viewer);

		// A Handler built with no arguments binds to the calling thread's Looper, here the UI
		// thread because onCreate runs there.
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case COMMAND_CODE_DNS_QUERY:
					ipListView.setText((String) msg.obj);
					break;
				case COMMAND_CODE_HTTP_CLIENT_TEST:
				case COMMAND_CODE_HTTP_URL_CONNECTION_TEST:
					htmlViewer.setText((Spanned) msg.obj);
					break;
				}
			}

		};

		// 开启新线程
		dnsThread.start();

		dnsHandler = new Handler(dnsThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String msgString = "";
				Message m = mainHandler.obtainMessage();
				switch (msg.what) {
				case COMMAND_CODE_DNS_QUERY:
					// The input is read when the command runs on the worker thread, not when the
					// button is clicked.
					url = domainTextView.getText().toString().trim();
					urlAddHttpPrefix();
					host = Common.getHostName(url);
					long startTime = System.currentTimeMillis();
					Log.e("dnstest", "###开始解析：" + startTime);

					// 最主要的解析函数
					address = Tencent.getHostByNameFrom114DNS(
							QueryTestActivity.this, host);
					long endTime = System.currentTimeMillis();
					Log.e("dnstest", "###解析完毕：" + endTime + ", 耗时:"
							+ (endTime - startTime));
					// Each address goes on its own line; a null or empty result shows the failure
					// text instead.
					if (address != null && address.length > 0) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < address.length; i++) {
							sb.append(address[i].getHostAddress());
							sb.append("\n");
						}
						msgString = sb.toString();
					} else
						msgString = "查询失败";
					m.what = COMMAND_CODE_DNS_QUERY;
					m.obj = msgString;
					break;
				case COMMAND_CODE_HTTP_CLIENT_TEST:
					if (address != null && address.length > 0) {
						String urlOpted = url.replace(host,
								address[0].getHostAddress());
						msgString = "请求链接:" + urlOpted + "<br/><br/>";
						msgString += HttpClientTest.testUrl(urlOpted, host);
					} else
						msgString = "请求失败：IP列表为空";
					m.what = COMMAND_CODE_HTTP_CLIENT_TEST;
					// The text uses <br/> line breaks and goes through Common.getSpanned, since
					// mainHandler expects a Spanned for both HTTP codes.
					m.obj = Common.getSpanned(msgString);
					break;
				case COMMAND_CODE_HTTP_URL_CONNECTION_TEST:
					if (address != null && address.length > 0) {
						String urlOpted = url.replace(host,
								address[0].getHostAddress());
						msgString = "请求链接:" + urlOpted + "<br/><br/>";
						msgString += HttpUrlConnectionTest.testUrl(urlOpted,
								host);
					} else
						msgString = "请求失败：IP列表为空";
					m.what = COMMAND_CODE_HTTP_URL_CONNECTION_TEST;
					m.obj = Common.getSpanned(msgString);
					break;
				}
				m.sendToTarget();
			}

		};

		// 点击查询按钮，触发主函数
		findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Refreshes the operator and local IP line on every click, before the command is
				// queued.
				setSpName();
				ipListView.setText("查询中...");
				Message m = dnsHandler.obtainMessage();
				m.what = COMMAND_CODE_DNS_QUERY;
				m.sendToTarget();
			}

		});

		// 点击HttpUrlConnection按钮，发起请求
		findViewById(R.id.urlConnection).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						setSpName();
						htmlViewer.setText("请求中[HttpUrlConnection]...");
						Message m = dnsHandler.obtainMessage();
						m.what = COMMAND_CODE_HTTP_URL_CONNECTION_TEST;
						m.sendToTarget();
					}

				});

		// 点击HttpClient按钮，发起请求
		findViewById(R.id.httpclient).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						setSpName();
						htmlViewer.setText("请求中[HttpClient]...");
						Message m = dnsHandler.obtainMessage();
						m.what = COMMAND_CODE_HTTP_CLIENT_TEST;
						m.sendToTarget();
					}

				});
		setSpName();
	}

	/**
	 * Builds the text from Common.getSPName and Common.getLocalIPAddress; called on each button
	 * click and once at the end of onCreate.
	 */
	private void setSpName() {
		String info = "sim卡运营商:" + Common.getSPName(QueryTestActivity.this);
		info += "\n手机IP：" + Common.getLocalIPAddress();
		simCardSp.setText(info);
	}

	/**
	 * url如果没有http://或https://，则自动加上http://
	 */
	private void urlAddHttpPrefix() {
		if (!url.toLowerCase().startsWith("http://")
				&& !url.toLowerCase().startsWith("https://"))
			url = "http://" + url;
	}

}
