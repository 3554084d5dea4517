/*
 * A Runnable for one DNS exchange. All four setters must be called before run, which sends the
 * query on a connected socket, waits only until endTime, and stores the reply for getAnswer. An IO
 * failure or an elapsed deadline leaves the answer null.
 */
package com.tencent.dns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * 发送一个 dns 查询包，在 endTime 前等待应答，应答由 getAnswer 取回，没有应答时为 null
 */
class UdpThread implements Runnable {
	private InetSocketAddress dnsAddress;
	private byte[] data;
	private int max;
	private long endTime;
	private byte[] answer;

	public void setDnsAddress(InetSocketAddress dnsAddress) {
		this.dnsAddress = dnsAddress;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public byte[] getAnswer() {
		return answer;
	}

	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.connect(dnsAddress);
			socket.send(new DatagramPacket(data, data.length));
			long timeout = endTime - System.currentTimeMillis();
			if (timeout <= 0)
				return;
			socket.setSoTimeout((int) timeout);
			DatagramPacket reply = new DatagramPacket(new byte[max], max);
			socket.receive(reply);
			// Trimming to getLength drops unused buffer bytes, so the parser sees only the
			// datagram.
			answer = Arrays.copyOf(reply.getData(), reply.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
		}
	}
}
