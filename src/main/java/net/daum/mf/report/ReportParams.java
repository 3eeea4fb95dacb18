package net.daum.mf.report;

/**
 * MobileReportLibrary 초기화 시점에 설정할 수 있는 파라미터
 */
public class ReportParams {
    private boolean _useJNICrashReport = true;

    public void setUseJNICrashReport(boolean boolValue) {
        _useJNICrashReport = boolValue;
    }

    public boolean getUseJNICrashReport() {
        return _useJNICrashReport;
    }
}
