/*
 * Static Android helpers that read the active network type, the SIM operator name and the first
 * non-loopback IPv4 address, and that parse a URL's host or turn HTML into a Spanned. The methods
 * share no state, and a Context is used only to fetch a system service.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Common {

	/**
	 * 当前网络的类型，没有网络时为 -1
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	/**
	 * url的域名，不带端口
	 */
	public static String getHostName(String url) {
		return Uri.parse(url).getHost();
	}

	public static Spanned getSpanned(String html) {
		return Html.fromHtml(html);
	}

	/**
	 * sim卡运营商名称
	 */
	public static String getSPName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}

	/**
	 * 本机第一个非回环的 IPv4 地址
	 */
	public static String getLocalIPAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// Interfaces and their addresses are scanned in enumeration order, so the
					// first IPv4 address that is not loopback wins; IPv6 addresses are passed
					// over.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reached when no interface has such an address or when enumeration throws.
		return null;
	}
}
