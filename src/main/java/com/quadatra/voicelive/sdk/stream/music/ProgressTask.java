/*
 * Main-looper runnable posted once as the decode loop starts. It passes durationUs, playedUs and
 * remainUs, as read when it runs, to progressCallback if set.
 */
package com.quadatra.voicelive.sdk.stream.music;

final class ProgressTask implements Runnable {

	final MusicPlayerImpl player;

	ProgressTask(MusicPlayerImpl player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.progressCallback != null) {
			player.progressCallback.onProgress(player, player.durationUs,
					player.playedUs, player.remainUs);
		}
	}
}
