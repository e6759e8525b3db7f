/*
 * MusicPlayerImpl passes durationUs, playedUs and remainUs as total, current and left.
 */
package com.quadatra.voicelive.sdk.stream.music;

public interface PlayProgressCallback {

	public void onProgress(MusicPlayer player, long total, long current, long left);
}
