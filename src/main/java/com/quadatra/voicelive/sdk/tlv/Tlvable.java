/*
 * Empty marker interface; implementing it only tags a type.
 */
package com.quadatra.voicelive.sdk.tlv;

public interface Tlvable {
}
