/*
 * Checks custom-event input and hands it to the shared EventDispatcher as a CustomEvent or
 * PropertyEvent. Timed events come in two halves. Begin pushes a stamp into EventCache under a key
 * built from the event key and label, and, for map events, the attributes. End pops the latest
 * stamp for that key, turns the elapsed milliseconds into a duration and records it through the
 * matching record method. Keys must be 1 to 128 bytes after trimming, and string values at most
 * 256 bytes.
 */
package u.aly;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

import app.analytics.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验自定义事件的参数，并交给EventDispatcher处理；计时事件的开始时间先缓存在EventCache中。
 *
 */
public class EventRecorder
{
    private Context appContext = null;
    private EventDispatcher reporter = null;
    private EventCache cache = null;
    private static short[] encodedChars = {539, 567, 566, 556, 573, 544, 556, 632, 561, 555, 632, 566, 557, 564, 564, 628, 632, 571, 569, 566, 639, 556, 632, 556, 554, 569, 571, 563, 632, 573, 558, 573, 566, 556, 315, 281, 276, 277, 282, 287, 277, 285, 311, 273, 275, 280, 258, 7418, 7369, 7386, 7377, 7371, 7327, 7382, 7387, 7327, 7382, 7372, 7327, 7386, 7378, 7375, 7371, 7366, 7327, 7376, 7373, 7327, 7371, 7376, 7376, 7327, 7379, 7376, 7377, 7384, 7327, 7382, 7377, 7327, 7371, 7373, 7390, 7388, 7380, 7382, 7377, 7384, 7327, 7418, 7369, 7386, 7377, 7371, 6034, 6064, 6077, 6076, 6067, 6070, 6076, 6068, 6046, 6072, 6074, 6065, 6059, 6054, 6058, 6075, 6123, 6050, 6072, 6123, 6053, 6078, 6055, 6055, 6123, 6052, 6073, 6123, 6062, 6054, 6075, 6079, 6066, 6123, 6050, 6053, 6123, 6052, 6053, 6030, 6077, 6062, 6053, 6079, 5491, 5457, 5468, 5469, 5458, 5463, 5469, 5461, 5503, 5465, 5467, 5456, 5450, 8376, 8331, 8344, 8339, 8329, 8413, 8337, 8348, 8351, 8344, 8337, 8413, 8338, 8335, 8413, 8331, 8348, 8337, 8328, 8344, 8413, 8340, 8334, 8413, 8344, 8336, 8333, 8329, 8324, 8413, 8338, 8335, 8413, 8329, 8338, 8338, 8413, 8337, 8338, 8339, 8346, 8413, 8340, 8339, 8413, 8329, 8335, 8348, 8350, 8342, 8340, 8339, 8346, 8413, 8376, 8331, 8344, 8339, 8329, 932, 902, 907, 906, 901, 896, 906, 898, 936, 910, 908, 903, 925, 162, 159, 132, 130, 151, 147, 142, 136, 137, 199, 136, 132, 132, 146, 149, 149, 130, 131, 199, 142, 137, 199, 170, 136, 133, 132, 139, 142, 132, 140, 201, 136, 137, 162, 145, 130, 137, 147, 207, 206, 201, 199, 4315, 4345, 4340, 4341, 4346, 4351, 4341, 4349, 4311, 4337, 4339, 4344, 4322, 1733, 1784, 1763, 1765, 1776, 1780, 1769, 1775, 1774, 1696, 1775, 1763, 1763, 1781, 1778, 1778, 1765, 1764, 1696, 1769, 1774, 1696, 1741, 1775, 1762, 1763, 1772, 1769, 1763, 1771, 1710, 1775, 1774, 1733, 1782, 1765, 1774, 1780, 1704, 1705, 1710, 1696};
    /**
     * Both limits count bytes of the trimmed string in the platform default charset, not
     * characters.
     */
    private final int maxKeyBytes = 128;
    private final int maxValueBytes = 256;

    public EventRecorder(Context context)
    {
        if (context == null){
        	// A null context is rejected at once, since every member below needs one.
        	throw new RuntimeException(decode(0, 34, 600));
        }
        this.appContext = context.getApplicationContext();
        this.cache = new EventCache(this.appContext);
        // The cache persists unless memory buffering is enabled. The flag is read only here, at
        // construction.
        this.cache.setPersistent(!AnalyticsConfig.ENABLE_MEMORY_BUFFER);
        this.reporter = EventDispatcher.getInstance(this.appContext);
    }

    public void recordMapEvent(String key, Map<String, Object> attributes, long duration)
    {
        try
        {
            if (!isValidKey(key)){
                return;
            }
            if (!isValidMap(attributes)){
                return;
            }
            // Map events always pass -1 as the count. Label events pass the caller's count
            // instead.
            this.reporter.dispatch(new CustomEvent(key, attributes, duration, -1));
        }
        catch (Exception e)
        {
            // Any failure while checking or dispatching is logged and swallowed.
            LogUtil.error(decode(265, 278, 4246), decode(278, 320, 1664), e);
        }
    }

    public void recordLabelEvent(String key, String category, long duration, int count)
    {
        // Unlike the map variant, this has no try/catch, so an exception from dispatch reaches the
        // caller.
        if ((!isValidKey(key)) || (!isValidValue(category)))
            return;
        Map<String, Object> attributes = new HashMap<String, Object>();
        // isValidValue lets null through, so it is stored as "" and the map never holds a null
        // value. For example, ("k", null) gives {k: ""}.
        if (category == null)
            category = "";
        attributes.put(key, category);
        this.reporter.dispatch(new CustomEvent(key, attributes, duration, count));
    }

    public void recordProperties(String key, Map<String, Object> headers)
    {
        try
        {
            // Only the key is checked here; headers go to PropertyEvent as given.
            if (!isValidKey(key))
                return;
            this.reporter.dispatch(new PropertyEvent(key, headers));
        }
        catch (Exception localException)
        {
            LogUtil.error(decode(210, 223, 1001), decode(223, 265, 231), localException);
        }
    }

    public void beginLabelEvent(String key, String label)
    {
        // A null label passes the check. Label events build their key and stamp with null
        // attributes, so endLabelEvent can rebuild the same key.
        if ((isValidKey(key)) && (isValidValue(label)))
            cache.push(CustomEvent.buildKey(key, label, null), CustomEvent.createStamp(key, label, null));
    }

    public void endLabelEvent(String key, String label)
    {
        if ((!isValidKey(key)) || (!isValidValue(label)))
            return;
        // Returns without recording when there is no matching begin.
        EventStamp stamp = cache.pop(CustomEvent.buildKey(key, label, null));
        if (stamp != null)
        {
            // Elapsed milliseconds, narrowed to int. For example, a stamp at 1000 and a current
            // time of 4500 give 3500.
            int duration = (int)(System.currentTimeMillis() - stamp.timestamp);
            // Timed label events are recorded with a count of 0.
            recordLabelEvent(key, label, duration, 0);
        }
    }

    public void beginMapEvent(String key, Map<String, Object> value, String label)
    {
        if (!isValidKey(key))
            return;
        if (!isValidMap(value))
            return;
        // The attributes travel inside the stamp, and endMapEvent reads them back from there.
        cache.push(CustomEvent.buildKey(key, label, value), CustomEvent.createStamp(key, label, value));
    }

    public void endMapEvent(String key, String label)
    {
        // Here the label is not checked against the value limit, unlike endLabelEvent.
        if (!isValidKey(key))
            return;
        EventStamp stamp = cache.pop(CustomEvent.buildKey(key, label, null));
        if (stamp != null)
        {
            int duration = (int)(System.currentTimeMillis() - stamp.timestamp);
            // recordMapEvent checks the stored attributes again before dispatching.
            recordMapEvent(key, stamp.attributes, duration);
        }
    }

    private boolean isValidKey(String paramString)
    {
        if (paramString != null)
        {
            // Trimming means a blank key such as "   " counts as 0 bytes and is rejected. A key of
            // 129 bytes also fails.
            int i = paramString.trim().getBytes().length;
            if ((i > 0) && (i <= maxKeyBytes))
                return true;
        }
        LogUtil.error(decode(34, 47, 374), decode(47, 94, 7359));
        return false;
    }

    private boolean isValidValue(String paramString)
    {
        // null counts as a valid value; the callers decide how to store it.
        if (paramString == null)
            return true;
        if (paramString.trim().getBytes().length <= maxValueBytes)
            return true;
        LogUtil.error(decode(138, 151, 5438), decode(151, 210, 8445));
        return false;
    }

    private boolean isValidMap(Map<String, Object> paramMap)
    {
        // A null or empty map is logged and rejected.
        if ((paramMap == null) || (paramMap.isEmpty()))
        {
            LogUtil.error(decode(94, 107, 6111), decode(107, 138, 6091));
            return false;
        }
        for (Map.Entry<String, Object> localEntry : paramMap.entrySet())
        {
            // Each entry needs a valid key and a non-null value. Only String values are
            // size-checked; other types pass at any size.
            if (!isValidKey(localEntry.getKey()))
                return false;
            if (localEntry.getValue() == null)
                return false;
            if ((localEntry.getValue() instanceof String) && !isValidValue(localEntry.getValue().toString()))
                return false;
        }
        return true;
    }

    private static String decode(int start, int end, int key)
    {
        // Same XOR scheme as in EventCache, but over this class's own table.
        char[] arrayOfChar = new char[end - start];
        for (int i = 0; i < end - start; i++)
            arrayOfChar[i] = (char)(encodedChars[(start + i)] ^ key);
        return new String(arrayOfChar);
    }
}
