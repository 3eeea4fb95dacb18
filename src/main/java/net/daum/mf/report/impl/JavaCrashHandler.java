/*
 * Installs itself as the process-wide default uncaught-exception handler, builds a crash report
 * through ReportHandlerManager's data factory, hands it to the manager, then passes the exception
 * on to the handler that was installed before. init must run before any crash is handled, because
 * it captures both that earlier handler and the context used when forwarding.
 */
package net.daum.mf.report.impl;

import android.content.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private final static Log log = LogFactory.getLog(JavaCrashHandler.class);

    private static JavaCrashHandler _javaCrashHandlerSingleton = new JavaCrashHandler();

    public static JavaCrashHandler getInstance() {
        return _javaCrashHandlerSingleton;
    }

    private Thread.UncaughtExceptionHandler _defaultExceptionHandler;
    private Context _context;

    public void init(Context context) {
        _context = context;
        // The earlier handler is saved before being replaced, so crashes can still reach it
        // afterwards.
        _defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        log.error("CRASHED in Java code");

        // Any failure while building or dispatching the report is logged and swallowed, so the
        // forwarding below still runs.
        try {
            ReportHandlerManager reportHandlerManager = ReportHandlerManager.getInstance();
            CrashReportDataFactory crashReportDataFactory = reportHandlerManager.getCrashReportDataFactory();
            CrashReportInfo crashInfo = crashReportDataFactory.createCrashData(exception);
            // With a non-null report, this starts a sending thread, or saves the report to file
            // when no network is connected.
            reportHandlerManager.sendCrashReportIfCrashedBefore(crashInfo);
        }
        catch (Throwable e) {
            log.error("Error occurred while handling the uncaught exception", e);
        }

        // 원래 등록되어 있던 핸들러가 있으면 알려준다
        if (_defaultExceptionHandler != null) {
            log.error(_context.getPackageName() + " - forwarding uncaught Exception to the default ExceptionHandler");
            _defaultExceptionHandler.uncaughtException(thread, exception);
        }
    }
}
