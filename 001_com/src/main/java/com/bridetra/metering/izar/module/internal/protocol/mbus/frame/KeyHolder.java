package com.bridetra.metering.izar.module.internal.protocol.mbus.frame;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;

/**
 * A POJO holding several 4-byte blocks together with counts, a label and the raw message.
 */
@SuppressWarnings({ "FieldNotUsedInToString", "ConstantUsedForNormalField", "NonConstantFieldWithUpperCaseName" })
public final class KeyHolder {

	// Blocks are only ever stored as private copies, so a caller that changes its own block never
	// changes the block held here.
	private KeyBlock firstBlock = null;
	private int firstCount  = 0;

	private KeyBlock secondBlock = null;
	private int secondCount  = 0;

	private String label = null;

	// This field has no initializer, but as an object field it still starts as null, like the
	// other blocks.
	private KeyBlock thirdBlock;

	/** The raw message. */
	private RawMessage message;

	/**
	 * Constructor.
	 */
	public KeyHolder() {

		super();
	}

	/**
	 * Constructor.
	 *
	 * @param template
	 *            a parameter.
	 */
	private KeyHolder(final KeyHolder template) {

		super();

		if (template != null) {

			// Each non-null block is deep-copied, so the copy and the template never share a byte
			// array. The label is an immutable String, and the message is not carried over.
			this.firstBlock  = (template.firstBlock  == null) ? null : new KeyBlock(template.firstBlock);
			this.firstCount  = template.firstCount;
			this.secondBlock = (template.secondBlock == null) ? null : new KeyBlock(template.secondBlock);
			this.secondCount = template.secondCount;
			this.label       = template.label;
			this.thirdBlock  = (template.thirdBlock  == null) ? null : new KeyBlock(template.thirdBlock);
		}
	}

	/**
	 * Sets a copy of the first block.
	 *
	 * @param block
	 *            the first block to set.
	 */
	public final void setFirstBlock(final KeyBlock block) {

		// This always stores a new KeyBlock, so the caller's instance is never kept. The same rule
		// applies to the other block setters.
		this.firstBlock = new KeyBlock(block);
	}

	/**
	 * Sets the firstCount.
	 *
	 * @param firstCount
	 *            the firstCount to set.
	 */
	public final void setFirstCount(final int firstCount) {

		this.firstCount = firstCount;
	}

	/**
	 * Sets a copy of the second block.
	 *
	 * @param block
	 *            the second block to set.
	 */
	public final void setSecondBlock(final KeyBlock block) {

		this.secondBlock = new KeyBlock(block);
	}

	/**
	 * Sets the secondCount.
	 *
	 * @param secondCount
	 *            the secondCount to set.
	 */
	public final void setSecondCount(final int secondCount) {

		this.secondCount = secondCount;
	}

	/**
	 * Sets the label.
	 *
	 * @param label
	 *            the label to set.
	 */
	public final void setLabel(final String label) {

		this.label = label;
	}

	/**
	 * Sets a copy of the third block.
	 *
	 * @param block
	 *            the thirdBlock to set.
	 */
	public final void setThirdBlock(final KeyBlock block) {

		this.thirdBlock = new KeyBlock(block);
	}

	/**
	 * Sets the raw message.
	 *
	 * @param message
	 *            the raw message to set.
	 */
	public final void setMessage(final RawMessage message) {

		this.message = message;
	}

	/**
	 * @return the firstBlock
	 */
	private KeyBlock getFirstBlock() {

		return this.firstBlock;
	}

	/**
	 * @return the firstCount
	 */
	private int getFirstCount() {

		return this.firstCount;
	}

	/**
	 * @return the secondBlock
	 */
	private KeyBlock getSecondBlock() {

		return this.secondBlock;
	}

	/**
	 * @return the secondCount
	 */
	private int getSecondCount() {

		return this.secondCount;
	}

	/**
	 * @return the label
	 */
	private String getLabel() {

		return this.label;
	}

	/**
	 * @return the thirdBlock
	 */
	private KeyBlock getThirdBlock() {

		return this.thirdBlock;
	}

	/**
	 * @return the message
	 */
	private RawMessage getMessage() {

		return this.message;
	}
}
