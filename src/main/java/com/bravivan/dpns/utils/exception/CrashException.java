package com.bravivan.dpns.utils.exception;

import android.content.Context;

import com.bravivan.dpns.utils.LogUtils;

/**
 * The default uncaught exception handler while the library is initialised: it logs the crash and
 * hands on to the handler it replaced.
 */
public class CrashException implements Thread.UncaughtExceptionHandler {

	private static final CrashException crashException = new CrashException();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashException getCrashException() {
		return crashException;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		LogUtils.e(CrashException.class.getName(), "uncaught exception in " + thread.getName(), throwable);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}
