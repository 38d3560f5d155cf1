/*
 * Holds an int as two copies, each stored as a random key plus the value; every read subtracts the
 * keys and throws if the copies disagree. All access uses one lock, and because Java monitors are
 * reentrant, add and decrement can call getValue and setValue while holding it.
 */
package com.zalnevan.engine;

import java.util.Random;

public final class SecureCounter {

	private long valueA, keyA;
	private long valueB, keyB;
	private final Object lock = new Object();
	private final Random random = new Random();

	public SecureCounter() {
		setValue(0);
	}

	/**
	 * Reads first, so a mismatched pair throws before being overwritten; fresh keys are drawn on
	 * every write.
	 */
	public final void setValue(int startValue) {
		synchronized (lock) {
			getValue();
			keyA = random.nextInt();
			valueA = keyA + startValue;

			keyB = random.nextInt();
			valueB = keyB + startValue;
		}
	}

	public final int getValue() {
		int a;
		int b;
		synchronized (lock) {
			a = (int) (valueA - keyA);
			b = (int) (valueB - keyB);
			if (a != b) {
				throw new RuntimeException("Error 101: " + a + "," + b);
			}
		}
		return a;
	}

	public final void add(int amount) {
		synchronized (lock) {
			setValue(getValue() + amount);
		}
	}

	public final void decrement() {
		synchronized (lock) {
			setValue(getValue() - 1);
		}
	}

	@Override
	public final String toString() {
		return String.valueOf(getValue());
	}
}
