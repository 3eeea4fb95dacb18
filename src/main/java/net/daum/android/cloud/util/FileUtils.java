/*
 * Offers static helpers for local files: it classifies names by extension or MIME type, reads and
 * writes whole files as text, and deletes, creates or measures folders and the cache directory. It
 * also writes a resized JPEG copy of an image with its Exif data, and turns a content URI into a
 * file-system path. Most type checks go through getMimeTypeFromExtension, which always returns a
 * non-null MIME string. No state is shared between calls.
 */
package net.daum.android.cloud.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import net.daum.android.cloud.constants.C;

public class FileUtils {
    /**
     * Matches on the MIME prefix, except that names ending in "ico" are refused. That suffix test
     * is case-sensitive and runs on the whole name, so "icon.ICO" still counts as an image if it
     * maps to an image type.
     */
    public static boolean isImageFile(String fullname) {
        String mimeType = getMimeTypeFromExtension(fullname);
        return mimeType != null && mimeType.startsWith("image")
                && !fullname.endsWith("ico");
    }

    /**
     * Only the two extensions below are accepted, in any case, so other audio types that
     * isMusicFile accepts are not playable here.
     */
    public static boolean isPlayableAudioFile(String fullname) {
        String extension = StringUtils.getExtension(fullname);
        Debug2.d(fullname + " : " + extension);
        if ("mp3".equalsIgnoreCase(extension)
                || "m4a".equalsIgnoreCase(extension)) {
            return true;
        }
        return false;
    }

    /**
     * A name is a PDF when its resolved MIME type ends with "pdf", as "application/pdf" does.
     */
    public static boolean isPDFFile(String fullname) {
        String mimeType = getMimeTypeFromExtension(fullname);
        return mimeType != null && mimeType.endsWith("pdf");
    }

    /**
     * The lookup runs in three steps: the platform MimeTypeMap, then MimeTypeUtils, then a generic
     * binary type. The extension is lowercased first because the platform map is keyed on
     * lowercase extensions, so "Photo.JPG" is looked up as "jpg".
     */
    public static String getMimeTypeFromExtension(String fullname) {
        String extension = StringUtils.getExtension(fullname).toLowerCase();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = MimeTypeUtils.get(extension);
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        Debug2.d(fullname + "=" + mimeType);
        return mimeType;
    }

    /**
     * Takes a bare extension, not a full name, and it must be non-null because toLowerCase is
     * called on it.
     */
    public static boolean isURLFile(String extension) {
        if ("url".equals(extension.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a bare extension and accepts three archive extensions in any case.
     */
    public static boolean isOpennableZipFile(String extension) {
        if (("zip".equalsIgnoreCase(extension))
                || ("rar".equalsIgnoreCase(extension))
                || ("alz".equalsIgnoreCase(extension))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExcelFile(String extension) {
        if (("xls".equalsIgnoreCase(extension))
                || ("xlsx".equalsIgnoreCase(extension))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the file line by line and returns the text after the first "URL=" prefix, so the line
     * "URL=abc" yields "abc". It returns null when the file can't be opened, when no line matches
     * or when reading fails.
     */
    public static String getURLFromFile(String file) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
        } catch (Exception e) {
            return null;
        }
        String s;

        try {
            while (true) {
                s = br.readLine();
                if (s == null) {
                    return null;
                }
                if (s.startsWith("URL=")) {
                    return s.substring("URL=".length());
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                br.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Deletes up to 20 of the oldest entries in the cache directory and returns their summed
     * lengths in bytes. It returns 0 when the directory can't be listed.
     */
    public static long removeOldestCache() {
        File caches = new File(C.PATH_CACHE);

        File[] list = caches.listFiles();
        int size;

        int maxToRemove = 20;
        long result = 0;
        if (list != null) {
            size = list.length;
            Arrays.sort(list, new Comparator<File>() {
                public int compare(File a, File b) {
                    // The long difference is reduced to its sign rather than cast to int, because
                    // a cast could overflow and flip the ordering for timestamps far apart.
                    long d = a.lastModified() - b.lastModified();
                    return d < 0 ? -1 : (d > 0 ? 1 : 0);
                }
            });
            // Entries are taken oldest first and at most maxToRemove are deleted; the returned
            // byte total counts each file's length before deletion, whether or not the delete
            // succeeds.
            for (int i = 0; i < size && maxToRemove > 0; i++) {
                result += list[i].length();
                list[i].delete();
                maxToRemove--;
            }
        }
        return result;
    }

    /**
     * Returns the summed lengths of the entries it tries to delete, or 0 when the cache directory
     * can't be listed.
     */
    public static long removeCaches() {
        File caches = new File(C.PATH_CACHE);

        File[] list = caches.listFiles();
        int size;

        int maxToRemove = 20;
        long result = 0;
        if (list != null) {
            size = list.length;
            // Every entry is deleted, and maxToRemove does not stop it.
            for (int i = 0; i < size && maxToRemove > 0; i++) {
                result += list[i].length();
                list[i].delete();
            }
        }
        return result;
    }

    /**
     * Deletes only the direct children of the folder. The folder itself stays, and any child
     * directory that is not empty is not removed, because File.delete fails on non-empty
     * directories.
     */
    public static void deleteFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            return;
        }

        File[] files = folder.listFiles();
        int size;
        if (files != null) {
            size = files.length;
            for (int i = 0; i < size; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * mkdir creates only the last path element, so the parent must already exist. Failure is
     * ignored.
     */
    public static void createFolder(String path) {
        File folder = new File(path);
        folder.mkdir();
    }

    /**
     * Creates any missing parent directories as well. The boolean result is ignored.
     */
    public static void createFolderRecursively(String path) {
        File folder = new File(path);
        folder.mkdirs();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * The existence check skips the delete for a missing file. Whether the delete succeeds is not
     * reported.
     */
    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    // Save a JPEG copy of the image resized according to the given quality,
    // copy its Exif data, and return the new image file path.
    public static String createScaledImageFile(File orgFile, int quality)
            throws Exception {
        // Delegates with a fixed temporary directory as the output location.
        String outPath = "/sdcard/DaumCloud/.tmp/";
        return createScaledImageFile(orgFile, quality, outPath);
    }

    /**
     * outPath must end with a separator, because the original file name is appended to it
     * directly. The output keeps that name, so an earlier copy of a same-named file is
     * overwritten.
     */
    public static String createScaledImageFile(File orgFile, int quality,
            String outPath) throws Exception {
        File out = new File(outPath);
        if (!out.exists()) {
            // mkdir creates only the last directory level. If the parent is missing, opening the
            // output stream fails and null is returned.
            out.mkdir();
        }
        outPath = outPath + orgFile.getName();
        out = new File(outPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            final BitmapFactory.Options option = new BitmapFactory.Options();
            // The first decode reads only the image bounds and allocates no pixels. ImageUtils
            // uses them to build the options for the real decode.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(orgFile.getAbsolutePath(), option);

            BitmapFactory.Options p = ImageUtils.getSizeByQuality(option,
                    quality);

            Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(
                    orgFile.getAbsolutePath(), p);
            Bitmap bitmap_quality = ImageUtils.getBitmapByQuality(bitmap,
                    quality);
            // The JPEG is written at compression quality 100. The quality argument affects only
            // the sizing and bitmap work done by ImageUtils.
            bitmap_quality.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            bitmap.recycle();
            bitmap_quality.recycle();
        } catch (OutOfMemoryError e) {
            Debug2.d("createScaledImageFile : out of memory! => "
                    + e.toString() + " (" + e.getMessage() + " )");
            return null;
        } catch (Exception e) {
            Debug2.d("createScaledImageFile : exception raised => "
                    + e.toString() + " (" + e.getMessage() + " )");
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Debug2.d(e.getMessage());
                }
            }
        }

        // Exif is copied only after the stream is closed in finally, so ExifInterface opens the
        // finished file. A failure here is logged and the path is still returned.
        try {
            ExifInterface orgExif = new ExifInterface(orgFile.getAbsolutePath());
            ExifInterface newExif = new ExifInterface(out.getAbsolutePath());

            ImageUtils.copyExif(orgExif, newExif);
        } catch (Exception e) {
            Debug2.d("Exif failed");
            e.printStackTrace();
        }
        return outPath;
    }

    /**
     * isVideoFile and isMusicFile match on the MIME prefix from getMimeTypeFromExtension.
     */
    public static boolean isVideoFile(String fullname) {
        String mimeType = getMimeTypeFromExtension(fullname);
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isMusicFile(String fullname) {
        String mimeType = getMimeTypeFromExtension(fullname);
        return mimeType != null && mimeType.startsWith("audio");
    }

    /**
     * Only the "html" extension counts, in any case; "htm" does not.
     */
    public static boolean isStyledDoc(String fullname) {
        String extension = StringUtils.getExtension(fullname);
        return "html".equalsIgnoreCase(extension);
    }

    public static boolean isTextFile(String fullname) {
        String extension = StringUtils.getExtension(fullname);
        return "txt".equalsIgnoreCase(extension);
    }

    /**
     * Reads the whole file one byte at a time and returns it as a String. An empty file gives "".
     * A missing file or a read error gives null.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        FileInputStream fileReader = null;
        StringBuffer buff = new StringBuffer("");
        int a;

        try {
            fileReader = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (true) {
                a = fileReader.read();
                // Reading stops at end of file; the bytes are decoded with the default charset,
                // as writeFile encodes them.
                if (a >= 0)
                    bytes.write(a);
                else
                    break;
            }
            fileReader.close();
            buff.append(bytes.toString());
            return buff.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * filePath must have a parent component, because getParent is wrapped in a new File. Missing
     * parent directories are created first. The text is encoded with the platform default charset,
     * and any existing content is replaced. The method returns false on an IOException or an
     * OutOfMemoryError.
     */
    public static boolean writeFile(String filePath, String buff) {
        File file = new File(filePath);

        File parent = new File(file.getParent());
        if (!parent.exists()) {
            createFolderRecursively(parent.getAbsolutePath());
        }

        FileOutputStream fileWriter = null;
        boolean result = false;
        try {
            file.createNewFile();
            fileWriter = new FileOutputStream(file);
            fileWriter.write(buff.getBytes());
            fileWriter.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return result;
    }

    /**
     * Sums file lengths, recursing into subdirectories. A path that doesn't exist or isn't a
     * directory gives 0, because listFiles returns null for it.
     */
    public static long getFolderSize(String folderPath) {
        long result = 0;
        File folder = new File(folderPath);
        File[] list = folder.listFiles();
        File file = null;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                file = list[i];
                if (file.isDirectory()) {
                    result += getFolderSize(file.getAbsolutePath());
                } else {
                    result += file.length();
                }
            }
        } else {
            return 0;
        }
        return result;
    }
    
    /**
     * 가끔 파일 선택창에서 첨부 파일을 선택할때 실제 파일 위치가 아닌 content scheme으로 지정되는 경우가 있다.
     * 해당 filePath가 실제 파일 경로가 아닌 경우 여기서 쿼리로 하여금 얻은 cursor로 해당 파일이 실제 존재하는 곳으로 
     * 내부 파일 시스템 경로르 구해 실제 파일 경로를 반환한다.
     */
    public static String getFilePathFromContentScheme(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();
        // Returns null when the query yields no cursor or no row; a DATA column is assumed.
        Cursor cursor = cr.query(Uri.parse(filePath), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is used, and no row means no path.
            if (!cursor.moveToNext()) {
                return null;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
            return path;
        } finally {
            // Closing in finally frees the cursor on both the early return and the normal return.
            cursor.close();
        }
    }
}
