/*
 * Packet whose payload is a byte array; it adds no members.
 */
package com.quadatra.voicelive.sdk.stream.buffer;

public final class AudioPacket extends Packet<byte[]> {

}
