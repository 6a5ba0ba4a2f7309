/*
 * Keeps the cached report and a pending upload envelope as two files in the app's files directory,
 * behind one instance per process. Every read returns the whole file or null, and every write
 * replaces it.
 */
package com.umeng.analytics;

import android.content.Context;

import app.analytics.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Two files in the app's files dir: the report cached by persist(), and the envelope kept for a
 * retry after an upload got no response.
 */
public class ReportCache {
	private static ReportCache instance = null;
	private final File reportFile;
	private final File envelopeFile;

	private ReportCache(Context context) {
		reportFile = new File(context.getFilesDir(), "analytics_report");
		envelopeFile = new File(context.getFilesDir(), "analytics_envelope");
	}

	/**
	 * Built from the application context, and later calls return the same instance whatever
	 * context they pass.
	 */
	public static synchronized ReportCache getInstance(Context context) {
		if (instance == null)
			instance = new ReportCache(context.getApplicationContext());
		return instance;
	}

	public byte[] readReport() {
		return read(reportFile);
	}

	public void writeReport(byte[] data) {
		write(reportFile, data);
	}

	public void clearReport() {
		reportFile.delete();
	}

	public boolean hasEnvelope() {
		return envelopeFile.exists();
	}

	public byte[] readEnvelope() {
		return read(envelopeFile);
	}

	public void writeEnvelope(byte[] data) {
		write(envelopeFile, data);
	}

	public void deleteEnvelope() {
		envelopeFile.delete();
	}

	private static byte[] read(File file) {
		if (!file.exists())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return StreamUtils.readBytes(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	private static void write(File file, byte[] data) {
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates the file, so a shorter report fully replaces a longer
			// one; failures are only printed and not passed to the caller.
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
