/*
 * Main-looper runnable posted by MusicThread at startup. It reports STATUS_START with the source
 * path to statusListener, if one is set.
 */
package com.quadatra.voicelive.sdk.stream.music;

final class StartStatusTask implements Runnable {

	final MusicThread thread;

	StartStatusTask(MusicThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (thread.player.statusListener != null) {
			thread.player.statusListener.onStatus(thread.player,
					PlayStatusListener.STATUS_START, "start play :"
							+ thread.player.sourcePath);
		}
	}
}
