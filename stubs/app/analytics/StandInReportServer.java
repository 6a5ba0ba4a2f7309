/*
 * Stand-in for the report server, which is the maker's and can't be had here. A small
 * com.sun.net.httpserver server on a free loopback port, started in-process by the tests and the
 * example. It reads the envelope that Envelope.toBytes wrote, checks that the appkey is one it was
 * started with and that the payload's CRC32 matches, decodes the report with PacketParser, keeps
 * it, and answers a ParseResult written with PayloadWriter: status 1 with a config it computed
 * (how many reports this device has sent), or status 0 with the reason for a bad envelope. It
 * keeps the reports it took and the replies it gave.
 */
package app.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import u.aly.PayloadWriter;
import u.aly.Report;
import u.aly.StoreInfo;

public class StandInReportServer {
	public final List<Report> received = new CopyOnWriteArrayList<Report>();
	public final List<ParseResult> replies = new CopyOnWriteArrayList<ParseResult>();
	private final List<String> appkeys;
	private final Map<String, Integer> reportsByDevice = new HashMap<String, Integer>();
	private final HttpServer server;

	public StandInReportServer(String... appkeys) throws IOException {
		this.appkeys = Arrays.asList(appkeys);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/report", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		ParseResult reply = new ParseResult();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(StreamUtils.readBytes(exchange.getRequestBody())));
			String appkey = in.readUTF();
			String deviceId = in.readUTF();
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			CRC32 checksum = new CRC32();
			checksum.update(payload);
			if (!appkeys.contains(appkey)) {
				reply.message = "unknown appkey " + appkey;
			} else if (checksum.getValue() != in.readLong()) {
				reply.message = "checksum mismatch";
			} else {
				Report report = new Report();
				new PacketParser(new ProtocolCodec.BinaryDecoder()).parse(report, payload);
				received.add(report);
				int count = reportsByDevice.merge(deviceId, 1, Integer::sum);
				reply.status = 1;
				reply.message = "accepted";
				reply.config = new StoreInfo();
				reply.config.put("reports_from_device", String.valueOf(count));
			}
		} catch (Exception e) {
			reply.message = "unreadable envelope: " + e;
		}
		replies.add(reply);
		byte[] answer = new PayloadWriter().write(reply);
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
