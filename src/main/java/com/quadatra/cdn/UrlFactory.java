package com.quadatra.cdn;

/**
 * Builds a full URL from a request path such as the REQ_PATH_ constants in CdnConfig.
 */
public interface UrlFactory {

	String createUrl(String path);

}
