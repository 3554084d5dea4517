package com.tencent.dns;

import java.io.IOException;
import java.net.InetSocketAddress;

final class UdpClient{

	public byte[] sendrecv(InetSocketAddress dnsAddress,byte[] data,int max,long endTime) throws IOException{
		UdpThread updThread = new UdpThread();
		updThread.setDnsAddress(dnsAddress);
		updThread.setData(data);
		updThread.setMax(max);
		updThread.setEndTime(endTime);
		Thread t = new Thread(updThread);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return updThread.getAnswer();

	}
	
}
