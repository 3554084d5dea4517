/*
 * Resolves a host's A records against one DNS server over UDP. The shared CacheManager is checked
 * first. On a miss, a hand-built query goes through UdpClient with a five-second deadline, and the
 * reply is parsed into a ResponsePacket tagged with the current network type. Only replies with at
 * least one address are cached.
 */
package com.tencent.dns;

import android.content.Context;

import com.example.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * 向一个 dns 服务器查询域名的 A 记录，先查缓存
 */
public class Lookup {
	private static final int TIMEOUT = 5000;
	private static final int MAX_PACKET_SIZE = 512;
	private InetSocketAddress dnsAddress;

	public Lookup(String server) throws UnknownHostException {
		dnsAddress = new InetSocketAddress(InetAddress.getByName(server),
				DnsConstants.DNS_PORT);
	}

	/**
	 * @return 域名的ip地址，服务器没有应答时为 null
	 */
	public InetAddress[] run(String host, Context ctx) throws IOException {
		CacheManager cache = CacheManager.getInstance();
		ResponsePacket rp = cache.getCacheItemByHost(host, ctx);
		if (rp == null) {
			byte[] reply = new UdpClient().sendrecv(dnsAddress,
					makeQuery(host), MAX_PACKET_SIZE,
					System.currentTimeMillis() + TIMEOUT);
			if (reply == null)
				return null;
			rp = new ResponsePacket(reply, Common.getNetWorkType(ctx));
			// 没有ip的应答不缓存，以便换一个服务器再查
			if (rp.getAddresses().length > 0)
				cache.addCache(host, rp);
		}
		return rp.getAddresses();
	}

	/**
	 * 查询包：头部(id, 期望递归, 一个问题)，域名，类型 A，类 IN
	 */
	private static byte[] makeQuery(String host) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Math.random() is below 1, so the id runs from 0 to 0xfffe; it is written big-endian as
		// the first two header bytes.
		int id = (int) (Math.random() * 0xffff);
		byte[] header = { (byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0 };
		out.write(header, 0, header.length);
		for (String label : host.split("\\.")) {
			// The length byte is the label's char count, so labels are expected to be ASCII and
			// shorter than 64 characters.
			out.write(label.length());
			out.write(label.getBytes(), 0, label.length());
		}
		// The leading zero ends the name, followed by two-byte type 1 (A) and two-byte class 1
		// (IN).
		byte[] question = { 0, 0, 1, 0, 1 };
		out.write(question, 0, question.length);
		return out.toByteArray();
	}
}
