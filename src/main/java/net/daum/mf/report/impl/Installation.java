/*
 * Gives each installation a random UUID that is written once to a file named INSTALLATION in the
 * app's files directory, then read back and cached in a static field, so later calls in the same
 * process skip the disk. The method is synchronized, so concurrent first calls cannot both create
 * and read the file.
 */
package net.daum.mf.report.impl;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 설치마다 한 번 만들어 앱 전용 파일에 보관하는 설치 ID (UUID).
 */
public final class Installation {
    private static final Log log = LogFactory.getLog(Installation.class);

    private static final String INSTALLATION = "INSTALLATION";

    private static String sID = null;

    private Installation() {
    }

    /**
     * @return 이 설치의 ID, 파일을 읽거나 쓸 수 없으면 그 이유
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // The file is written only when absent and is always read back afterwards, so an
                // existing file's content wins over a freshly made UUID.
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                log.error("Couldn't retrieve InstallationId for " + context.getPackageName(), e);
                // The error text is returned without being cached, so the next call tries the file
                // again.
                return "Couldn't retrieve InstallationId";
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
