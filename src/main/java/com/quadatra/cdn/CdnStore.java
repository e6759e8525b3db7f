/*
 * Lets callers store and read back the list of CDN hosts.
 */
package com.quadatra.cdn;

import java.util.List;

public interface CdnStore {

	void setCdnHosts(List<String> hosts);

	List<String> getCdnHosts();

}
