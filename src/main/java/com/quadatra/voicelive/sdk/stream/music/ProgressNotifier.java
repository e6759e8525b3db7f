/*
 * Runnable that, when run, passes the player's duration, played and remaining microsecond values
 * to its progress callback, and does nothing if no callback is set.
 */
package com.quadatra.voicelive.sdk.stream.music;

final class ProgressNotifier implements Runnable {

    final MusicPlayerImpl player;

    ProgressNotifier(MusicPlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.progressCallback != null) {
            player.progressCallback.onProgress(
                    player, player.durationUs, player.playedUs, player.remainUs);
        }
    }
}
