/*
 * Pairs an int tag with an untyped value; each accessor casts value to the class it expects, so a
 * mismatch throws ClassCastException.
 */
package com.brivanix.zapya.object;

public final class TaggedValue {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_LONG = 1;

	public int type;
	public Object value;

	public TaggedValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public TransferItem getItem() {
		return (TransferItem) this.value;
	}

	public Long getLongObject() {
		return (Long) this.value;
	}

	/**
	 * Only TYPE_LONG gives a number, the row id of the TransferItem held in value; any other tag
	 * returns -1.
	 */
	public long getLongValue() {
		switch (this.type) {
		case TYPE_LONG:
			return getItem().getRowId();
		}
		return -1;
	}
}
