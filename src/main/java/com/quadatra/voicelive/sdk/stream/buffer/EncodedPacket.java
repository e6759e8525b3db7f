/*
 * Packet whose payload is a short array; it adds no members.
 */
package com.quadatra.voicelive.sdk.stream.buffer;

public final class EncodedPacket extends Packet<short[]> {

}
