/*
 * Mutable holder for one selector's field name, value and wrapper, with no checks; SelectorSet
 * stores these keyed by field name.
 */
package com.norbera.common;

public class SelectorVal {

	private static final String TAG = "SelectorVal";
	private String field;
	private String value;
	private String wrapper;

	public void SetName(String field2) {
		this.field = field2;
	}

	public void SetValue(String value2) {
		this.value = value2;
	}

	/**
	 * SelectorSet.Set only calls this for a non-empty wrapper, so the stored wrapper survives
	 * value updates.
	 */
	public void SetWrapper(String wrapper2) {
		this.wrapper = wrapper2;
	}

	public String GetName() {
		return field;
	}

	public String GetValue() {
		return value;
	}

	public String GetWrapper() {

		return wrapper;
	}
}
