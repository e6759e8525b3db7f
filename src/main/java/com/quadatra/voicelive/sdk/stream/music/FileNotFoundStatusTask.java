/*
 * Main-looper runnable posted by MusicThread when setup or decoding throws. It reports
 * STATUS_PLAY_ERROR with the path to statusListener, if one is set.
 */
package com.quadatra.voicelive.sdk.stream.music;

final class FileNotFoundStatusTask implements Runnable {

	final MusicThread thread;

	FileNotFoundStatusTask(MusicThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (thread.player.statusListener != null) {
			thread.player.statusListener.onStatus(thread.player,
					PlayStatusListener.STATUS_PLAY_ERROR,
					thread.player.sourcePath + " : music file not found");
		}
	}
}
