/*
 * Holds the DNS port and two upstream server addresses, each overridable by a system property and
 * otherwise taking the built-in default.
 */
package com.tencent.dns;

/**
 * dns 服务器接口
 */
public class DnsConstants {
    public  static  final  int DNS_PORT = Integer.getInteger("dns.port", 53);
	/**
	 * 8.8.8.8 的 dns 服务器地址
	 */
	public static final String DNS_SERVER_ADDRESS_8 = System.getProperty("dns.server.8", "8.8.8.8");

	/**
	 * 114.114.114.114 的 dns 服务器地址
	 */
	public static final String DNS_SERVER_ADDRESS_114 = System.getProperty("dns.server.114", "114.114.114.114");
	
	public static byte[] data = null;

}
