package com.bridetra.metering.izar.module.internal.protocol.mbus.frame;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;

/**
 * A mutable POJO.
 */
@SuppressWarnings({ "FieldNotUsedInToString", "ConstantUsedForNormalField",
		"NonConstantFieldWithUpperCaseName", "ReturnToCurrent",
		"BooleanMethodNameMustStartWithQuestion",
		"UnsecureRandomNumberGeneration",
		"MethodMayBeStatic" })
public final class TelegramFields {

	/**
	 * Length constant.
	 */
	private static int headerLength = 40;

	/**
	 * Length constant.
	 */
	private static int bodyLength = 40;

	/**
	 * Length constant.
	 */
	private static int trailerLength = 40;

	/**
	 * Length constant.
	 */
	private static int maxLength = 60;

	// Every field starts at 0 or null and nothing here checks values, so the getters return
	// whatever the setters last stored, null included.
	private int    status      = 0;
	private String label       = null;
	private String tag         = null;
	private String code        = null;
	private String description = null;

	private RawMessage message = null;

	/**
	 * Constructor.
	 */
	public TelegramFields() {

		super();
	}

	/**
	 * Constructor.
	 *
	 * @param template
	 *            a parameter.
	 */
	private TelegramFields(final TelegramFields template) {

		super();

		// A null template leaves every field at its default, which matches the state the public
		// constructor gives.
		if (template != null) {

			// Only status, label, tag, code and description are copied, and the copy starts with a
			// null message. Strings are immutable, so sharing these references cannot let one
			// object change the other's text.
			this.status      = template.status;
			this.label       = template.label;
			this.tag         = template.tag;
			this.code        = template.code;
			this.description = template.description;
		}
	}

	/**
	 * Setters.
	 *
	 * @param status
	 *            a parameter.
	 */
	public final void setStatus(final int status) {

		this.status = status;
	}

	/**
	 * Setters.
	 *
	 * @param label
	 *            a parameter.
	 */
	public final void setLabel(final String label) {

		this.label = label;
	}

	/**
	 * Setters.
	 *
	 * @param tag
	 *            a parameter.
	 */
	public final void setTag(final String tag) {

		this.tag = tag;
	}

	/**
	 * Setters.
	 *
	 * @param code
	 *            a parameter.
	 */
	public final void setCode(final String code) {

		this.code = code;
	}

	/**
	 * Setters.
	 *
	 * @param description
	 *            a parameter.
	 */
	public final void setDescription(final String description) {

		this.description = description;
	}

	/**
	 * @param message
	 *            a parameter.
	 */
	public final void setMessage(final RawMessage message) {

		this.message = message;
	}

	/**
	 * @return the status
	 */
	private int getStatus() {

		return this.status;
	}

	/**
	 * @return the label
	 */
	private String getLabel() {

		return this.label;
	}

	/**
	 * @return the tag
	 */
	private String getTag() {

		return this.tag;
	}

	/**
	 * @return the code
	 */
	private String getCode() {

		return this.code;
	}

	/**
	 * @return the description
	 */
	private String getDescription() {

		return this.description;
	}

	/**
	 * @return the message
	 */
	private RawMessage getMessage() {

		return this.message;
	}
}
