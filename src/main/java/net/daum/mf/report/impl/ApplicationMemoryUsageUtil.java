/*
 * Runs the dumpsys meminfo command for the current process id and returns its standard output as
 * text, each line read ending in a newline; if the command cannot be started or read, the text
 * holds whatever output came before plus a failure note.
 */
package net.daum.mf.report.impl;

import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.daum.mf.common.io.CloseableUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 현재 프로세스의 메모리 사용 정보를 구한다.
 */
public final class ApplicationMemoryUsageUtil {
    private static final Log log = LogFactory.getLog(ApplicationMemoryUsageUtil.class);

    private ApplicationMemoryUsageUtil() {
    }

    /**
     * @return "dumpsys meminfo &lt;pid&gt;"의 출력, 실행할 수 없으면 그 이유
     */
    public static String getMemoryUsageData() {
        StringBuilder meminfo = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Passing the command as an array gives dumpsys its arguments directly, with no shell
            // parsing; only standard output is read.
            java.lang.Process process = Runtime.getRuntime().exec(
                    new String[] { "dumpsys", "meminfo", Integer.toString(Process.myPid()) });
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                meminfo.append(line).append('\n');
            }
        } catch (IOException e) {
            log.error("dumpsys meminfo could not be run", e);
            // The note is appended after any lines already read, so a read that fails partway
            // keeps its partial output.
            meminfo.append("dumpsys meminfo failed: ").append(e.getMessage());
        } finally {
            CloseableUtils.closeQuietly(reader);
        }
        return meminfo.toString();
    }
}
