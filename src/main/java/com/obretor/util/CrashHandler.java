/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it logs
 * the stack trace through PushUtil when logging is on, then hands the crash on to whichever
 * handler was installed before register ran.
 */
package com.obretor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.obretor.message.PushUtil;

/**
 * 崩溃处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
     */
    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {
        // The trace is rendered into a string so it can be passed to logCrash as text.
        if (throwable != null && PushUtil.isLogEnabled()) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            printWriter.close();
            PushUtil.logCrash(stringWriter.toString());
        }
        // Chaining preserves whatever the earlier handler does with the crash after this one has
        // logged it.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public final void register() {
        // The old handler must be read before this one is installed, or it would be lost.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

}
