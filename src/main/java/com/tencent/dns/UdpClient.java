/*
 * Performs a blocking UDP exchange by running UdpThread on a new thread and joining it.
 */
package com.tencent.dns;

import java.io.IOException;
import java.net.InetSocketAddress;

final class UdpClient{

	public byte[] sendrecv(InetSocketAddress dnsAddress,byte[] data,int max,long endTime) throws IOException{
		UdpThread udpThread = new UdpThread();
		udpThread.setDnsAddress(dnsAddress);
		udpThread.setData(data);
		udpThread.setMax(max);
		udpThread.setEndTime(endTime);
		Thread t = new Thread(udpThread);
		t.start();
		try {
			// If the join is interrupted, the trace is printed and the answer is read without
			// waiting any further.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return udpThread.getAnswer();

	}
	
}
