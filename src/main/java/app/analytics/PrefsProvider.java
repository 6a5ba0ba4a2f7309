/*
 * Opens private-mode SharedPreferences, either under a name the caller gives or under a fixed name
 * that decode rebuilds on each call from the encodedChars table.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsProvider {
	
	private PrefsProvider() {	
	}
	
	public static SharedPreferences openPrefs(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences openDefaultPrefs(Context context) {
		return context.getSharedPreferences(decode(0, 20, 6707), Context.MODE_PRIVATE);
	}
	/**
	 * Each stored name is a run of shorts read from a start offset and a length, and each run has
	 * its own key, so any offset passed to decode must match this table.
	 */
	private static short[] encodedChars = {
		6726,6750,6742,6749,6740,6764,6740,6742,6749,6742,6721,6738,6751,6764,6736,6748,6749,6741,6746,6740,
		1272,1248,1256,1251,1258,1234,1258,1256,1251,1256,1279,1260,1249,1234,1262,1250,1251,1259,1252,1258
	};
	/**
	 * Static fields initialize in the order they appear, so this field must stay below
	 * encodedChars; placed above it, decode would read a table that is still null.
	 */
	private static String secondaryPrefsName = decode(20, 20, 1165);
	
	/**
	 * XORs each short with the key and keeps the low 16 bits as a char; for example, 7 with key 5
	 * gives char 2. A start plus length past the end of the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String decode(int start, int len, int keyInt)	{
	    int key = keyInt;	    
	    char[] chars = new char[len];
	    for (int i = 0; i < len; i++)
	    	chars[i] = (char)(encodedChars[start + i] ^ key);
	    
	    return new String(chars);
	}
}
