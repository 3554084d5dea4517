/*
 * Times a resolve-then-fetch of a typed URL, using either the system resolver
 * (InetAddress.getAllByName) or getHostByNameFrom114DNS, and shows the durations. A click packs
 * the URL, host and start time into a TestEntity and posts it to a background HandlerThread. That
 * thread's handler stamps the resolve start and end, rewrites the URL to the first resolved IP,
 * runs HttpUrlConnectionTest.testUrl and stamps the end. The same TestEntity then returns to a
 * main-looper handler, which fills the TextView for that test type and re-enables both buttons,
 * which the click had disabled.
 */
package com.example.dns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.util.Common;
import com.tencent.dns.HttpUrlConnectionTest;
import com.tencent.dns.Tencent;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CostTestActivity extends Activity {
	/**
	 * Worker thread that runs both the resolution and the HTTP request off the UI thread; it must
	 * be started before onCreate asks it for its Looper.
	 */
	private HandlerThread httpRequestThread = new HandlerThread("httpRequest");
	private Handler httpRequestHandler;
	private TextView ldnsTestResult = null;
	private TextView dns114TestResult = null;
	private TextView htmlViewer = null;
	private EditText hostInput = null;
	private Button ldnsButton = null;
	private Button dns114Button = null;

	/**
	 * Values of Message.what that choose the resolver on the worker and the result TextView on the
	 * main handler; the worker copies what back unchanged.
	 */
	private final int TEST_VIA_LDNS = 0;
	private final int TEST_VIA_114DNS = 1;

	/**
	 * URL last read from the input box, prefixed in place by urlAddHttpPrefix.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost);
		ldnsTestResult = (TextView) findViewById(R.id.ldns_test_result);
		dns114TestResult = (TextView) findViewById(R.id.dns114_test_result);
		htmlViewer = (TextView) findViewById(R.id.html_viewer);
		hostInput = (EditText) findViewById(R.id.host_input);
		// Started before getLooper, which returns null for an unstarted thread and otherwise waits
		// until the Looper exists.
		httpRequestThread.start();
		httpRequestHandler = new Handler(httpRequestThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TestEntity te = (TestEntity) msg.obj;
				InetAddress[] address = null;
				Message m = mainHandler.obtainMessage();
				m.obj = msg.obj;
				m.what = msg.what;

				// This window covers resolution only; the HTTP request's time falls between
				// rslEndTime and endTime.
				te.rslStartTime = System.currentTimeMillis();
				switch (msg.what) {
				case TEST_VIA_LDNS:
					try {
						address = InetAddress.getAllByName(te.host);
					} catch (UnknownHostException e) {
						// A failed lookup leaves address null, so the request below falls back to
						// the unmodified URL with a null host.
						e.printStackTrace();
					}
					break;
				case TEST_VIA_114DNS:
					address = Tencent.getHostByNameFrom114DNS(
							CostTestActivity.this, te.host);
					break;
				}
				te.rslEndTime = System.currentTimeMillis();

				if (address != null && address.length > 0) {
					te.url = te.url.replace(te.host, address[0].getHostAddress());
					te.resultValue = HttpUrlConnectionTest.testUrl(te.url, te.host);
				} else
					te.resultValue = HttpUrlConnectionTest.testUrl(te.url, null);

				te.endTime = System.currentTimeMillis();
				m.sendToTarget();
			}

		};

		ldnsButton = (Button) findViewById(R.id.ldns_test);
		dns114Button = (Button) findViewById(R.id.dns114_test);
		ldnsButton.setOnClickListener(clickListener);
		dns114Button.setOnClickListener(clickListener);

	}

	// 响应测试按钮点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons stay unclickable until mainHandler receives this test's result, so one
			// test runs at a time.
			dns114Button.setClickable(false);
			ldnsButton.setClickable(false);
			url = hostInput.getText().toString().trim();
			urlAddHttpPrefix();
			TestEntity te = new TestEntity();
			te.url = url;
			// startTime is taken on the UI thread before posting, so the total includes queueing;
			// e.g. start 1000, resolve 1005 to 1050 and end 1300 give 45 ms to resolve and 300 ms
			// in total.
			te.startTime = System.currentTimeMillis();
			te.host = Common.getHostName(url);
			Message m = httpRequestHandler.obtainMessage();
			switch (v.getId()) {
			case R.id.ldns_test:
				ldnsTestResult.setText("开始时间:" + te.startTime);
				m.what = TEST_VIA_LDNS;
				break;
			case R.id.dns114_test:
				dns114TestResult.setText("开始时间:" + te.startTime);
				m.what = TEST_VIA_114DNS;
				break;
			}
			m.obj = te;
			m.sendToTarget();
			
		}
	};

	/**
	 * Bound to the main Looper when the field is initialized, so the worker can post to it and its
	 * handleMessage updates views on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dns114Button.setClickable(true);
			ldnsButton.setClickable(true);
			TestEntity te = (TestEntity) msg.obj;
			String result = "URL:" + te.url + "\n";
			result += "开始时间:" + te.startTime + "\n";
			result += "  >>开始解析时间:" + te.rslStartTime + "\n";
			result += "  >>解析结束时间:" + te.rslEndTime + "\n";
			result += "  >>解析耗时:" + te.getResolveDuration() + "\n";
			result += "结束时间:" + te.endTime + "\n";
			result += "总耗时:" + te.getDuration() + " 毫秒";
			switch (msg.what) {
			case TEST_VIA_LDNS:
				ldnsTestResult.setText(result);
				break;
			case TEST_VIA_114DNS:
				dns114TestResult.setText(result);
				break;
			}
			htmlViewer.setText(Common.getSpanned(te.resultValue));
		}

	};
	
	/**
	 * url如果没有http://或https://，则自动加上http://
	 */
	private void urlAddHttpPrefix() {
		if (!url.toLowerCase().startsWith("http://")
				&& !url.toLowerCase().startsWith("https://"))
			url = "http://" + url;
	}

	/**
	 * Per-click record carried as Message.obj from the click to the worker and back to
	 * mainHandler; its timestamps are epoch milliseconds.
	 */
	private class TestEntity {

		public String url;
		public String host;
		public long startTime;
		public long endTime;
		public long rslStartTime;
		public long rslEndTime;
		public String resultValue;

		public long getDuration() {
			return endTime - startTime;
		}
		
		public long getResolveDuration() {
			return rslEndTime - rslStartTime;
		}

	}

}
