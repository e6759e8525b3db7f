/*
 * Exposes a native audio library to Java: the static block loads it, the constructor creates and
 * configures one echo-cancel, noise, gain and voice-detection processor owned by this object, and
 * close or finalize frees it at most once. Each wrapper method forwards its arguments unchanged to
 * a native function and returns that function's result. Codec, resampler and jitter-buffer calls
 * return a long handle from a create or open call. That handle must go to the matching run calls
 * and then to the matching close call, because close() on this object never frees it.
 */
package com.cloud.audio;

/**
 * Wraps the quadatra native library. The constructor creates one APM instance; codec, resampler
 * and jitter methods work on separate handles that the caller creates and closes.
 */
public class Apm {
	private long objData;
	/**
	 * Set only after both native create and init have run, so close frees the processor only if
	 * construction finished; it stays false when the constructor throws.
	 */
	private boolean _init = false;
	/**
	 * Has no Java fields; in the shown code it is used only as the object handed to the
	 * jitter-buffer natives.
	 */
	public static final class Packet
	{
	}
	
	static{
		// Runs when the class loads, before any native method can be called; if the library cannot
		// be found, loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("quadatra");
	}

	/**
	 * 构造函数
	 * sampleRate 采样率
	 * aec_enable 是否开启aec消回声
	 * aecm_enable 是否开启aecm消回声
	 * vad_enable 是否开启vad检测
	 * agc_enable 是否开启agc自动增益
	 * ns_level 消噪等级[0,3], 0最低,3最高
	 * agc_level 自动增益等级[0,3], 0最低,3最高
	 * delay_level 对aec、aecm模块延迟补偿,单位ms
	 */
    public Apm(int sample_rate, int aec_enable, int aecm_enable, int vad_enable, int agc_enable, 
     int ns_level, int agc_level, int delay_level) throws Exception {
    	// Any result other than 1 aborts construction before InitApmInstance runs, so a failed
    	// object never reaches the initialized state.
    	if(1!=CreateApmInstance(sample_rate)){
    		throw new Exception("create apm failed!");
    	}
    	// The native init returns nothing, so configuration errors are not detected here.
    	InitApmInstance(aec_enable, aecm_enable, vad_enable, agc_enable, ns_level, agc_level, delay_level);
    	_init = true;
    }
    /**
     * Safe to call twice: the flag is cleared after the first free, so a later close or finalize
     * does nothing.
     */
    public void close(){
    	if(_init){
    		FreeApmInstance();
    		_init = false;
    	}
    }
	/**
	 * Per the native contract, level is expected in [0, 255] and the result is 1 on success or -1
	 * when unsupported.
	 */
	public int AGCSetAnalogLevel(int level){
		return agc_set_analog_level(level);
	}
	public int AGCAnalogLevel(){
		return agc_analog_level();
	}

	public int VADActiveVoice(){
		return vad_active_voice();
	}
	/**
	 * Feeds one PCM block to voice detection; VADActiveVoice can then be asked how much processed
	 * audio is readable.
	 */
	public int VADActiveVoiceRun(short[] pcm, int sampleHz){
		return vad_active_voice_run(pcm, sampleHz);
	}

    /**
     * aec_state and capture_level pass straight into the native capture processing; for echo
     * cancellation, the far-end frame goes through ProcessRenderData before the matching near-end
     * frame is processed here.
     */
    public int ProcessCaptureData(short[] near_end, int sampleHz, int aec_state, int capture_level){
    	return ProcessData(near_end, sampleHz, aec_state, capture_level);
    }
    public int ProcessRenderData(short[] far_end, int sampleHz){
    	return ProcessReverseData(far_end, sampleHz);
    }

	/**
	 * The returned encoder handle must go through OpusEncodeInit before OpusEncodeRun, and
	 * OpusEncodeClose must be called exactly once when done.
	 */
	public long OpusEncodeCreat(int sampleRate, int channel){
		return opus_encode_create(sampleRate, channel);
	}
	public void OpusEncodeInit(long enc, int bitRate){
		opus_encode_init(enc, bitRate);
	}
	/**
	 * inBuf and outBuf must be allocated by the caller, since the native encoder reads and writes
	 * the given arrays directly.
	 */
	public int OpusEncodeRun(long enc, short[] inBuf, byte[] outBuf){
		return opus_encode_run(enc, inBuf, outBuf);
	}
	public void OpusEncodeClose(long enc){
		opus_encode_close(enc);
	}
	public long OpusDecodeCreat(int sampleRate){
		return opus_decode_create(sampleRate);
	}
	public int OpusDecodeRun(long dec, byte[] inBuf, short[] outBuf){
		return opus_decode_run(dec, inBuf, outBuf);
	}
	public void OpusDecodeClose(long dec){
		opus_decode_close(dec);
	}

	/**
	 * super.finalize runs first, then close; because of the _init check, an object already closed
	 * explicitly is not freed again. Only the processor is freed here, not codec, resampler or
	 * jitter handles.
	 */
	@Override
	protected void finalize() throws Throwable {		
		super.finalize();
		close();
	}

    ///-----------------------------------------------------------------------------------------------------
    public native void bw_run(short[] in,short[] out, int len);
    //@function 创建apm设备
    //@parameter sampleRate 采样率
    //@return 1:成功
    private native int CreateApmInstance(int sampleRate);
    //@function 销毁apm
    //@parameter 无
    //@return 无
    private native void FreeApmInstance();
    //@function 初始化apm设备,打开部分功能
	//@parameter 
	//@return aec_enable 是否开启aec消回声
	//@return aecm_enable 是否开启aecm消回声
	//@return vad_enable 是否开启vad检测
	//@return agc_enable 是否开启agc自动增益
	//@return ns_level 消噪等级[0,3], 0最低,3最高
	//@return agc_level 自动增益等级[0,3], 0最低,3最高
	//@return delay_level 对aec、aecm模块延迟补偿,单位ms
    private native void InitApmInstance(int aec_enable, int aecm_enable, int vad_enable, int agc_enable, 
    		                            int ns_level, int agc_level, int delay_level);

    //@function 设置模拟增益
	//@parameter  level 模拟增益大小,范围[0, 255]
	//@return 1:成功 -1:失败且不支持
    private native int agc_set_analog_level(int level);
    //@function 获取模拟增益
	//@parameter 
	//@return [0, 255] -1失败 -2不支持
    private native int agc_analog_level();
    //@function 针对手机功耗,获取vad处理后频段音频数据
	//@parameter 无
	//@return [320, ...]可以处理的音频大小 
    private native int vad_active_voice(); 
    //@function 运行vad处理得到可用的音频,也可用vad_active_voice获取处理后的可读pcm长度
	//@parameter 使用未进行频移的pcm数据,即480*10=4800,这样处理能前后延迟10ms作为依据
	//@return 作为判定
    private native int vad_active_voice_run(short aData[], int sampleHz); 
	//@function 运行apm处理,声音采样数据 收到的远端数据应该先回调这个函数
	//@parameter 使用未进行频移的pcm数据,即stereo和双声道有效   
	//@return [0, 255] -1失败 -2不支持
    private native int ProcessData(short[] near_end, int sampleHz, int aec_state, int capture_level);
    //@function 运行apm处理,声音采样数据 收到的远端数据应该先回调这个函数
	//@parameter 使用未进行频移的pcm数据,即stereo和双声道有效   
	//@return [0, 255] -1失败 -2不支持
    private native int ProcessReverseData(short[] far_end, int sampleHz);

    native private long opus_encode_create(int sampleHz, int channels); // opus编码器创建
	native private void opus_encode_init(long encoder, int bitrate); //opus编码器设置
	native private int opus_encode_run(long encoder, short[] in_buff, byte[] out_buff); //opus编码
	native private void opus_encode_close(long encoder); 
	native private long opus_decode_create(int sampleHz); // opus解码器创建
	native private int opus_decode_run(long decoder, byte[] in_buff, short[] out_buff); //opus解码
	native private void opus_decode_close(long decoder); 
    //-----------------------------------------------------------------------------------------------------
    ///return 0封包数据还未填够 >0可取pcm长度 <0错误
    public long ResampleCreate(int in_rate, int out_rate){
    	// The handle fixes one in_rate-to-out_rate conversion; pass it to ResampleRun for each
    	// block and to ResampleClose once.
    	return audio_resampler_init(in_rate, out_rate);
    }
    public void ResampleClose(long handle){
    	audio_resampler_close(handle);
    }
    /**
     * in_len says how many samples of in to use, so in may be a larger reusable buffer; out must
     * have room for the converted samples.
     */
    public int ResampleRun(long handle, short[] in, int in_len, short[] out){
    	return audio_resampler_run(handle, in, in_len, out);
    }
    native public long audio_resampler_init(
			int inRate,
			int outRate
			);
    native public void audio_resampler_close(long handle);
    native public int audio_resampler_run(
    		long handle,
    		short[] inBuf,
			int inLen,
			short[] outBuf
			);
    public long AMREncodeCreate(int dtx_mode){
    	return AmrEncoder_open(dtx_mode);
    }
    /**
     * modeidx becomes the native encMode and imSelect becomes forceSpeech.
     */
    public int AMREncodeRun(long AMR_NB_Coder_Handle, short[] s8InBuf, byte[] s8OutBuf, int modeidx, int imSelect){
    	return AmrEncoder_pcm2amr(AMR_NB_Coder_Handle, s8InBuf, s8OutBuf, modeidx, imSelect);
    }
    public void AMREncodeClose(long AMR_NB_Coder_Handle){
    	AmrEncoder_close(AMR_NB_Coder_Handle);
    }
    public long AMRDecodeCreate(){
    	return AmrDecoder_open();
    }
    /**
     * The Java method returns nothing, so any counts from the native decoder come back only
     * through the int array.
     */
    public void AMRDecodeRun(long AMR_NB_Decoder_Handle, byte[] s8InAmrBuf, short[] s16OutPcmBuf, int[] consumeAndOutBuf){
    	AmrDecoder_amr2pcm(AMR_NB_Decoder_Handle, s8InAmrBuf, s16OutPcmBuf, consumeAndOutBuf);
    }
    public void AMRDecodeClose(long AMR_NB_Decoder_Handl){
    	AmrDecoder_close(AMR_NB_Decoder_Handl);
    }
    ///--------------------------------------------------------------------------------------------------
    //@function	创建jitter处理设备
	//@parameter 
	//@return 创建的jitter指针句柄
	public long JitterInit(int step_size){
		// Creates a jitter buffer with the given step size and returns its handle, which every
		// other Jitter method takes first.
		return audio_buffer_init(step_size);
	}
	//@parameter 要销毁的jitter指针
	public void JitterClose(long jitter){
		audio_buffer_destroy(jitter);
	}
	//@parameter jitter设备和要放入的音频包数据
	public void JitterPut(long jitter, Packet data){
		audio_buffer_put(jitter, data);
	}
	//@parameter jitter设备,输出的音频包数据,期待时长和jitter帧偏移指针
	//@return 
	//return 0 没错漏包，1填充（丢弃包），2丢弃，3插值（handle_late =0）
	//  pull: 0:4 填充丢弃 5丢弃 6插值
	public int JitterGet(long jitter, Packet packet, int desired_span, int[] start_offset){
		// start_offset is an array so the native code can write an offset back into its first
		// element.
		return audio_buffer_get(jitter, packet, desired_span, start_offset);
	}
	//@parameter jitter设备
	public int JitterGetPointerTimestamp(long jitter){
		return audio_buffer_get_pointer_timestamp(jitter);
	}
	//@parameter jitter设备
	public void JitterTick(long jitter){
		audio_buffer_tick(jitter);
	}
	//@parameter jitter的设备,配置操作,操作结果
	public int JitterCtl(long jitter, int request, int[] value){
		// value carries the request's input and receives its output in place.
		return audio_buffer_ctl(jitter, request, value);
	}
	//@parameter jitter的设备,配置操作,操作结果
	public int JitterUpdateDelay(long jitter, Packet packet, int[] start_offset){
		return audio_buffer_update_delay(jitter, packet, start_offset);
	}
	/**
	 * These natives are public, so callers may use them directly; the Jitter wrappers above add no
	 * checks.
	 */
	native public long audio_buffer_init(int step_size);
	native public void audio_buffer_destroy(long jitter);
	native public void audio_buffer_put(long jitter, Packet packet);
	native public int audio_buffer_get(long jitter, Packet packet, int desired_span, int[] start_offset);
	native public int audio_buffer_get_pointer_timestamp(long jitter);
	native public void audio_buffer_tick(long jitter);
	native public int audio_buffer_ctl(long jitter, int request, int[] value);
	native public int audio_buffer_update_delay(long jitter, Packet packet, int[] start_offset);
    ///--------------------------------------------------------------------------------------------------
    private native long AmrEncoder_open(int dtxMode);
    private native int AmrEncoder_pcm2amr(long amrEncoder, short s16InPcmBuf[], byte s8OutAmrBuf[], int encMode, int forceSpeech); //编码一帧
    private native void AmrEncoder_close(long amrEncoder);
	private native long AmrDecoder_open(); //创建解码器
	/**
	 * The AAC functions have no wrappers; callers pair each open with its run calls and a single
	 * close on the same handle.
	 */
	native public long AACEncoder_open(int Fs_Hz, int channels, int bitrate_bps, int[] param_out);
    native public int AACEncoder_run(long aac_enc_handle, short[] s16PcmData, int encode_time, byte[] s8PcmData, int param_in);
    native public void AACEncoder_close(long aac_enc_handle);
	native public long AACDecoder_open();
    native public int AACDecoder_run(long aac_dec_handle, byte[] s8AdtsData, int iAdtsDataTotalLen, int offset, short[] s16PcmData, int[] param_out);
    native public void AACDecoder_close(long aac_dec_handle);
	/**
	 * Private, so AMR decoding is reached only through AMRDecodeRun and AMRDecodeClose.
	 */
	private native void AmrDecoder_amr2pcm(long amrStream, byte s8InAmrBuf[], short s16OutPcmBuf[], int[] params); //解码一帧AMR数据
	private native void AmrDecoder_close(long amrStream);
}
