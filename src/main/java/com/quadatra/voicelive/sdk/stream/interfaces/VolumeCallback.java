package com.quadatra.voicelive.sdk.stream.interfaces;

/**
 * 音频音量回调接口
 */
public interface VolumeCallback {
    /**
     * 返回某个用户的音频音量
     * @param id 返回某个用户id
     * @param volume 返回某个用户音量的大小
     */
    void onVolumeLevel(String id, int volume);
}
