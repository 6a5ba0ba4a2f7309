/*
 * Keeps a stack of start stamps for timed events under each key, so that each end call takes the
 * most recent begin for that key. Push and pop work on an in-memory HashMap. In persistent mode,
 * each first loads the key's list from SharedPreferences if it is not yet in memory, and
 * afterwards writes that list back. Writing back also trims the list to its newest four stamps.
 */
package u.aly;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.PrefsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the start stamps of timed events as a stack per key. While persistent, each push and
 * pop also syncs that key with SharedPreferences.
 */
public class EventCache
{
    /**
     * This instance field is built from the static table, which is already set when the class
     * loads, before any instance exists.
     */
    private final String prefsName = decode(0, 20, 1216);
    /**
     * Each list acts as a stack, with its last element on top.
     */
    private Map<String, ArrayList<EventStamp>> cache = null;
    private SharedPreferences prefs = null;
    /**
     * Starts off, so only memory is used until setPersistent(true) is called.
     */
    private boolean persistent = false;
    private static short[] encodedChars = {1205, 1197, 1189, 1198, 1191, 1183, 1189, 1206, 1189, 1198, 1204, 1183, 1203, 1198, 1185, 1200, 1203, 1192, 1199, 1204};

    public EventCache(Context context)
    {
        this.cache = new HashMap<String, ArrayList<EventStamp>>();
        this.prefs = PrefsProvider.openPrefs(context, this.prefsName);
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    public int getCount(String key)
    {
        // Reads memory only, so in persistent mode a stored key that was never pushed or popped
        // reports 0.
        if (this.cache.containsKey(key))
            return this.cache.get(key).size();
        return 0;
    }

    public void push(String key, EventStamp stamp)
    {
        // Loads before adding, so stored stamps are not replaced by a new one-element list.
        if (this.persistent)
            load(key);
        if (this.cache.containsKey(key))
            this.cache.get(key).add(stamp);
        else
        {
            ArrayList<EventStamp> stamps = new ArrayList<EventStamp>();
            stamps.add(stamp);
            this.cache.put(key, stamps);
        }
        if (this.persistent)
            persist(key);
    }

    public EventStamp pop(String key)
    {
        EventStamp stamp = null;
        if (this.persistent)
            load(key);
        if (this.cache.containsKey(key))
        {
            ArrayList<EventStamp> stamps = this.cache.get(key);
            // An unknown key or an empty list gives null, which callers take to mean there was no
            // begin.
            if (stamps.size() > 0)
                stamp = stamps.remove(stamps.size() - 1);
        }
        // Writes back even when nothing was popped. For an unknown key it stores null, which
        // SharedPreferences treats as removing the key.
        if (this.persistent)
            persist(key);
        return stamp;
    }

    private void persist(String key)
    {
        String serialized = null;
        if (this.cache.containsKey(key))
        {
            ArrayList<EventStamp> stamps = this.cache.get(key);
            // Drops the oldest stamps from the front, in memory as well. For example, six stamps
            // lose their first two.
            while (stamps.size() > 4)
                stamps.remove(0);
            serialized = SerialUtil.serialize(stamps);
        }
        // commit writes synchronously before push or pop returns.
        this.prefs.edit().putString(key, serialized).commit();
    }

    private boolean load(String key)
    {
        // A key already in memory is never read from storage again by this instance.
        if (this.cache.containsKey(key))
            return true;
        String stored = this.prefs.getString(key, null);
        if (stored != null)
        {
            // If deserialization gives null, the key stays absent and the caller starts a new
            // list.
            ArrayList<EventStamp> stamps = (ArrayList<EventStamp>)SerialUtil.deserialize(stored);
            if (stamps != null)
            {
                this.cache.put(key, stamps);
                return true;
            }
        }
        return false;
    }

    private static String decode(int start, int end, int key)
    {
        // Builds a string of end-start chars by XOR-ing each table entry in [start, end) with key.
        char[] arrayOfChar = new char[end - start];
        for (int i = 0; i < end - start; i++)
            arrayOfChar[i] = (char)(encodedChars[(start + i)] ^ key);
        return new String(arrayOfChar);
    }
}
