/*
 * Robolectric tests for the com.tencent.dns resolver, run against DnsServer fakes bound to the 114
 * and 8 addresses on the DNS port. serve records each server so stop closes them all and frees the
 * ports. The cases check fallback between servers, CNAME parsing, concurrent lookups, and cache
 * expiry, invalidation and eviction.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.dns.DnsConstants;
import com.tencent.dns.Lookup;
import com.tencent.dns.ResponsePacket;
import com.tencent.dns.Tencent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TencentTest {
	static final String DNS_114 = DnsConstants.DNS_SERVER_ADDRESS_114;
	static final String DNS_8 = DnsConstants.DNS_SERVER_ADDRESS_8;
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<DnsServer> servers = new ArrayList<DnsServer>();

	private DnsServer serve(String address, int ttl, Map<String, String[]> table) throws IOException {
		DnsServer server = new DnsServer(address, DnsConstants.DNS_PORT, table, ttl);
		// Recorded here so stop closes it even when an assertion fails partway through.
		servers.add(server);
		return server;
	}

	private DnsServer serve(String address, int ttl, String host, String... ips) throws IOException {
		return serve(address, ttl, Map.of(host, ips));
	}

	@After
	public void stop() {
		for (DnsServer server : servers)
			server.close();
	}

	private static String[] ips(InetAddress[] addresses) {
		String[] ips = new String[addresses.length];
		for (int i = 0; i < ips.length; i++)
			ips[i] = addresses[i].getHostAddress();
		return ips;
	}

	private String[] from114(String host) {
		return ips(Tencent.getHostByNameFrom114DNS(ctx, host));
	}

	@Test
	public void from114ReturnsEveryAddress() throws IOException {
		serve(DNS_114, 60, "two.test", "127.0.1.1", "127.0.1.2");
		serve(DNS_8, 60, "two.test", "127.0.8.1");
		assertArrayEquals(new String[] { "127.0.1.1", "127.0.1.2" }, from114("two.test"));
	}

	@Test
	public void from114FallsBackTo8WhenNoAnswerOrNoAddress() throws IOException {
		String[] eight = { "127.0.8.1" };
		serve(DNS_8, 60, Map.of("down.test", eight, "empty.test", eight));
		assertArrayEquals(eight, from114("down.test"));
		// Before this line no 114 server exists, so down.test gets no reply. After it, 114 answers
		// empty.test with no records. Both times the 8 server's address is expected.
		serve(DNS_114, 60, Map.of());
		assertArrayEquals(eight, from114("empty.test"));
	}

	@Test
	public void systemResolverOnlyWhenNoServerAnswers() throws IOException {
		assertEquals("127.0.0.1", from114("localhost")[0]);
		serve(DNS_114, 60, Map.of());
		serve(DNS_8, 60, Map.of());
		// Both servers now reply with no records, so an empty result is expected instead of the
		// system resolver's answer.
		assertEquals(0, from114("localhost").length);
	}

	@Test
	public void replyPassesOverCnameRecords() throws IOException {
		// The header declares one question and two answers. The CNAME record's name points to
		// offset 12 (a.test), and its four data bytes are 1, b and a pointer to offset 14 (test).
		// The A record's name points to offset 36, where b.test starts. The CNAME data is also
		// four bytes long, so only its type keeps it out of the result.
		byte[] reply = { 0, 1, (byte) 0x81, (byte) 0x80, 0, 1, 0, 2, 0, 0, 0, 0,
				1, 'a', 4, 't', 'e', 's', 't', 0, 0, 1, 0, 1, // a.test, A, IN
				(byte) 0xc0, 12, 0, 5, 0, 1, 0, 0, 0, 60, 0, 4, 1, 'b', (byte) 0xc0, 14, // CNAME b.test
				(byte) 0xc0, 36, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 5, 1 }; // b.test A
		assertArrayEquals(new String[] { "127.0.5.1" }, ips(new ResponsePacket(reply, 0).getAddresses()));
	}

	@Test
	public void lookupsAtTheSameTimeKeepTheirOwnReplies() throws Exception {
		InetAddress[][] slow = new InetAddress[1][];
		try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.9", DnsConstants.DNS_PORT))) {
			Thread t = new Thread(() -> {
				try {
					slow[0] = new Lookup("127.0.0.9").run("slow.test", ctx);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			silent.receive(new DatagramPacket(new byte[512], 512)); // the slow lookup waits for its reply
			serve(DNS_114, 60, "fast.test", "127.0.1.1");
			assertArrayEquals(new String[] { "127.0.1.1" }, ips(new Lookup(DNS_114).run("fast.test", ctx)));
			t.join();
		}
		assertNull(slow[0]);
	}

	@Test
	public void from8AsksOnly8() throws IOException {
		serve(DNS_114, 60, "eight.test", "127.0.1.1");
		serve(DNS_8, 60, "eight.test", "127.0.8.1");
		assertArrayEquals(new String[] { "127.0.8.1" },
				ips(Tencent.getHostByNameFrom8DNS(ctx, "eight.test")));
	}

	@Test
	public void cacheAnswersUntilTtlRunsOut() throws Exception {
		// The second call runs with the server closed and can only succeed from the cache. The
		// one-second TTL has run out after the 1100 ms sleep, so the new server's address is
		// returned.
		DnsServer server = serve(DNS_114, 1, "ttl.test", "127.0.2.1");
		assertEquals("127.0.2.1", from114("ttl.test")[0]);
		server.close();
		assertEquals("127.0.2.1", from114("ttl.test")[0]);
		serve(DNS_114, 1, "ttl.test", "127.0.2.2");
		Thread.sleep(1100);
		assertEquals("127.0.2.2", from114("ttl.test")[0]);
	}

	@Test
	public void cacheDroppedWhenNetworkTypeChanges() throws IOException {
		DnsServer server = serve(DNS_114, 60, "net.test", "127.0.3.1");
		assertEquals("127.0.3.1", from114("net.test")[0]);
		server.close();
		serve(DNS_114, 60, "net.test", "127.0.3.2");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals("127.0.3.2", from114("net.test")[0]);
	}

	@Test
	public void cacheDropsLeastRecentlyUsedPastSixteen() throws IOException {
		Map<String, String[]> table = new HashMap<String, String[]>();
		for (int i = 0; i <= 16; i++)
			table.put("lru" + i + ".test", new String[] { "127.0.4.1" });
		DnsServer server = serve(DNS_114, 60, table);
		for (int i = 0; i <= 16; i++) {
			from114("lru" + i + ".test");
			// Touching lru0 after lru15 leaves sixteen entries, with lru1 oldest, so adding lru16
			// evicts lru1.
			if (i == 15)
				from114("lru0.test"); // lru1 is now the least recently used
		}
		server.close();
		String[] eight = { "127.0.8.1" };
		// With 114 gone, lru0 must come from the cache and lru1 from the 8 server.
		serve(DNS_8, 60, Map.of("lru0.test", eight, "lru1.test", eight));
		assertEquals("127.0.4.1", from114("lru0.test")[0]);
		assertArrayEquals(eight, from114("lru1.test"));
	}
}
