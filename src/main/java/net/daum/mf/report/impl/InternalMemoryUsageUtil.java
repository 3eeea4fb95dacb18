package net.daum.mf.report.impl;

import android.os.Environment;
import android.os.StatFs;

/**
 * 내부 저장소(데이터 디렉토리)의 크기를 구한다.
 */
public final class InternalMemoryUsageUtil {

    private InternalMemoryUsageUtil() {
    }

    /**
     * @return 내부 저장소 전체 크기 (bytes)
     */
    @SuppressWarnings("deprecation")
    public static long getTotalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getBlockSize() * (long) stat.getBlockCount();
    }

    /**
     * @return 내부 저장소 사용 가능한 크기 (bytes)
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }
}
