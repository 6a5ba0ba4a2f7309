/*
 * Holds one StoreInfo that starts as a string copy of the saved preferences, merges in the config
 * of a server reply through update, and writes every entry back as a string on save.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import u.aly.StoreInfo;

/**
 * The config that the report server's replies give; every report carries it back.
 */
public class SettingsStore {
	private final SharedPreferences prefs;
	private final StoreInfo storeInfo = new StoreInfo();

	public SettingsStore(Context context) {
		prefs = PrefsProvider.openPrefs(context, "analytics_settings");
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
			storeInfo.put(entry.getKey(), String.valueOf(entry.getValue()));
	}

	public void update(StoreInfo config) {
		// A reply without a config leaves the held values unchanged.
		if (config != null)
			storeInfo.putAll(config);
	}

	public void save() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> entry : storeInfo.entrySet())
			editor.putString(entry.getKey(), entry.getValue());
		editor.commit();
	}

	public StoreInfo getStoreInfo() {
		return storeInfo;
	}
}
