/*
 * Serializable holder of a user's age, gender, id and source, each set by its own setter and read
 * through package access.
 */
package u.aly;

import com.umeng.analytics.Gender;

import java.io.Serializable;

public class UserInfo implements Serializable {
	int age;
	Gender gender;
	String id;
	String source;

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
