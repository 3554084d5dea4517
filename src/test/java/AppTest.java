/*
 * Robolectric tests that drive the app's tabs against a loopback HttpServer on a random port,
 * which echoes the request's Host header, and a DnsServer bound to the 114 address. In that
 * server, query.test maps to two IPs and cost.test to one. Tests type a host plus the port, press
 * buttons and poll the result views. The expected text shows the request went to a resolved IP
 * while the Host header kept the typed name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.dns.CostTestActivity;
import com.example.dns.MainActivity;
import com.example.dns.QueryTestActivity;
import com.example.dns.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.dns.DnsConstants;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private HttpServer page;
	private DnsServer dns;
	private String port;

	@Before
	public void serve() throws Exception {
		// 一个小页面，显示请求的 Host 头
		page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = ("<b>page for " + exchange.getRequestHeaders().getFirst("Host") + "</b>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		// The colon is kept so the same string can be appended to a typed host and to an expected
		// request URL.
		port = ":" + page.getAddress().getPort();
		dns = new DnsServer(DnsConstants.DNS_SERVER_ADDRESS_114, DnsConstants.DNS_PORT,
				Map.of("query.test", new String[] { "127.0.0.1", "127.0.0.2" },
						"cost.test", new String[] { "127.0.0.1" }), 60);
	}

	@After
	public void stop() {
		page.stop(0);
		dns.close();
	}

	private static ShadowTabHost.ShadowTabSpec tab(String tag) {
		// Each call builds a new MainActivity, so the spec comes from a fresh tab host.
		TabHost tabHost = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag));
	}

	// 像 TabHost 一样，用标签页的 Intent 启动 Activity
	private static Activity open(Class<? extends Activity> type, String tag) {
		return Robolectric.buildActivity(type, tab(tag).getContentAsIntent()).setup().get();
	}

	private static void click(Activity activity, int button, int view, String expected) throws InterruptedException {
		activity.findViewById(button).performClick();
		TextView text = (TextView) activity.findViewById(view);
		// The result may be posted from another thread, so the main looper is idled and the test
		// sleeps between checks. It gives up after 500 rounds of 20 ms, about ten seconds, and the
		// assertion then reports the text actually shown.
		for (int i = 0; i < 500 && !text.getText().toString().contains(expected); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(text.getText().toString(), text.getText().toString().contains(expected));
	}

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("QUERYTEST", main.getTabHost().getCurrentTabTag());
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
		ShadowTabHost.ShadowTabSpec query = tab("QUERYTEST");
		ShadowTabHost.ShadowTabSpec cost = tab("COSTTEST");
		assertEquals("查询测试", query.getIndicatorLabel());
		assertEquals("耗时测试", cost.getIndicatorLabel());
		assertEquals(QueryTestActivity.class.getName(), query.getContentAsIntent().getComponent().getClassName());
		assertEquals(CostTestActivity.class.getName(), cost.getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void queryTab() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("中国移动");
		Activity query = open(QueryTestActivity.class, "QUERYTEST");
		((TextView) query.findViewById(R.id.host_input)).setText("query.test" + port);
		// Before any query the IP list is empty, so this request is expected to fail with that
		// message; it must run before the query click.
		click(query, R.id.urlConnection, R.id.html_viewer, "请求失败：IP列表为空");
		click(query, R.id.query, R.id.result_view, "127.0.0.1\n127.0.0.2\n");
		assertTrue(((TextView) query.findViewById(R.id.sim_card_name)).getText().toString().startsWith("sim卡运营商:中国移动\n手机IP："));
		// The URL carries the first resolved IP while the page echoes query.test, showing the name
		// travelled in the Host header.
		click(query, R.id.urlConnection, R.id.html_viewer, "请求链接:http://127.0.0.1" + port + "\n\npage for query.test");
		click(query, R.id.httpclient, R.id.html_viewer, "请求链接:http://127.0.0.1" + port + "\n\npage for query.test");
	}

	@Test
	public void costTab() throws Exception {
		Activity cost = open(CostTestActivity.class, "COSTTEST");
		((TextView) cost.findViewById(R.id.host_input)).setText("localhost" + port);
		click(cost, R.id.ldns_test, R.id.ldns_test_result, "URL:http://127.0.0.1" + port + "\n开始时间:");
		assertTrue(((TextView) cost.findViewById(R.id.html_viewer)).getText().toString().contains("page for localhost"));
		((TextView) cost.findViewById(R.id.host_input)).setText("cost.test" + port);
		// cost.test exists only in the fake table, so this result depends on the server bound to
		// the 114 address.
		click(cost, R.id.dns114_test, R.id.dns114_test_result, "URL:http://127.0.0.1" + port + "\n开始时间:");
		assertTrue(((TextView) cost.findViewById(R.id.html_viewer)).getText().toString().contains("page for cost.test"));
	}
}
