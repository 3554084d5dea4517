/*
 * Resolves host names to addresses by running Lookup against the configured DNS servers. Both
 * methods synchronize on the class, so only one resolution runs at a time across them, and any
 * exception is printed and yields null.
 */
package com.tencent.dns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 返回域名的ip地址
 */

public class Tencent {

	/**
	 * 
	 * @Description: 通过 114dns获取域名ip地址
	 * @param host
	 * @return InetAddress[]
	 */
	public static synchronized InetAddress[] getHostByNameFrom114DNS(Context ctx,String host) {
		try {
			Lookup lookup = new Lookup(DnsConstants.DNS_SERVER_ADDRESS_114);
			InetAddress[] ips = lookup.run(host, ctx);
			// A null or empty answer from the first server triggers a retry against the second
			// server.
			if(ips == null || ips.length<=0){
				lookup = new Lookup(DnsConstants.DNS_SERVER_ADDRESS_8);
		        ips = lookup.run(host, ctx);
			}
            // Only a null result reaches the system resolver; an empty array from the second
            // lookup is returned as is.
            if(ips == null){
                ips = InetAddress.getAllByName(host);
            }
			return ips;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * @Description: 通过8.8.8.8获取域名ip地址
	 * @param host
	 * @return InetAddress[]
	 */
	public static synchronized InetAddress[] getHostByNameFrom8DNS(Context ctx,String host) {
		try {
			Lookup lookup = new Lookup(DnsConstants.DNS_SERVER_ADDRESS_8);
			return lookup.run(host, ctx);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
