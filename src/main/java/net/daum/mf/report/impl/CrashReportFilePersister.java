package net.daum.mf.report.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import net.daum.mf.common.io.CloseableUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 다음 실행 때 보고할 크래시 정보를 앱 전용 파일에 XML(Properties)로 보관한다.
 * 키는 ReportField 이름, 값은 해당 필드의 문자열이며 null 값은 저장하지 않는다.
 */
public class CrashReportFilePersister {
    private static final Log log = LogFactory.getLog(CrashReportFilePersister.class);

    private final Context _context;

    public CrashReportFilePersister(Context context) {
        _context = context;
    }

    /**
     * @param fileName 앱 전용 파일 이름
     * @return 저장된 크래시 정보, 파일이 없거나 읽을 수 없으면 null
     */
    public CrashReportInfo load(String fileName) {
        File file = _context.getFileStreamPath(fileName);
        if (!file.exists()) {
            return null;
        }

        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = _context.openFileInput(fileName);
            properties.loadFromXML(in);
        } catch (IOException e) {
            log.error("Failed to load crash info", e);
            return null;
        } finally {
            CloseableUtils.closeQuietly(in);
        }

        CrashReportInfo crashReportInfo = new CrashReportInfo();
        for (String key : properties.stringPropertyNames()) {
            try {
                crashReportInfo.put(ReportField.valueOf(key), properties.getProperty(key));
            } catch (IllegalArgumentException e) {
                log.debug("Unknown report field: " + key);
            }
        }
        return crashReportInfo;
    }

    /**
     * 크래시 정보를 파일에 덮어쓴다. 실패는 로그만 남긴다.
     */
    public void store(CrashReportInfo crashReportInfo, String fileName) {
        Properties properties = new Properties();
        for (Map.Entry<ReportField, String> entry : crashReportInfo.entrySet()) {
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey().name(), entry.getValue());
            }
        }

        FileOutputStream out = null;
        try {
            out = _context.openFileOutput(fileName, Context.MODE_PRIVATE);
            properties.storeToXML(out, null, "UTF-8");
        } catch (IOException e) {
            log.error("Failed to store crash info", e);
        } finally {
            CloseableUtils.closeQuietly(out);
        }
    }

    /**
     * 저장된 크래시 정보 파일을 지운다. 파일이 없으면 아무것도 하지 않는다.
     */
    public void clear(String fileName) {
        _context.deleteFile(fileName);
    }
}
