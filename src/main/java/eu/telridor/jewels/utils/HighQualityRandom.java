/*
 * Overrides only next(bits), so every Random method draws from this one 64-bit state.
 */
package eu.telridor.jewels.utils;

import java.util.Random;

/**
 * Random numbers from a xorshift generator with a multiplied output, which has a longer period and
 * better spread than java.util.Random's linear congruential one.
 */
public class HighQualityRandom extends Random {

	/**
	 * Or-ing in 1 makes the seed odd and never zero, since shifts and xors of a zero state would
	 * give zero forever.
	 */
	private long state = System.nanoTime() | 1L;

	@Override
	protected synchronized int next(int bits) {
		state ^= state >>> 12;
		state ^= state << 25;
		state ^= state >>> 27;
		// The top bits of the product are kept, because next(bits) must return that many random
		// bits in the low end of the int.
		return (int) ((state * 2685821657736338717L) >>> (64 - bits));
	}
}
