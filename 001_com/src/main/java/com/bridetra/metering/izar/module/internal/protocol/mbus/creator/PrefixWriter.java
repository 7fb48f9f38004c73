package com.bridetra.metering.izar.module.internal.protocol.mbus.creator;

/**
 * The helper that is capable of prefixing the payload if needed.
 */
@SuppressWarnings("NonExceptionNameEndsWithException")
public final class PrefixWriter {

	private boolean prefixEnabled = false;

	/**
	 * Reset.
	 *
	 * @param prefixEnabled
	 *            a parameter.
	 *
	 * @return self.
	 */
	public PrefixWriter reset(final boolean prefixEnabled) {

		this.prefixEnabled = prefixEnabled;

		return this;
	}

	public final byte[] addPrefix(final byte[] payload, final MbusTelegramHeaderBuilder headerBuilder) {

		final byte[] result;

		// The prefix is added when enabled or when the header builder reports mode 7. A null
		// headerBuilder only skips the mode check.
		if (prefixEnabled || ((headerBuilder != null) && (headerBuilder.getEncryptionMode() == 0x07))) {

			// Signal prefixed MBUS payload
			final byte[] prefix = {
					Integer.valueOf(0x8c).byteValue(),
					Integer.valueOf(0x84).byteValue(),
					Integer.valueOf(0x26).byteValue()
			};

			// Prepend the prefix
			result = new byte[payload.length + prefix.length];

			// The result is the three prefix bytes followed by the payload. Otherwise the same
			// payload array is returned.
			System.arraycopy(prefix, 0, result, 0, prefix.length);
			System.arraycopy(payload, 0, result, prefix.length, payload.length);
		}
		else {

			result = payload;
		}

		return result;
	}
}
