package com.quadatra.cdn;

import com.network.okhttp.Callback;

/**
 * Adds one event beyond the Callback methods: every host has failed.
 */
public interface CdnCallback extends Callback {

	void onAllHostsFailure();

}
