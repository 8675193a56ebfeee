package com.belrivia.web.data;

/**
 * These are plain String codes, not an enum. The Operation annotation only marks where one is
 * expected.
 */
public final class OperationKt {
	/**
	 * Not a recognized operation.
	 */
	public static final String OPERATION_UNKNOWN = "";
	/**
	 * Equal to a supplied value.
	 */
	public static final String OPERATION_EQUAL_TO = "EQ";
	public static final String OPERATION_EXCLUDE = "EXCLUDE";
	/**
	 * Greater than a supplied value.
	 */
	public static final String OPERATION_GREATER_THAN = "GT";
	/**
	 * Greater than or equal to a supplied value.
	 */
	public static final String OPERATION_GREATER_THAN_OR_EQUAL_TO = "GTE";
	/**
	 * Equal to any of the supplied values.
	 */
	public static final String OPERATION_IN = "IN";
	public static final String OPERATION_INCLUSIVE = "INCLUSIVE";
	/**
	 * Less than a supplied value.
	 */
	public static final String OPERATION_LESS_THAN = "LT";
	/**
	 * Less than or equal to a supplied value.
	 */
	public static final String OPERATION_LESS_THAN_OR_EQUAL_TO = "LTE";
	/**
	 * Contains a supplied value.
	 */
	public static final String OPERATION_LIKE = "LIKE";
	/**
	 * Not the same as a supplied value.
	 */
	public static final String OPERATION_NOT_EQUAL_TO = "NEQ";
	/**
	 * Begins with a supplied value.
	 */
	public static final String OPERATION_STARTS_WITH = "STARTWITH";
}
