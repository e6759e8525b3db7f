/*
 * Collects short PCM frames per source in UserAudioBuffer objects keyed by a long id, with local
 * capture under -1000, and mixes one frame from each source into one output frame. Writers call
 * addUserFrame or addLocalFrame. mix() reads from every source, mixes the frames through PcmMixer
 * into a reused output array, then zeroes each frame it read and offers it to a free pool that
 * obtainBuffer() draws from. setConfig must come before mix() or obtainBuffer() allocate, because
 * frameSize sizes the arrays they create.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.stream.buffer.EncodedPacket;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.buffer.UserAudioBuffer;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class AudioMixBuffers {

	/**
	 * Static, so all instances share one pool of recycled frames, and clear() on any instance
	 * empties it for all of them.
	 */
	private static BlockingQueue<short[]> freeBuffers = new LinkedBlockingQueue<short[]>();

	/**
	 * A ConcurrentHashMap lets writers add sources while mix() iterates the keys, without a
	 * ConcurrentModificationException.
	 */
	private Map<Long, UserAudioBuffer> userBuffers = new ConcurrentHashMap<Long, UserAudioBuffer>();
	ArrayList<short[]> mixes = new ArrayList<short[]>();
	/**
	 * Allocated on the first mix that has frames and reused afterwards, so it keeps the frameSize
	 * in effect at that time.
	 */
	private short[] outBuffer;

	private StreamConfig config;

	public final void setConfig(StreamConfig cfg) {
		this.config = cfg;
	}

	/**
	 * The first frame from a context creates that context's buffer. The tag is set only when a
	 * later frame reaches an existing buffer. Any exception is logged and the frame is dropped.
	 */
	public final void addUserFrame(EncodedPacket frame) {
		try {
			UserAudioBuffer buffer = userBuffers.get(frame.getContext());
			if (buffer == null) {
				buffer = new UserAudioBuffer();
				buffer.write(frame.getData());
				userBuffers.put(frame.getContext(), buffer);
			} else {
				buffer.write(frame.getData());
				buffer.setUserTag(String.valueOf(frame.getContext()));
			}
		} catch (Exception e) {
			LogUtil.e("error " + e);
			e.printStackTrace();
		}
	}

	// local frames are kept under the fixed key -1000
	public final void addLocalFrame(short[] frame) {

		try {
			UserAudioBuffer buffer = userBuffers.get(-1000L);
			if (buffer == null) {
				buffer = new UserAudioBuffer();
				buffer.write(frame);
				userBuffers.put(-1000L, buffer);
			} else {
				buffer.write(frame);
				buffer.setUserTag("-1000");
			}
		} catch (Exception e) {
			LogUtil.e("error " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no source yields a frame or when mixing throws. Example: if the local
	 * buffer and two remote buffers each give a frame, three arrays go to PcmMixer.mix, and all
	 * three are then zeroed and pooled.
	 */
	public final short[] mix() {
		mixes.clear();
		short[] out = null;
		try {
			for (Long id : userBuffers.keySet()) {
				UserAudioBuffer buffer = userBuffers.get(id);
				if (buffer != null) {
					short[] frame = null;
					// The local source is read with readLocal(); every other source is read with
					// read().
					if (-1000L == id) {
						frame = buffer.readLocal();
					} else {
						frame = buffer.read();
					}

					if (frame != null) {
						mixes.add(frame);
					}
				}

			}

			if (mixes.size() > 0) {

				if (outBuffer == null) {
					outBuffer = new short[config.frameSize];
				}

				out = PcmMixer.mix(mixes, config.frameSize, outBuffer);
				// Frames are zeroed before they are pooled, so obtainBuffer() hands out silent
				// arrays, just like a new allocation.
				for (int i = 0; i < mixes.size(); i++) {
					Arrays.fill(mixes.get(i), (short) 0);
					freeBuffers.offer(mixes.get(i));
				}
				mixes.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("混音异常：" + e);
			out = null;
		}

		return out;
	}

	public final void removeUser(long id) {
		LogUtil.i("移除混音用户数据：" + id);
		// Later mixes skip this source. Frames already pooled stay in the pool.
		userBuffers.remove(id);
	}

	public final short[] obtainBuffer() {
		// Reuses a pooled frame when one is available, else allocates one of config.frameSize
		// samples.
		short[] pcm = freeBuffers.poll();
		if (pcm == null)
			pcm = new short[config.frameSize];
		return pcm;
	}

	public final void clear() {
		freeBuffers.clear();
		userBuffers.clear();
	}
}
