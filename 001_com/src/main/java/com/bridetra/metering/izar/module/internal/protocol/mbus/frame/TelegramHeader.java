package com.bridetra.metering.izar.module.internal.protocol.mbus.frame;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;

@SuppressWarnings({ "HardcodedFileSeparator", "ConstantUsedForNormalField", "NonConstantFieldWithUpperCaseName" })
public final class TelegramHeader {

	/** Length constant. */
	private static int firstLength = 40;

	/** Length constant. */
	private static int secondLength = 30;

	/** Length constant. */
	private static int thirdLength = 20;

	/** The name. */
	private String name = null;

	/** The address. */
	private String address = null;

	/** The key. */
	private String key = null;

	/** The raw message. */
	private RawMessage message = null;

	/**
	 * Constructor.
	 */
	public TelegramHeader() {

		super();
	}

	/**
	 * Constructor.
	 *
	 * @param template
	 *            a parameter.
	 */
	private TelegramHeader(final TelegramHeader template) {

		super();

		// A null template leaves every field null. Otherwise only name, address and key are
		// copied, so the message stays null in the copy.
		if (template != null) {

			this.name    = template.name;
			this.address = template.address;
			this.key     = template.key;
		}
	}

	/**
	 * Setters.
	 *
	 * @param name
	 *            a parameter.
	 */
	public final void setName(final String name) {

		this.name = name;
	}

	/**
	 * Setters.
	 *
	 * @param address
	 *            a parameter.
	 */
	public final void setAddress(final String address) {

		this.address = address;
	}

	/**
	 * Setters.
	 *
	 * @param key
	 *            a parameter.
	 */
	public final void setKey(final String key) {

		this.key = key;
	}

	/**
	 * @param message
	 *            a parameter.
	 */
	public final void setMessage(final RawMessage message) {

		this.message = message;
	}

	/**
	 * @return the name
	 */
	private String getName() {

		return this.name;
	}

	/**
	 * @return the address
	 */
	private String getAddress() {

		return this.address;
	}

	/**
	 * @return the key
	 */
	private String getKey() {

		return this.key;
	}

	/**
	 * @return the message
	 */
	private RawMessage getMessage() {

		return this.message;
	}
}
