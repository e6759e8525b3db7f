/*
 * Extends OkHttp's Callback with a signal for when every host failed.
 */
package com.quadatra.cdn;

import okhttp3.Callback;

public interface CdnCallback extends Callback {

	void onAllHostsFailure();

}
