// Stand-in for the statistics SDK's GFAgent, which no package registry serves:
// setReportUncaughtExceptions(true) installs (once) a default uncaught-exception handler that
// packs the exception's stack trace into a DataPackage, sends it through
// HttpReporter.sendPackage and then hands the exception to the handler that was there before.
// setReportUncaughtExceptions(false) stops the reporting.
package com.vellazo.sdk.statitistics;

import com.codec.binary.model.DataPackage;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class GFAgent {
	private static volatile boolean reportUncaughtExceptions;
	private static boolean handlerInstalled;

	public static synchronized void setReportUncaughtExceptions(boolean report) {
		reportUncaughtExceptions = report;
		if (!report || handlerInstalled) {
			return;
		}
		handlerInstalled = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				if (reportUncaughtExceptions) {
					StringWriter trace = new StringWriter();
					ex.printStackTrace(new PrintWriter(trace));
					try {
						HttpReporter.sendPackage(new DataPackage("crash", System.currentTimeMillis(), trace.toString()));
					} catch (IOException e) {
						StatLogger.log("crash report not sent: " + e);
					}
				}
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
