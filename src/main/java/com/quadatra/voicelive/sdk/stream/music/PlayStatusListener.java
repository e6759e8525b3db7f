/*
 * Status codes passed to onStatus. MusicPlayerImpl sends START, FINISH, PLAY_ERROR, PLAY_PAUSE and
 * PLAY_RESUME, with a text describing the event.
 */
package com.quadatra.voicelive.sdk.stream.music;

public interface PlayStatusListener {

    public static final int STATUS_START = 0;
    public static final int STATUS_FINISH = 1;

    public static final int STATUS_START_ERROR = 2;
    public static final int STATUS_PLAY_ERROR = 3;
    public static final int STATUS_PLAY_PAUSE = 4;
    public static final int STATUS_PLAY_RESUME = 5;

    public void onStatus(final MusicPlayer player, final int status, final String extra);
}
