/*
 * User gender; transGender turns null into UNKNOWN, so a value is always set.
 */
package com.umeng.analytics;

public enum Gender {
	MALE, FEMALE, UNKNOWN;

	public static Gender transGender(Gender gender) {
		return gender == null ? UNKNOWN : gender;
	}
}
