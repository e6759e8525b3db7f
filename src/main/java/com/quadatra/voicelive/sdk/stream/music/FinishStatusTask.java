/*
 * Main-looper runnable posted by MusicThread after playback reaches end of stream. It reports
 * STATUS_FINISH with the path to statusListener, if set.
 */
package com.quadatra.voicelive.sdk.stream.music;

final class FinishStatusTask implements Runnable {

	final MusicThread thread;

	FinishStatusTask(MusicThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (thread.player.statusListener != null) {
			thread.player.statusListener.onStatus(thread.player,
					PlayStatusListener.STATUS_FINISH, thread.player.sourcePath
							+ " : music play finish");
		}
	}
}
