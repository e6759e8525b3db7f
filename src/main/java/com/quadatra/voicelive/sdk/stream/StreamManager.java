/*
 * Drives push and pull streams on the native SDK per user id and owns the AudioDataManager that
 * processes the audio. The expected order is setConfig, then init. After that, each stream goes
 * through initStream or registerPullUrl, then openStream, closeStream and releaseStream, and
 * release ends everything. Pull state lives in three maps keyed by user id: URL, SDK context and
 * opened flag. Push state is held in pushInitialized and pushing. Stream operations other than
 * registerPullUrl do nothing before init().
 */
package com.quadatra.voicelive.sdk.stream;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadatra.sdk.CvImSdk;
import com.quadatra.voicelive.sdk.constants.VoiceConstants;
import com.quadatra.voicelive.sdk.stream.buffer.StreamConfig;
import com.quadatra.voicelive.sdk.stream.interfaces.StatusCallback;
import com.quadatra.voicelive.sdk.stream.interfaces.StreamCallback;
import com.quadatra.voicelive.sdk.stream.music.MusicPlayer;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamManager {
    private String pushUrl;
    private StreamConfig config;
    private long nextContext = 1L;
    private AudioDataManager audioDataManager = new AudioDataManager(this);// 推流和拉流数据处理器
    boolean initialized = false;// 标记是否已经初始化流管理器
    volatile boolean pushing = false;
    private volatile boolean pushInitialized = false;
    /**
     * Entries are only added or overwritten, never removed, so a closed user keeps its context for
     * reopenAllPullStreams and findUserIdByContext.
     */
    private Map<String, Long> pullContexts = new ConcurrentHashMap<String, Long>();// 用户 ID 与 AVMgrContext 的映射关系，用于拉取特定用户的音视频流
    private Map<String, Boolean> pullOpened = new ConcurrentHashMap<String, Boolean>();// 用户 ID 与 拉流状态的映射关系，用于拉取特定用户的音视频流
    private Map<String, String> pullUrls = new ConcurrentHashMap<String, String>();// 用户 ID 与 拉流地址的映射关系，用于拉取特定用户的音视频流
    String pushUserId;
    /**
     * StreamCallbackAdapter posts through it so SDK events reach the status callback on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());// 主线程的 Handler 对象，用于在主线程中执行 Runnable 任务
    private StreamCallback streamCallback = new StreamCallbackAdapter(this);// 内部回调，转发到主线程
    StatusCallback listener;// 外部设置的状态回调

    // 标记推流已停止
    static boolean resetPushing(StreamManager streamManager) {
        // Returns false whatever the previous state.
        streamManager.pushing = false;
        return false;
    }

    /**
     * Also configures the audio manager, so it must come before init(); initStream later reads the
     * stream type and rates from it.
     */
    public final void setConfig(StreamConfig config) {
        audioDataManager.setConfig(config);
        this.config = config;
    }

    /**
     * Runs once until release(): audio setup first, then the internal callback, then the pull SDK
     * init.
     */
    public final void init() {
        if (!initialized) {
            initialized = true;
            LogUtil.i("StreamManager init");
            // 初始化音频数据管理器
            audioDataManager.init();
            // 设置回调
            audioDataManager.setStreamCallback(streamCallback);
            // 初始化拉流SDK
            LogUtil.i("SvAvMgrPullInit");
            CvImSdk.CvAvMgrPullInit();
        }
    }

    /**
     * The callback is cleared even when not initialised. initialized is reset only at the end, so
     * closeAllStreams, which checks it, still runs.
     */
    public final void release() {
        audioDataManager.setStreamCallback(null);
        if (initialized) {
            audioDataManager.release();
            closeAllStreams();
            LogUtil.i("CvAvMgrPullRelease");
            CvImSdk.CvAvMgrPullRelease();
            initialized = false;
            LogUtil.i("StreamManager release");
        }
    }

    public final void registerPullUrl(String userId, String url) {
        pullUrls.put(userId, url);
    }

    /**
     * PULL only stores the URL, and the stream opens later in openStream. PUSH initialises the SDK
     * push once, and later PUSH calls are ignored until releaseStream clears pushInitialized.
     */
    public final void initStream(String userId, String type, String url) {
        LogUtil.d("initStream userId : " + userId + " type : " + type + " urlStream : " + url);
        if (userId != null && initialized) {
            if (VoiceConstants.PULL.equals(type)) {
                // 仅保存用户对应的拉流URL
                pullUrls.put(userId, url);
            } else if (VoiceConstants.PUSH.equals(type) && !pushInitialized) {
                // 更新推流地址，并记录推流用户
                pushUserId = userId;
                long returnValue;
                // Stream type 2 pushes at config.sendSampleRate; every other type uses
                // config.sampleRate.
                if (config.streamType == 2) {
                    returnValue = CvImSdk.CvAvMgrPushInit(0L, url, 10, 20, 50, config.sendSampleRate, 1, 16);
                } else {
                    returnValue = CvImSdk.CvAvMgrPushInit(0L, url, 10, 20, 50, config.sampleRate, 1, 16);
                }
                pushUrl = url;
                if (0 == returnValue)
                    LogUtil.i("initStream push success   ");
                else {
                    LogUtil.i("initStream push fail   ");
                }
                // Set whatever the init result, so any retry must go through releaseStream first.
                pushInitialized = true;
            }
        }
    }

    /**
     * PULL needs a stored URL, skips users already marked open, and treats a zero context as
     * failure. PUSH starts only after initStream and when not already pushing.
     */
    public final void openStream(String userId, String type) {
        LogUtil.d("openStream userId : " + userId + " type : " + type);
        if (initialized) {
            if (VoiceConstants.PULL.equals(type)) {
                String url = pullUrls.get(userId);
                if (!TextUtils.isEmpty(url)) {
                    if (pullOpened.get(userId) != null && pullOpened.get(userId)) {
                        LogUtil.d("userId :" + userId + " urlStream : "
                                + url + " had opened pull stream");
                    } else {
                        // 调用 CvImSdk.CvAvMgrPullStart() 方法，获取拉流上下文
                        long context = CvImSdk.CvAvMgrPullStart(url);
                        if (0 != context) {
                            LogUtil.d("open pull Stream context : " + context + " returnValue : "
                                    + context);
                            pullOpened.put(userId, true);
                            // Overwrites any earlier context, so reopening replaces the old
                            // mapping.
                            pullContexts.put(userId, context);
                        } else {
                            LogUtil.i(userId + " open pull stream fail: " + context);
                            pullOpened.put(userId, false);
                        }
                    }
                } else {
                    LogUtil.d("userId :" + userId + " urlStream : "
                            + url + ", " +
                            "open fail");
                }
            } else if (VoiceConstants.PUSH.equals(type)) {
                // 如果推流没有开启，并且已经初始化推流，则开启推流
                if (pushInitialized && !pushing) {
                    CvImSdk.CvAvMgrPushStart();
                    LogUtil.i("open push success");
                    pushing = true;
                } else {
                    LogUtil.i(userId + "  push stream had opened");
                }
            }
        }
    }

    /**
     * PULL stops the SDK stream only for users marked open, then keeps their context and URL for
     * reopening. PUSH stops only a started push and leaves pushInitialized set, so openStream can
     * restart it.
     */
    public final void closeStream(String userId, String type) {
        LogUtil.d("closeStream userId : " + userId + " type : " + type);
        if (initialized) {
            if (VoiceConstants.PULL.equals(type)) {
                if (pullContexts.get(userId) != null) {
                    if (pullOpened.get(userId) != null && pullOpened.get(userId)) {
                        long context = pullContexts.get(userId);
                        LogUtil.i("closeStream pull success  context : " + context);
                        CvImSdk.CvAvMgrPullStop(context);
                        pullOpened.put(userId, false);
                    }
                } else {
                    LogUtil.e(userId + " have not open pull stream");
                }
            } else if (VoiceConstants.PUSH.equals(type)) {
                if (pushInitialized && pushing) {
                    CvImSdk.CvAvMgrPushStop();
                    pushing = false;
                    LogUtil.i(userId + " CvAvMgrPushStop finish");
                } else {
                    LogUtil.i(userId + " have not  open push stream");
                }
            }
        }
    }

    /**
     * PULL only forgets the URL and leaves any open stream and its context. PUSH releases the SDK
     * push so initStream works again.
     */
    public final void releaseStream(String userId, String type) {
        LogUtil.d("releaseStream userId : " + userId + " type : " + type);
        if (initialized) {
            if (VoiceConstants.PULL.equals(type)) {
                pullUrls.remove(userId);
            } else if (VoiceConstants.PUSH.equals(type)) {
                if (pushInitialized) {
                    CvImSdk.CvAvMgrPushRelease();
                    pushInitialized = false;
                } else {
                    LogUtil.i(userId + "  push stream have not init");
                }
            }
        }
    }

    /**
     * Covers every user that ever got a context. openStream skips users still open, and users
     * without a URL fail with a log.
     */
    public final void reopenAllPullStreams() {
        if (initialized) {
            for (Map.Entry<String, Long> entry : pullContexts.entrySet()) {
                openStream(entry.getKey(), VoiceConstants.PULL);
            }
        }
    }

    /**
     * Iterates pullContexts, so users whose URL was released are closed here too.
     */
    public final void closeAllPullStreams() {
        if (initialized) {
            for (Map.Entry<String, Long> entry : pullContexts.entrySet()) {
                closeStream(entry.getKey(), VoiceConstants.PULL);
            }
        }
    }

    public final void closeAllStreams() {
        if (initialized) {
            LogUtil.i("StreamManager closeAllStream");
            closeStream(pushUserId, VoiceConstants.PUSH);
            releaseStream(pushUserId, VoiceConstants.PUSH);
            closeAllPullStreams();
            LogUtil.i("StreamManager closeAllStream finish");
        }
    }

    /**
     * True once any pull stream has opened, since contexts are never removed.
     */
    public final boolean hasPullStreams() {
        return !pullContexts.isEmpty();
    }

    /**
     * Linear scan; returns null when no user holds the context.
     */
    public final String findUserIdByContext(long context) {
        for (Map.Entry<String, Long> entry : pullContexts.entrySet()) {
            if (entry.getValue() == context) {
                return entry.getKey();
            }
        }

        return null;
    }

    public final void setListener(StatusCallback statusCallback) {
        listener = statusCallback;
    }

    public final MusicPlayer getMusicPlayer() {
        return audioDataManager.getMusicPlayer();
    }

    public final AudioDataManager getAudioDataManager() {
        return audioDataManager;
    }

    public final String getPushUserId() {
        return pushUserId;
    }

}
