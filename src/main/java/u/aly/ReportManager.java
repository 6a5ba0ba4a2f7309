/*
 * Decides when collected data leaves the device, and sends it. receive queues each item in
 * InfoCollector, then sends at once when canReport allows. Otherwise, past ten pending entries, it
 * serializes the data into ReportCache. A send merges any cached report with new data into a
 * payload, wraps it in an Envelope and uploads it. When there is no response, the envelope is kept
 * for a later retry. The ReportPolicy comes from AnalyticsConfig at construction and is replaced
 * when the online config reports a change.
 */
package u.aly;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportCache;
import com.umeng.analytics.ReportPolicy;
import com.umeng.analytics.onlineconfig.OnlineConfigListener;

import app.analytics.LogUtil;
import app.analytics.PacketParser;
import app.analytics.ProtocolCodec;
import app.analytics.ReportUploader;
import app.analytics.SessionData;
import app.analytics.SessionTracker;

/**
 * 
 * 负责日志的收集、存储和发送，并根据上报策略（ReportPolicy）决定何时发送。
 * 
 */
public final class ReportManager implements OnlineConfigListener, ReportHandler {
    private Context appContext = null;
    private InfoCollector collector=null;
    private ReportUploader uploader=null;
    private ReportPolicy.BasePolicy policy=null;
    private ReportCache reportStore=null;
    private SessionTracker sessionTracker=null;
    private ReportBuffer buffer = null;
    /**
     * More than 10 pending entries, that is 11 or more, make receive persist to the cache.
     */
    private int reportThreshold = 10;
    private static short[] encodedChars = {1793, 1814, 1795, 1820, 1793, 1799, 1875, 1795, 1820, 1823, 1818, 1808, 1802, 1865, 7323, 7378, 7381, 7375, 7390, 7369, 7373, 7386, 7383, 7297, 8395, 8425, 8420, 8421, 8426, 8431, 8421, 8429, 8391, 8417, 8419, 8424, 8434, 8853, 8887, 8890, 8891, 8884, 8881, 8891, 8883, 8857, 8895, 8893, 8886, 8876, 367, 356, 373, 374, 366, 371, 362, 289, 360, 370, 289, 372, 367, 352, 375, 352, 360, 365, 352, 355, 365, 356, 9623, 9653, 9656, 9657, 9654, 9651, 9657, 9649, 9627, 9661, 9663, 9652, 9646, 4852, 4860, 4842, 4842, 4856, 4862, 4860, 4793, 4848, 4842, 4793, 4855, 4844, 4853, 4853, 3643, 3639, 3638, 3638, 3645, 3643, 3628, 3633, 3639, 3638, 3704, 3645, 3626, 3626, 3639, 3626, 9759, 9789, 9776, 9777, 9790, 9787, 9777, 9785, 9747, 9781, 9783, 9788, 9766, 7527, 7532, 7549, 7550, 7526, 7547, 7522, 7465, 7520, 7546, 7465, 7548, 7527, 7528, 7551, 7528, 7520, 7525, 7528, 7531, 7525, 7532, 1962, 1928, 1925, 1924, 1931, 1934, 1924, 1932, 1958, 1920, 1922, 1929, 1939, 2669, 2652, 2652, 2631, 2633, 2645, 2572, 2629, 2655, 2572, 2625, 2629, 2655, 2655, 2629, 2626, 2635, 2572, 2560, 2684, 2624, 2633, 2637, 2655, 2633, 2572, 2639, 2628, 2633, 2639, 2631, 2572, 2669, 2626, 2632, 2654, 2627, 2629, 2632, 2657, 2637, 2626, 2629, 2634, 2633, 2655, 2648, 2562, 2644, 2625, 2624, 2997, 2993, 2987, 2987, 2993, 2998, 3007, 3064, 2969, 3003, 2988, 2993, 2990, 2993, 2988, 2993, 3005, 2987, 3064, 2999, 2986, 3064, 2952, 3001, 3007, 3005, 2958, 2993, 3005, 2991, 2987, 6102, 6129, 6137, 6140, 6064, 6116, 6143, 6064, 6115, 6133, 6114, 6137, 6129, 6140, 6137, 6122, 6133, 6064, 6140, 6143, 6135, 6064, 6078, 6078, 6078, 6192, 6167, 6175, 6170, 6230, 6146, 6169, 6230, 6165, 6169, 6168, 6149, 6146, 6148, 6147, 6165, 6146, 6230, 6171, 6163, 6149, 6149, 6167, 6161, 6163, 6230, 6232, 6232, 6232};

    public ReportManager(Context context)
    {
        this.appContext = context;
        this.collector = new InfoCollector(this.appContext);
        // Shared buffer, reset before each fresh payload is built.
        this.buffer = BufferProvider.getBuffer(context);
        this.sessionTracker = new SessionTracker(this.appContext);
        
        this.uploader = new ReportUploader(this.appContext);
        // The uploader reports to the session tracker as its listener.
        this.uploader.setListener(this.sessionTracker);
        this.reportStore = ReportCache.getInstance(this.appContext);
        // Read as [policy type, policy value].
        int[] reportPolicy = AnalyticsConfig.getReportPolicy(this.appContext);
        //运用Policy
        applyReportPolicy(reportPolicy[0], reportPolicy[1]);
    }

    /**
     * 有网络时立即发送，否则仅在调试模式下输出日志。
     */
    @Override
    public void sendNow()
    {
        // When offline, nothing is sent and queued data stays in memory.
        if (DeviceUtils.isOnline(this.appContext))
        {
            flushSessions();
            return;
        }
        if (LogUtil.DEBUG)
            LogUtil.info(decode(116, 129, 9810), decode(129, 151, 7433));
    }
    /**
     * 接收数据；满足发送条件时立即发送，待发送的条目过多时写入缓存。
     */
    @Override
    public void receive(ReportItem item)
    {
        // A null item is not queued, but the send check still runs, so receive(null) can flush
        // existing data.
        if (item != null) {
            this.collector.add(item);
        }
        
        // Session items tell the policy so; null and other items pass false.
        if (canReport(item instanceof SessionData))
        {
            //发送Session信息
            flushSessions();			
            return;
        }
        // When not sending, data is persisted only past the threshold. Otherwise items wait in
        // memory.
        if (shouldUpload())
            persist();
    }

    @Override
    public void append(ReportItem item)
    {
        // Queues without any send or persist check.
        this.collector.add(item);
    }

    /**
     * 把缓存中的Report与新收集的数据合并，并序列化为byte[]
     */
    protected byte[] buildPayload()
    {
        byte[] arrayOfByte = null;
        String str = decode(151, 164, 2023);
        Report report;
        try
        {
            // With no appkey configured, it returns null before reading or clearing the cache.
            if (TextUtils.isEmpty(AnalyticsConfig.getAppkey(this.appContext)))
            {
                LogUtil.error(str, decode(164, 215, 2604));
                return null;
            }
            // Earlier persisted data is decoded and merged, so it goes out with the new items.
            byte[] bs = ReportCache.getInstance(this.appContext).readReport();
            report = null;
            if(bs!=null){
            	report = parsePayload(bs);
            }

            // Null means nothing to send: no cached report and nothing pending.
            if ((report == null) && (this.collector.pendingCount() == 0))
            {
                return null;
            }

            if (report == null){
                report = new Report();
            }
            // Drains the collector into the report. The collector returns early, leaving items
            // queued, if its own preference appkey is missing.
            this.collector.fillReport(report);
            if (LogUtil.DEBUG)
            {
                // Debug check: it warns when the report has sessions but none of them holds
                // events.
                boolean bool = report.hasSessions();
                if (bool)
                {
                    bool = false;
                    for (SessionData session : report.getSessions()) {
                        if (session.getEventCount() > 0){
                            bool = true;
                        }
                    }
                    if (!bool)
                        LogUtil.warn(str, decode(215, 246, 3032));
                }
            }

        }
        catch (Exception localException2)
        {
            LogUtil.error(str, decode(271, 300, 6262), localException2);
            // Any failure drops the cached report, so the same bytes are not merged again next
            // time.
            ReportCache.getInstance(this.appContext).clearReport();
            return null;
        }

        try
        {
            // serializePayload catches its own errors and returns null, so a failed write yields
            // null here.
            arrayOfByte = serializePayload(report);
            if (LogUtil.DEBUG)
                LogUtil.info(str, report.toString());
        }
        catch (Exception localException1)
        {
            LogUtil.error(str, decode(246, 271, 6032));

        }

        return arrayOfByte;
    }

    /**
     * 把待发送的数据序列化后写入缓存
     */
    @Override
    public void persist()
    {
        // Does nothing when nothing is pending. Otherwise the cached report is replaced by a
        // payload that already merges its old contents.
        if (this.collector.pendingCount() > 0)
        {
            try
            {
                byte[] arrayOfByte = buildPayload();
                if (arrayOfByte != null)
                    this.reportStore.writeReport(arrayOfByte);
            }
            catch (Throwable localThrowable)
            {
                // After running out of memory the cache is cleared, so the next build does not
                // reload the same large report.
                if ((localThrowable instanceof OutOfMemoryError))
                    this.reportStore.clearReport();
                localThrowable.printStackTrace();
            }
        }
    }

    /**
     * 将缓存的byte[]解析为Report对象
     */
    private Report parsePayload(byte[] paramArrayOfByte)
    {
        if (paramArrayOfByte != null){
            try
            {
                Report localReport = new Report();
                // Fills the Report in place. A parse failure gives null, and the cached bytes are
                // then left out of the merge.
                new PacketParser(new ProtocolCodec.BinaryDecoder()).parse(localReport, paramArrayOfByte);
                return localReport;
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将上报信息序列化为byte[]
     */
    private byte[] serializePayload(Report report)
    {
        try
        {
            return new PayloadWriter().write(report);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return null;
    }

    private boolean canReport(boolean isSession)
    {
    	//首先判断是否连接上了网络
        if (!DeviceUtils.isOnline(this.appContext)){
            // Logs only in debug mode; the data stays queued.
            if (LogUtil.DEBUG)
                LogUtil.info(decode(37, 50, 8920), decode(50, 72, 257));
            return false;
        }
        //会话还在
        if (this.sessionTracker.isFirstSession()){
            // When the tracker reports isFirstSession, the policy is bypassed.
            return true;
        }
        // Debug builds on devices that allow debug reporting also bypass the policy.
        if ((LogUtil.DEBUG) && (DeviceUtils.isDebugReportAllowed(this.appContext))){
            return true;
        }

        // Otherwise the current policy decides, told whether the triggering item was a session.
        return this.policy.shouldSend(isSession);
    }

    private boolean shouldUpload()
    {
        // Strictly greater: 10 pending entries are not enough, 11 are.
        return this.collector.pendingCount() > this.reportThreshold;
    }

    private void flushSessions()
    {
        try
        {
            if (this.sessionTracker.isFirstSession()){
                // The session record carrying the tracker's report time is added only in the
                // first-session case.
                this.collector.setSession(new SessionInfo(this.sessionTracker.getReportTime()));
            }
            sendReports();
        }
        catch (Throwable localThrowable)
        {
            // As in persist(), the cached report is dropped, so the next send does not merge it again.
            if (localThrowable instanceof OutOfMemoryError)
                this.reportStore.clearReport();
            localThrowable.printStackTrace();
        }
    }

    /**
     * 尝试发送log信息，根据返回结果做相应操作。
     */
    private void sendReports()
    {	
        byte[] arrayOfByte = null;
        ReportCache cache = ReportCache.getInstance(this.appContext);
        // A leftover envelope from an earlier unanswered upload is sent first. New data stays
        // queued until that upload succeeds or fails.
        boolean hasEnvelope = cache.hasEnvelope();
        String tag = decode(72, 85, 9690);
        if(hasEnvelope){
        	arrayOfByte = cache.readEnvelope();
        }else{
            // Reset before building, so the buffer starts fresh for the new payload.
            this.buffer.reset();
            arrayOfByte = buildPayload();
            if (arrayOfByte == null)
            {
                LogUtil.warn(tag, decode(85, 100, 4761));
                return;
            }

            // The payload is wrapped with the appkey, and the cached report is cleared because its
            // data now lives in the envelope bytes.
            Envelope envelope = Envelope.create(appContext, AnalyticsConfig.getAppkey(appContext), arrayOfByte);
            arrayOfByte = envelope.toBytes();
            cache.clearReport();
        }
        //发送信息,并且接收数据，根据Response做相应的操作。
        switch (this.uploader.upload(arrayOfByte))
        {
        // Results other than these three change nothing.
        case ReportUploader.RESULT_SUCCESS:
          // The first-report time is saved only once.
          if (this.sessionTracker.isFirstTimeUnset())
              this.sessionTracker.saveCurrentTime();
          this.buffer.onReportSent();
          this.sessionTracker.saveState();
          if (hasEnvelope){
              cache.deleteEnvelope();
          }
          break;
        case ReportUploader.RESULT_NO_RESPONSE:
            // Only a newly built envelope is stored for retry. A resent one is already stored.
            if(!hasEnvelope){
                cache.writeEnvelope(arrayOfByte);
            }
            LogUtil.error(tag, decode(100, 116, 3672));
            break;
        case ReportUploader.RESULT_FAILURE:
            // On failure the state is saved and a resent envelope is deleted, so its data is not
            // tried again.
            this.sessionTracker.saveState();
            if(hasEnvelope){
                cache.deleteEnvelope();
            }
            break;
        }
    }

    private void applyReportPolicy(int policyType, int policyValue)
    {
        // 0 maps to BasePolicy; 1, 2, 3 and unknown types to DefaultPolicy; 4 to SessionPolicy; 5
        // to ContextPolicy; 6 to SessionIntervalPolicy; 7 to CollectorPolicy. Only 6 and 7 use the
        // value.
        switch (policyType)
        {
            case 6:
                this.policy = new ReportPolicy.SessionIntervalPolicy(this.sessionTracker, policyValue);
                break;
            case 0:
                this.policy = new ReportPolicy.BasePolicy();
                break;
            case 1:
                this.policy = new ReportPolicy.DefaultPolicy();
                break;
            case 4:
                this.policy = new ReportPolicy.SessionPolicy(this.sessionTracker);
                break;
            case 7:
                this.policy = new ReportPolicy.CollectorPolicy(this.collector, policyValue);
                break;
            case 5:
                this.policy = new ReportPolicy.ContextPolicy(this.appContext);
                break;
            case 2:
            case 3:
            default:
                this.policy = new ReportPolicy.DefaultPolicy();
        }
        String str = decode(0, 14, 1907) + policyType + decode(14, 24, 7355)
                + policyValue;
        LogUtil.info(decode(24, 37, 8326), str);
    }

    @Override
    public void onReportPolicyChanged(int policyType, long policyValue)
    {
        // Narrowing to int wraps values outside the int range.
        int value = (int)policyValue;
        // Saved to the config first, so a later ReportManager starts with the new policy.
        AnalyticsConfig.setReportPolicy(policyType, value);
        applyReportPolicy(policyType, value);
    }

    private static String decode(int start, int end, int key)
    {
        // Same XOR scheme over this class's own table.
        char[] arrayOfChar = new char[end - start];
        for (int i = 0; i < end - start; i++)
            arrayOfChar[i] = (char)(encodedChars[(start + i)] ^ key);
        return new String(arrayOfChar);
    }
}
