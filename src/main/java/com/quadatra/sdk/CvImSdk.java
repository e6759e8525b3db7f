package com.quadatra.sdk;

import com.quadatra.voicelive.sdk.stream.interfaces.StreamCallback;

/**
 * 推流、拉流的 native 接口及回调
 */
public class CvImSdk  {
    private static final String TAG = "CvImSdk";
    /**
     * 拉流打开成功
     */
    public static final int OPEN_SUCCESS = 0;
    /**
     * 拉流打开失败
     */
    public static final int OPEN_PULL_FAIL = 0;
    /**
     * 拉流 - 视频通道
     */
    public static final int STATUS_PULL_Video = 1;
    /**
     * 拉流 - 音频通道
     */
    public static final int STATUS_PULL_Audio = 0;
    /**
     * 拉流 - 连接断开
     */
    public static final int STATUS_PULL_DISCONNECT = 2;
    /**
     * 拉流 - 连接打开
     */
    public static final int STATUS_PULL_OPEN = 3;
    /**
     * 拉流 - 连接关闭
     */
    public static final int STATUS_PULL_CLOSE = 4;
    /**
     * 推流 - 连接断开
     */
    public static final int STATUS_PUSH_DISCONNECT = 1;
    /**
     * 推流 - 连接打开
     */
    public static final int STATUS_PUSH_OPEN = 2;
    /**
     * 推流 - 连接关闭
     */
    public static final int STATUS_PUSH_CLOSE = 3;
    /**
     * Static, so one callback serves every instance for both push and pull; the last
     * setStreamCallback call wins.
     */
    private static StreamCallback streamCallback ;

    /**
     * 推流回调
     * @param status 1 已断开，2 已连接，3 连接关闭
     * @param userdata 上层指针
     */
    public void CvAvMgrPushCallBackJava(int status,long userdata){
        // Native push events that arrive before a callback is set, or after it is set to null, are
        // dropped.
        StreamCallback callback = streamCallback;
        if(callback != null){
            // The status is passed on unchanged; compare it with the STATUS_PUSH_* constants.
            callback.onPush(status,userdata);
        }

    }

    /**
     * 拉流回调
     * @param status OPEN_SUCCESS 拉流打开成功  OPEN_PULL_FAIL 拉流打开失败
     * @param data 数据
     * @param length 长度
     * @param time 时间
     *@param userdata 上层指针
     */
    public void CvAvMgrPullCallBackJava(int status, byte[] data, int length, long time,long userdata) {
        // Pull data that arrives while no callback is set is discarded, not buffered for later
        // delivery.
        StreamCallback callback = streamCallback;
        if(callback!=null){
            callback.onPullData(status, data, length, time, userdata);
        }
    }

    /**
     * Replaces the callback for push and pull alike. Pass null to stop forwarding native events.
     */
    public static void setStreamCallback(StreamCallback streamCallback){
        CvImSdk.streamCallback = streamCallback;
    }


    public static native void CvAvMgrPushStart();

    /**
     * 推流 初始化
     * @param userdata 上层对象地址
     * @param rtmp_url rtmp_url 推流地址
     * @param width 宽
     * @param height 高
     * @param fps  视频帧率
     * @param kbps 视频码率
     * @param sampleRate 音频采样
     * @param channelCnt 音频通道
     */
    public static native int CvAvMgrPushInit(long userdata,String rtmp_url,int width,int height,int fps,int kbps,int sampleRate,int channelCnt);

    public static native  void  CvAvMgrPushStop();

    public static native void CvAvMgrPushRelease();

    /**
     * H264 送到 jni
     * @param data 数据
     * @param len 长度
     * @param type 帧类型
     */
    public static native int CvAvMgrPushInputH264(byte[] data, int len, int type);

    /**
     * PCM送到JNI
     * @param data 数据
     */
    public static native int CvAvMgrPushInputPCM(byte[] data, int bytes, int size);

    public static native int CvAvMgrPushInputAAC(byte[] data, int bytes, int size);

    public static native void CvAvMgrPushSetAudioOnly(boolean flag);

    public static native void CvAvMgrPushSetVideoOnly(boolean flag);

    /**
     * 拉流 初始化
     */
    public static native long CvAvMgrPullInit();

    /**
     * 拉流开始
     * @param rtmp_url 拉流地址
     */
    public static native long CvAvMgrPullStart(String rtmp_url);
    public static native void CvAvMgrPullRelease();
    public static native int  CvAvMgrPullStop(long handle);

}
