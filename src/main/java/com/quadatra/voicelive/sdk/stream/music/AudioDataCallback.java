/*
 * Receives decoded PCM, which MusicPlayerImpl passes as short[], together with its sample rate and
 * channel count.
 */
package com.quadatra.voicelive.sdk.stream.music;

public interface AudioDataCallback {

	public void onAudioData(Object data, int sampleRate, int channels);
}
