/*
 * Connects native crash handling to the Java crash report pipeline: registerHandler switches on
 * the native handler, and the static hasCrashed turns the given error text into a crash record
 * saved through the shared ReportHandlerManager.
 */
package net.daum.mf.report.impl.n;

import net.daum.mf.report.impl.CrashReportInfo;
import net.daum.mf.report.impl.ReportField;
import net.daum.mf.report.impl.ReportHandlerManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NativeCrashHandler {
    private static final Log log = LogFactory.getLog(NativeCrashHandler.class);

    public void registerHandler() {
        enableNativeCrashHandler();
    }

    private native boolean enableNativeCrashHandler();

    public static void hasCrashed(String errorData) {
        log.info("CRASHED in Native code");
        final ReportHandlerManager manager = ReportHandlerManager.getInstance();
        // Builds the record with a null argument; the only crash detail added afterwards is
        // errorData under ReportField.KEY.
        final CrashReportInfo crashData = manager.getCrashReportDataFactory().createCrashData(null);
        crashData.put(ReportField.KEY, errorData);
        manager.saveCrashInfo(crashData);

        log.info("Finished saving crash data");
    }
}
