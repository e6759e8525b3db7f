/*
 * Holds constants shared by the CDN code. The two lists are public ArrayLists filled by static
 * blocks when the class loads.
 */
package com.quadatra.cdn;

import java.util.ArrayList;
import java.util.List;

public class CdnConfig {

	public static final String CDN_SDK_ID = "YOUR_CDN_SDK_ID";

	public static final String CDN_KEY_DNS_ACCESS = "dns_access";

	public static final String REQ_PATH_CDN = "/query/local/config";

	public static final String REQ_PATH_ERR_REPORT = "/report/config";

	public static final List<String> DEF_CDN_HOSTS = new ArrayList<String>(2);
	static {
		DEF_CDN_HOSTS.add("http://s01.voicecdn.example:8083");
		DEF_CDN_HOSTS.add("http://s02.voicecdn.example:8083");
	}

	public static final List<String> CDN_SELF_KIND_NAME = new ArrayList<String>(
			1);
	static {
		CDN_SELF_KIND_NAME.add(CDN_KEY_DNS_ACCESS);
	}

	/**
	 * Built once at class load and shared by every user of this constant.
	 */
	public static final UrlFactory REPORT_URL_FAC = new ReportUrlFactory();

}
