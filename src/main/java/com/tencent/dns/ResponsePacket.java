/*
 * Parses a raw DNS reply by walking it with a ByteBuffer. Question entries are skipped, every
 * answer record is read, and only type-1 records with 4-byte data become addresses. The smallest
 * TTL among those records sets the expiry. The network type passed in is kept so the cache can
 * compare it later.
 */
package com.tencent.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * dns 服务器的应答：A 记录的ip地址，有效期和解析时的网络类型
 */
public class ResponsePacket {
	private InetAddress[] addresses;
	private long expireTime;
	private int netType;

	public ResponsePacket(byte[] data, int netType) throws UnknownHostException {
		this.netType = netType;
		ByteBuffer buf = ByteBuffer.wrap(data);
		int questions = buf.getShort(4) & 0xffff;
		int answers = buf.getShort(6) & 0xffff;
		buf.position(12);
		for (int i = 0; i < questions; i++) {
			skipName(buf);
			buf.getInt(); // 类型和类
		}
		List<InetAddress> list = new ArrayList<InetAddress>();
		// This starts at the largest unsigned 32-bit value so any A record lowers it. With no A
		// records, expiry lands about 136 years ahead.
		long ttl = 0xffffffffL;
		for (int i = 0; i < answers; i++) {
			skipName(buf);
			int type = buf.getShort();
			buf.getShort(); // 类
			long recordTtl = buf.getInt() & 0xffffffffL;
			byte[] rdata = new byte[buf.getShort() & 0xffff];
			buf.get(rdata);
			// 只取 A 记录，CNAME 等跳过
			if (type == 1 && rdata.length == 4) {
				list.add(InetAddress.getByAddress(rdata));
				ttl = Math.min(ttl, recordTtl);
			}
		}
		addresses = list.toArray(new InetAddress[list.size()]);
		expireTime = System.currentTimeMillis() + ttl * 1000;
	}

	/**
	 * 跳过一个域名，压缩指针结束域名
	 */
	private static void skipName(ByteBuffer buf) {
		int len = buf.get() & 0xff;
		// A byte with both top bits set is a compression pointer. Its second byte is read and the
		// name ends there; otherwise labels are skipped by their length until a zero byte.
		while (len != 0 && (len & 0xc0) != 0xc0) {
			buf.position(buf.position() + len);
			len = buf.get() & 0xff;
		}
		if (len != 0)
			buf.get();
	}

	public InetAddress[] getAddresses() {
		return addresses;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expireTime;
	}

	public int getNetType() {
		return netType;
	}
}
