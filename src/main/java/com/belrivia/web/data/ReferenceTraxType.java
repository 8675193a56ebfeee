/*
 * Int annotation for parameters that hold one of fifteen type codes, 1 through 15; SOURCE
 * retention drops it at compile time, so nothing is checked at run time.
 */
package com.belrivia.web.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Trax object types used by the Trax API.
 */
@Retention(RetentionPolicy.SOURCE)
@SuppressWarnings("unused")
public @interface ReferenceTraxType
{
	/**
	 * Companion repeats the same fifteen values as static fields, reachable as
	 * ReferenceTraxType.Companion.PLAN and through this instance.
	 */
	Companion Companion = new Companion();

	@SuppressWarnings("WeakerAccess")
	final class Companion
	{
		public static final int ORGANIZATION = 1;
		public static final int SERVER1 = 2;

		public static final int RESOURCE = 3;
		public static final int RESPONDER = 4;
		public static final int PATIENT = 5;
		public static final int EQUIPMENT = 6;

		public static final int FACILITY = 7;
		public static final int QUALIFICATION = 8;
		public static final int SERVER2 = 9;
		public static final int COMPANY = 10;

		public static final int VEHICLE = 11;
		public static final int ASSIGNMENT = 12;
		public static final int EVACUEE = 13;
		public static final int CARD = 14;

		public static final int PLAN = 15;

		private Companion() {}
	}

	/**
	 * Interface fields are implicitly public, static and final and hold the same numbers as the
	 * Companion copies.
	 */
	int ORGANIZATION = 1;
	int SERVER1 = 2;

	int RESOURCE = 3;
	int RESPONDER = 4;
	int PATIENT = 5;
	int EQUIPMENT = 6;

	int FACILITY = 7;
	int QUALIFICATION = 8;
	int SERVER2 = 9;
	int COMPANY = 10;

	int VEHICLE = 11;
	int ASSIGNMENT = 12;
	int EVACUEE = 13;
	int CARD = 14;

	int PLAN = 15;
}
