/*
 * Process-wide id source that forwards to one static LongIdGenerator, so every caller shares a
 * single 1, 2, 3 sequence.
 */
package com.quadatra.voicelive.sdk.util;

public final class UniqueIdProvider {

	private static LongIdGenerator generatorA = new LongIdGenerator();
	@SuppressWarnings("unused")
	private static LongIdGenerator generatorB = new LongIdGenerator();

	/**
	 * build an UniqueId
	 */
	public static final long nextId() {
		return generatorA.nextId();
	}
}
