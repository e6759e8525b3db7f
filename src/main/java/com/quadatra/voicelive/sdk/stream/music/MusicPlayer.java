/*
 * Contract for a file player: set the source and callbacks, call start(), then pause, resume, seek
 * or stop. MusicPlayerImpl reports durations in microseconds.
 */
package com.quadatra.voicelive.sdk.stream.music;

public interface MusicPlayer {

	void setDataSource(String path);

	void setPlayProgressCallback(PlayProgressCallback progressCallback);

	void setStatusListener(PlayStatusListener lstn);

	void setAudioDataCallback(AudioDataCallback audioCallback);

	void setListener(PlayStatusListener lstn);

	void start();

	void stop();

	void pause();

	void resume();

	void seekTo(long timeUs);

	void reset();

	boolean isPlay();

	boolean isPause();

	long getDuration();

	long getRemainDuration();

	long getPlayedDuration();
}
