/*
 * Holds the push settings (stream type, audio encode format code and send sample rate) and exposes
 * only getters. Instances are built by chaining setters on the Builder returned by create() and
 * finishing with builder(). builder() copies the three primitive values, so changing the builder
 * afterwards leaves an already built VoiceParam untouched.
 */
package com.quadatra.voicelive.sdk.model;

public class VoiceParam {
    public static  final byte AUDIO_FORMAT_OPUS = 0;
    public static  final byte AUDIO_FORMAT_AMR = 1;
    public static  final byte AUDIO_FORMAT_AAC = 2;
    public static  final int SAMPLE_SIZE_IN_HZ_16000 = 16000;
    public static  final int SAMPLE_SIZE_IN_HZ_48000 = 48000;

    //推流方式
    private int streamType = 0;
    //音频编码格式， 0:OPUS;1:AMR;2:AAC
    private byte audioEncodeFormat = AUDIO_FORMAT_AAC;
    //推流使用的采样率
    private volatile int sendSampleSizeInHz = SAMPLE_SIZE_IN_HZ_16000;

    private VoiceParam(){}

    /**
     * Copies each builder field. Unset builder fields carry the same defaults as this class:
     * stream type 0, AAC and 16000 Hz.
     */
    public VoiceParam(Builder builder){
        streamType = builder.streamType;
        audioEncodeFormat = builder.audioEncodeFormat;
        sendSampleSizeInHz = builder.sendSampleSizeInHz;
    }

    public int getStreamType() {
        return streamType;
    }

    public byte getAudioEncodeFormat() {
        return audioEncodeFormat;
    }

    public int getSendSampleSizeInHz() {
        return sendSampleSizeInHz;
    }

    public static Builder create(){
        return new Builder();
    }

     public static class Builder {
        //推流方式
        private int streamType = 0;
        //音频编码格式， 0:OPUS;1:AMR;2:AAC
        private byte audioEncodeFormat = AUDIO_FORMAT_AAC;
        //推流使用的采样率
        private volatile int sendSampleSizeInHz = SAMPLE_SIZE_IN_HZ_16000;

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setAudioEncodeFormat(byte audioEncodeFormat) {
            this.audioEncodeFormat = audioEncodeFormat;
            return this;
        }

        public Builder setSendSampleSizeInHz(int sendSampleSizeInHz) {
            this.sendSampleSizeInHz = sendSampleSizeInHz;
            return this;
        }

        /**
         * Each call creates a new VoiceParam, so one builder can produce several instances.
         */
        public VoiceParam builder(){
            return new VoiceParam(this);
        }
    }
}
