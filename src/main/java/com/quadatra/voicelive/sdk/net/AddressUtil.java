/*
 * Turns a host string into an IP string. Dotted IPv4 text, and text that splits into more than
 * four parts on colons, are returned unchanged; anything else goes to InetAddress. domain must be
 * non-null.
 */
package com.quadatra.voicelive.sdk.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class AddressUtil {

	/**
	 * 解析域名
	 */
	public static String resolveHostAddress(String domain) {
		String hostAddress = domain;
		String[] pattern = domain.split("\\.");
		boolean isIpv4 = pattern.length == 4;
		for (String part : pattern) {
			if (!TextUtils.isDigitsOnly(part)) {
				isIpv4 = false;
				break;
			}
		}
		if (!isIpv4) {
			pattern = domain.split(":");
			// "::1" splits into three parts, so it is not treated as IPv6 here and goes to
			// getByName.
			boolean isIpv6 = pattern.length > 4;
			if (!isIpv6) {
				try {
					hostAddress = InetAddress.getByName(domain).getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// A failed lookup returns null.
					hostAddress = null;
				}
			}
		}
		return hostAddress;

	}
}
