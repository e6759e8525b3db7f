package com.quadatra.cdn;

/**
 * Builds the full URL of a request to one host, with a path such as the REQ_PATH_ constants in
 * CdnConfig.
 */
public interface UrlFactory {

	String createUrl(String host);

}
