/*
 * Serializable holder of the connection and locale facts a Report carries: access type and
 * subtype, operator name, country, language, hour offset from UTC and user info. DeviceUtils
 * provides matching values through getAccessInfo, getOperator, getLocale and getTimezone.
 */
package u.aly;

import java.io.Serializable;

public class NetworkInfo implements Serializable {
	AccessType accessType;
	String accessSubtype;
	String operator;
	String country;
	String language;
	int timezone;
	UserInfo userInfo;

	public void setAccessType(AccessType accessType) {
		this.accessType = accessType;
	}

	public void setAccessSubtype(String accessSubtype) {
		this.accessSubtype = accessSubtype;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
