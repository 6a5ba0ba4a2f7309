package u.aly;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.PrefsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the start stamps of timed events as a stack per key. While debugMode is set, each push and
 * pop also syncs that key with SharedPreferences.
 */
public class EventCache
{
    private final String prefsName = decode(0, 20, 1216);
    private Map<String, ArrayList<EventStamp>> cache = null;
    private SharedPreferences prefs = null;
    private boolean debugMode = false;
    private static short[] encodedChars = {1205, 1197, 1189, 1198, 1191, 1183, 1189, 1206, 1189, 1198, 1204, 1183, 1203, 1198, 1185, 1200, 1203, 1192, 1199, 1204};

    public EventCache(Context paramContext)
    {
        this.cache = new HashMap();
        this.prefs = PrefsProvider.openPrefs(paramContext, this.prefsName);
    }

    public void setDebugMode(boolean paramBoolean)
    {
        this.debugMode = paramBoolean;
    }

    public int getCount(String paramString)
    {
        if (this.cache.containsKey(paramString))
            return ((ArrayList)this.cache.get(paramString)).size();
        return 0;
    }

    public void push(String paramString, EventStamp stamp)
    {
        // load() reads prefs only for keys not yet in memory, so the in-memory list wins.
        if (this.debugMode)
            load(paramString);
        if (this.cache.containsKey(paramString))
            ((ArrayList)this.cache.get(paramString)).add(stamp);
        else
        {
            ArrayList localArrayList = new ArrayList();
            localArrayList.add(stamp);
            this.cache.put(paramString, localArrayList);
        }
        if (this.debugMode)
            persist(paramString);
    }

    public EventStamp pop(String paramString)
    {
        EventStamp stamp = null;
        if (this.debugMode)
            load(paramString);
        if (this.cache.containsKey(paramString))
        {
            ArrayList localArrayList = (ArrayList)this.cache.get(paramString);
            if (localArrayList.size() > 0)
                stamp = (EventStamp)localArrayList.remove(-1 + localArrayList.size());
        }
        if (this.debugMode)
            persist(paramString);
        return stamp;
    }

    private void persist(String paramString)
    {
        String localString = null;
        if (this.cache.containsKey(paramString))
        {
            ArrayList localArrayList = (ArrayList)this.cache.get(paramString);
            // Only the newest four stamps survive. With six stamps, the two oldest are removed
            // from the in-memory list too.
            while (localArrayList.size() > 4)
                localArrayList.remove(0);
            localString = SerialUtil.serialize(localArrayList);
        }
        // A key with no list writes null, which SharedPreferences treats as a removal. commit()
        // writes synchronously.
        this.prefs.edit().putString(paramString, localString).commit();
    }

    private boolean load(String paramString)
    {
        if (this.cache.containsKey(paramString))
            return true;
        String str = this.prefs.getString(paramString, null);
        if (str != null)
        {
            ArrayList localArrayList = (ArrayList)SerialUtil.deserialize(str);
            if (localArrayList != null)
            {
                this.cache.put(paramString, localArrayList);
                return true;
            }
        }
        return false;
    }

    private static String decode(int start, int end, int key)
    {
        char[] arrayOfChar = new char[end - start];
        for (int i = 0; i < end - start; i++)
            arrayOfChar[i] = (char)(encodedChars[(start + i)] ^ key);
        return new String(arrayOfChar);
    }
}
