/*
 * Runs on the player's music thread. It reports start, opens the file with MediaExtractor,
 * configures and starts a decoder for track 0, builds the AudioTrack and runs decodeLoop() until
 * playback ends. Any exception in setup or decoding posts a play-error status, and the finally
 * block releases any AudioTrack. A finish status is posted only when playback ended on its own,
 * because stop() clears playing first.
 */
package com.quadatra.voicelive.sdk.stream.music;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.quadatra.voicelive.sdk.util.LogUtil;

import java.nio.ByteBuffer;

final class MusicThread implements Runnable {

	final MusicPlayerImpl player;

	MusicThread(MusicPlayerImpl player) {
		this.player = player;
	}

	@Override
	public final void run() {

		LogUtil.i("Music thread start");

		// listener hears STATUS_START on this thread, while statusListener hears it through the
		// main looper.
		if (player.listener != null) {
			player.listener.onStatus(player, PlayStatusListener.STATUS_START,
					"start play :" + player.sourcePath);
		}

		player.mainHandler.post(new StartStatusTask(this));

		try {

			player.extractor = new MediaExtractor();
			player.extractor.setDataSource(player.sourcePath);

			int trackCount = player.extractor.getTrackCount();

			// With zero tracks, or a first track that is not audio, decoder stays null, and the
			// later configure or start call throws into the catch below.
			if (trackCount > 0) {
				MediaFormat format = player.extractor.getTrackFormat(0);
				String mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("audio")) {

					player.extractor.selectTrack(0);
					player.decoder = MediaCodec.createDecoderByType(mime);

					player.durationUs = format.getLong(MediaFormat.KEY_DURATION);
					// For AAC, the track format is replaced by one built from its rate and channel
					// count. A rate outside buildAacFormat's table yields null, and the rate read
					// after this throws.
					if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {

						ByteBuffer buffer = format.getByteBuffer("csd-0");
						for (int i = 0; i < buffer.capacity(); i++) {
							LogUtil.e("TAG", "csd : " + buffer.array()[i]);
						}
						player.sampleRate = format
								.getInteger(MediaFormat.KEY_SAMPLE_RATE);
						int channels = format
								.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
						format = MusicPlayerImpl.buildAacFormat(
								player.sampleRate, channels);
						// decodeLoop() downmixes stereo before the track, so every track is mono.
						player.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
					} else {
						player.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
					}

					player.sampleRate = format
							.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				}

				player.decoder.configure(format, null, null, 0);
			}

			// Reset on every run, so progress starts at zero with the whole duration left.
			player.playedUs = 0;
			player.remainUs = player.durationUs;

			LogUtil.i("numTracks : " + trackCount + " duration : "
					+ player.durationUs + " playedDuration : "
					+ player.playedUs + " remainDuration: " + player.remainUs);

			player.decoder.start();

			player.createAudioTrack();
			player.decodeLoop();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("music file not found : " + e);
			player.mainHandler.post(new FileNotFoundStatusTask(this));

		} finally {
			LogUtil.i("music palyer impl finally");

			if (player.audioTrack != null) {
				player.audioTrack.flush();
				player.audioTrack.stop();
				player.audioTrack.release();
				player.audioTrack = null;
			}
		}

		// playing is still true only when decodeLoop reached end of stream; stop() clears it and
		// notifies listener itself.
		if (player.playing) {
			player.mainHandler.post(new FinishStatusTask(this));
		}

		// Cleared here so isPlay() turns false and a later start() spawns a new thread.
		player.playing = false;
		LogUtil.i("Music thread finish");
	}


}
