/*
 * Two-way converter contract: encode turns a source value into its target form, and decode
 * reverses it, both guided by field metadata and the shared TlvStore.
 */
package com.quadatra.voicelive.sdk.tlv.transform;

import com.quadatra.voicelive.sdk.tlv.TlvFieldMeta;
import com.quadatra.voicelive.sdk.tlv.TlvStore;

/**
 * Tlv与值的相互转换器
 */
public interface Transformer<SRC, TARGET> {

	public TARGET encode(SRC source, TlvFieldMeta fieldMeta, TlvStore tlvStore) throws Exception;

	public SRC decode(TARGET target, TlvFieldMeta fieldMeta, TlvStore tlvStore) throws Exception;
}
