/*
 * Posts a byte payload to each address in Constants.reportUrls in turn and stops at the first one
 * that answers 200 with a body, then turns that body into a result code. The constructor builds
 * the client identification string once, and every post sends it as a header. An optional
 * SessionTracker gets recordFailure for each address that returned nothing, recordSuccess at the
 * first that did, and startTiming/recordDuration around each request. handleResponse parses the
 * reply, and when its status is 1 it writes the returned config into the SettingsStore and saves
 * it.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import u.aly.BufferProvider;
import u.aly.DeviceUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ReportUploader	
{	
	private Context appContext;
	/**
	 * May be null, and every use checks for that, so setListener is optional; it only takes effect
	 * for uploads that start after it is set.
	 */
	private SessionTracker listener;
	
	private final int protocolVersion = 1;
	public static final int RESULT_NO_RESPONSE = 1;
	public static final int RESULT_SUCCESS     = 2;	
	public static final int RESULT_FAILURE     = 3;
	private String clientInfo;
	private SettingsStore settings;
	
	/**
	 * Used together with port 80 only when isProxyNetwork returns true; otherwise requests connect
	 * directly.
	 */
	private String proxyHost = decode(0, 10, 878);
	private int proxyPort = 80;

	public ReportUploader(Context context)
	{		
		appContext = context;
		settings = BufferProvider.getStore(appContext);
		clientInfo = buildClientInfo(context);
		
	}
	
	public void setListener(SessionTracker listener)
	{
		this.listener = listener;
	}
	
	/**
	 *  try to upload the data to each of the addresses until the upload succeeds.
	 *  A notification is sent to a listener if the upload failed for a particular address.
	 */
	public int upload(byte[] data)
	{
		byte[] result = null;
		
		// The loop breaks on the first non-null body. result is still null afterwards only if
		// every address failed or reportUrls is empty.
		for (int i = 0; i < Constants.reportUrls.length; i++)
		{
			result = postToUrl(data, Constants.reportUrls[i]);
			if (result == null)
			{
				if (listener != null) listener.recordFailure();
			}
			else
			{
				if (listener != null) listener.recordSuccess();
				break;
			}
		}
		// A null here skips parsing entirely. Otherwise result holds the body from the first
		// address that answered.
		if (result == null)
			return RESULT_NO_RESPONSE;		

		return handleResponse(result);	
	}
	
	/**
	 * Returns true only when the app holds the permission checked below, a network is active, that
	 * network is not Wi-Fi, and its extra info equals one of three fixed strings. Any exception
	 * makes it return false.
	 */
	private boolean isProxyNetwork() 
	{
	    PackageManager pckManager = appContext.getPackageManager();
	    String packageName = appContext.getPackageName();
	    int result = pckManager.checkPermission(decode(29, 39, 5063), packageName); 
	    // Without this permission the connectivity calls below are not attempted at all.
	    if(result != PackageManager.PERMISSION_GRANTED)
	    	return false;
	    
		try {
			ConnectivityManager manager = (ConnectivityManager) this.appContext
					.getSystemService(decode(68, 12, 9332));
			NetworkInfo currentNetworkInfo = manager.getActiveNetworkInfo();
			if (currentNetworkInfo == null
					|| currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return false;
			else {
				String nodeExtraInfo=currentNetworkInfo.getExtraInfo();
				if (nodeExtraInfo!=null)
					return nodeExtraInfo.equals(decode(80, 5, 4748))||
							nodeExtraInfo.equals(decode(85, 5, 3721))||
							nodeExtraInfo.equals(decode(90, 6, 1618));
				else
					return false;
		  }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		return false;
	}
	
	/**
	 * Builds a new client on each call, with a 10 s connect timeout and a 30 s read timeout.
	 * Returns the body on 200, and null on any other status, on protocol or I/O errors, or when a
	 * 200 carries no entity.
	 */
	private byte[] postToUrl(byte[] data, String urlStr){		
		String logTag = decode(96, 13, 6183);

		HttpPost post = new HttpPost(urlStr);
		// trying use connect timeout and read timeout
		BasicHttpParams params = new BasicHttpParams();
		final int TIMEOUT_CONNECT = 10000; //10seconds
		final int TIMEOUT_READ = 30000;    //30seconds
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);		
		HttpClient client = new DefaultHttpClient(params);
		
		// identify the client in a request header
		post.addHeader(decode(109, 11, 8613), clientInfo);
		post.addHeader(decode(120, 8, 9951), decode(128, 8, 9202));
				
		try { // create http connection, then send the post request
			if(isProxyNetwork())
			{
				HttpHost proxy = new HttpHost(this.proxyHost, this.proxyPort);
				client.getParams().setParameter(decode(136, 24, 775), proxy);
			}
			
			InputStream inStream = new ByteArrayInputStream(data);
			// Passing data.length gives the entity a known length, so the body is sent in one
			// piece rather than chunked.
			post.setEntity(new InputStreamEntity(inStream, data.length));
			if (listener != null)
				listener.startTiming();
			HttpResponse response = client.execute(post);		
			// Skipped when execute throws, so a startTiming may have no matching recordDuration.
			if (listener != null)
				listener.recordDuration();
			
			int responseCode = response.getStatusLine().getStatusCode();
			LogUtil.debug(logTag, decode(160, 14, 939) + responseCode);
			
			// Any status other than 200, including other 2xx codes, counts as no response, so
			// upload moves on to the next address.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;

			LogUtil.debug(logTag, decode(174, 16, 3463) + urlStr);
			
			// get response content 
			HttpEntity entity = response.getEntity();
			byte [] result = null;
			if (entity != null) 
			{
				InputStream instream = entity.getContent();

				try {
					// Reads the whole body into memory. The stream is closed even if reading
					// throws, and that IOException is then caught below and gives null.
					result = StreamUtils.readBytes(instream);
				} 
				finally
				{
					StreamUtils.closeQuietly(instream);
				}				
			}
			return result;
				
		} catch (ClientProtocolException e) {
			LogUtil.warn(logTag, decode(225, 47, 1713), e);	
			return null;				
		} catch (IOException e1) {
			LogUtil.warn(logTag, decode(190, 35, 4479), e1);		
			return null;				
		} finally {
			// Each call builds its own client, so its connections are released here, read or not.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Appends two fixed tokens, then URL-encodes one block: app name, version, device model, OS
	 * release and a digest of the app key, joined by the same separator and group separator. If
	 * any step throws, only the fixed prefix is returned.
	 */
	private String buildClientInfo(Context context) 
	{
		StringBuffer sb = new StringBuffer();
		String token = decode(10, 7, 5389);
		sb.append(token);
		String separator = decode(17, 1, 3446);
		sb.append(separator);
		token = decode(18, 5, 8425);
		sb.append(token);
		String groupSeparator = decode(23, 1, 7819);
		sb.append(groupSeparator);

		try
		{
			StringBuffer info = new StringBuffer();
			info.append(DeviceUtils.getAppName(context)).append(separator);
			info.append(DeviceUtils.getVersionName(context)).append(groupSeparator);
			info.append(Build.MODEL).append(separator);
			info.append(Build.VERSION.RELEASE).append(groupSeparator);
			info.append(StreamUtils.digest(AnalyticsConfig.getAppkey(context)));
					
			// The charset name passed to URLEncoder also comes from the table. An unsupported name
			// throws, and the catch below then drops the whole encoded block.
			sb.append(URLEncoder.encode(info.toString(), decode(24, 5, 3710)));
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
		return sb.toString();
	}
	
	/**
	 * Parses the body into a ParseResult with a binary decoder. Status 1 gives RESULT_SUCCESS and
	 * every other status gives RESULT_FAILURE. If parsing throws, the settings stay unchanged and
	 * the code depends on whatever status result held at that point.
	 */
	private int handleResponse(byte[] response)	{
		ParseResult result = new ParseResult();

		PacketParser parser = new PacketParser(new ProtocolCodec.BinaryDecoder());
		try	{
			parser.parse(result, response);
			
			// if the sending is successful, then do something to the settings. 
			if (result.status == 1)	
			{
				// update only changes the store in memory; save is what persists it, so the order
				// of these two calls matters.
				settings.update(result.getConfig()); 
				settings.save();
			}
			LogUtil.debug(decode(272, 13, 4352), decode(285, 9, 7444) + result.getMessage());		
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result.status == 1)
			return RESULT_SUCCESS;
		else
			return RESULT_FAILURE;			
	}
	
    /**
     * Holds every string this class uses, each one decoded by offset, length and key at the point
     * of use, so edits must keep the offsets in step.
     */
    private static short[] encodedChars = {
    		863,862,832,862,832,862,832,863,857,860,
    		5452,5475,5481,5503,5474,5476,5481,
    		3417,
    		8412,8391,8411,8391,8413,
    		7851,
    		3627,3626,3640,3667,3654,
    		5030,5033,5027,5045,5032,5038,5027,5097,5047,5026,5045,5034,5038,5044,5044,5038,5032,5033,5097,
    		4998,4996,4996,4994,5012,5012,5016,5001,4994,5011,5008,5000,5013,5004,5016,5012,5011,4998,5011,4994,
    		9239,9243,9242,9242,9233,9239,
    		9216,9245,9218,9245,9216,
    		9229,
    		4847,4833,4859,4845,4860,
    		3770,3822,3838,3816,3833,
    		1575,1596,1595,1573,1587,1570,
    		6250,6216,6213,6212,6219,6222,6212,6220,6246,6208,6210,6217,6227,
    		8701,8584,8688,8648,8640,8651,8642,8584,8694,8641,8654,
    		9874,9900,9912,9970,9867,9894,9903,9914,
    		9111,9116,9092,9111,9118,9117,9090,9111,879,883,883,
    		887,809,885,872,882,883,866,809,867,866,865,870,882,875,883,810,887,885,
    		872,895,894,984,991,970,991,990,984,
    		907,968,964,975,974,907,913,907,
    		3540,3554,3561,3571,3495,3562,3554,3572,3572,3558,3552,3554,3495,3571,3560,3495,
    		4406,4400,4410,4359,4380,4378,4367,4363,4374,4368,4369,4435,4409,4382,4374,4371,4378,4379,
    		4447,4363,4368,
    		4447,4364,4378,4369,4379,
    		4447,4370,4378,4364,4364,4382,4376,4378,4433,
    		1778,1757,1752,1748,1759,1733,1761,1731,1758,1733,1758,1746,1758,1757,1780,1737,1746,1748,1729,1733,1752,1758,1759,1693,1783,1744,1752,1757,1748,1749,1681,1733,1758,1681,1730,1748,1759,1749,1681,1756,1748,1730,1730,1744,1750,1748,1695,
    		4429,4463,4450,4451,4460,4457,4451,4459,4417,4455,4453,4462,4468,
    		7527,7537,7546,7536,7476,7544,7547,7539,7470
    };
	/**
	 * Same XOR scheme as the other classes, but over this class's own table, so offsets from one
	 * table are meaningless in another.
	 */
	private static String decode(int start, int len, int keyInt)	{
	    int key = keyInt;	    
	    char[] chars = new char[len];
	    for (int i = 0; i < len; i++)
	    	chars[i] = (char)(encodedChars[start + i] ^ key);
	    
	    return new String(chars);
	}
}
