/*
 * Posts a registration body over HTTP and decodes the byte response into a TlvSignal. The URL is
 * built from the given ip, the configured port and the "/index" path. The response is split into a
 * fixed-length TlvAccessHeader and a body, both decoded with the shared QuadaTraLive.sTlvStore.
 * The signal is handed to the callback carrying a fresh copy of the header. Transport failures,
 * non-success responses and exceptions thrown while decoding all end in onError.
 */
package com.quadatra.voicelive.sdk.business;

import com.quadatra.voicelive.sdk.QuadaTraLive;
import com.quadatra.voicelive.sdk.config.ConfigManager;
import com.quadatra.voicelive.sdk.http.OkHttpClientImpl;
import com.quadatra.voicelive.sdk.http.ResolveCallback;
import com.quadatra.voicelive.sdk.tlv.TlvAccessHeader;
import com.quadatra.voicelive.sdk.tlv.TlvCodecUtil;
import com.quadatra.voicelive.sdk.tlv.TlvSignal;
import com.quadatra.voicelive.sdk.util.LogUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class RegisterImpl {

	private OkHttpClientImpl okHttpClient;

	public RegisterImpl() {
		okHttpClient = new OkHttpClientImpl();
	}

	public void register(String ip, final byte[] body, final ResolveCallback callback) {
		LogUtil.d("httpPostBody ip :" + ip);
		String url = ip + ":" + ConfigManager.getInstance().getPort() + "/index";
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}
		LogUtil.d("httpPostBody url : " + url);
		okHttpClient.enqueueByte(url, body, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onError(e);
				}
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// OkHttp treats only status codes 200 to 299 as successful.
				if (response.isSuccessful()) {
					try {
						byte[] buffer = response.body().bytes();

						// 解析数据
						TlvAccessHeader hd = null;
						// The first 10 bytes are the header and the rest the body, so a 42-byte
						// response splits into 10 and 32. Fewer than 10 bytes makes the copy
						// throw, which the outer catch reports as an error.
						byte[] headerData = subBytes(buffer, 0, TlvAccessHeader.HEADER_LENGTH);
						try {
							hd = TlvCodecUtil.decodeHeader(
									TlvAccessHeader.class, headerData,
									QuadaTraLive.sTlvStore);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}

						// The module id is forced to 2 before the body is decoded, overriding
						// whatever the header carried, and the copy below keeps the 2.
						hd.setModuleId(2);
						byte[] bodyData = subBytes(buffer, TlvAccessHeader.HEADER_LENGTH, buffer.length - TlvAccessHeader.HEADER_LENGTH);

						// 解析消息
						TlvSignal sig = TlvCodecUtil.decodeTlvSignal(hd,
								bodyData, QuadaTraLive.sTlvStore);

						// decodeTlvSignal may return null, and the callback then receives null
						// through onResult rather than onError.
						if (sig != null) {
							// The header is copied field by field into a new object, so the signal
							// does not hold the instance that was used for decoding.
							TlvAccessHeader tlvAccessHeader = new TlvAccessHeader();
							tlvAccessHeader.setVersion(hd.getVersion());
							tlvAccessHeader.setModuleId(hd.getModuleId());
							tlvAccessHeader.setMsgCode(hd.getMsgCode());
							tlvAccessHeader.setEncrypted(hd.getEncrypted());
							tlvAccessHeader.setMsgId(hd.getMsgId());
							tlvAccessHeader.setLength(hd.getLength());
							sig.setHeader(tlvAccessHeader);
						}
						if (callback != null) {
							callback.onResult(sig);
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("error  ---" + e);
						if (callback != null) {
							callback.onError(e);
						}
					}
				} else {
					if (callback != null) {

						// The response body is never read here, and any non-success status becomes
						// the same generic Exception.
						callback.onError(new Exception(
								"response is no success !"));
					}
				}
			}

		});
	}

	/**
	 * 截取byte数组 不改变原数组
	 * 
	 * @param b
	 *            原数组
	 * @param off
	 *            偏差值（索引）
	 * @param length
	 *            长度
	 * @return 截取后的数组
	 */
	static byte[] subBytes(byte[] b, int off, int length) {
		// A negative length throws NegativeArraySizeException, and off plus length past b.length
		// makes arraycopy throw IndexOutOfBoundsException.
		byte[] b1 = new byte[length];
		System.arraycopy(b, off, b1, 0, length);
		return b1;
	}

}
