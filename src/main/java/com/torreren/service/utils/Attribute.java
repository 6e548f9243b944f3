package com.torreren.service.utils;

/**
 * This interface represents an attribute in a Service Configuration.
 */
public interface Attribute {

	/**
	 * Type codes run from 1 to 9.
	 */
	final int INTEGER = 1;
	final int BOOLEAN = 2;
	final int DATE = 3;
	final int STRING = 4;
	final int TABLEROW = 5;
	final int NUMBER = 6;
	final int VARCHAR2 = 7;
	final int TABLE = 8;
	final int TIME = 9;

	/**
	 * Dirty-bit codes reuse small ints that overlap the type codes, e.g. 1 is both INTEGER and
	 * MODIFIED, so getType and getDirtyBit results must not be compared with each other.
	 */
	final int NOT_DIRTY = 0;
	final int MODIFIED = 1;
	final int DELETED = 2;
	final int INSERTED = 3;

	/**
	 * Returns the name of attribute.
	 */
	String getName();

	/**
	 * Sets the name of the attribute.
	 */
	void setName(String name);

	/**
	 * Returns the type of the attribute.
	 */
	int getType();

	/**
	 * Returns the dirty bit of attribute.
	 */
	int getDirtyBit();

	/**
	 * Returns the value of the attribute as a string.
	 */
	String getValueAsString();

	/**
	 * Returns the old value of the attribute as a string.
	 */
	String getOldValueAsString();
}
