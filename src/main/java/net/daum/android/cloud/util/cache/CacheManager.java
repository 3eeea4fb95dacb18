/*
 * Tracks cached files in an in-memory JSON object that maps each key to its filename and add time,
 * and mirrors that object to a hidden info file. The singleton loads or creates the file once, at
 * class load. addKey, addKeyAndSave and addFilename add entries and saveToFile writes them back,
 * while deleteCacheFiles and removeRealCacheFileByKey delete the physical files. sync reconciles
 * the two sides by dropping entries whose file is gone and deleting files that no entry names.
 * Expiry is counted in whole days from the recorded time.
 */
package net.daum.android.cloud.util.cache;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

    private static final String FILENAME="." + "cache_info.txt";
    private static final String CACHE_PATH = C.PATH_CACHE;
    /**
     * Add times are stored in this pattern, year through seconds with no separators, and
     * getAddedDateOf parses them back with the same instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    @SuppressWarnings("rawtypes")
    private static final Integer EXISTS_ONLY_LOCALLY = 1;
    private static final Integer EXISTS_LOCALLY_AND_IN_CACHE_INFO = 2;

    @SuppressWarnings("rawtypes")
    private JSONObject jsonObject;

    private static CacheManager instance=null;
    static {
    	// Runs during class initialization, so the info file is read or created the first time the
    	// class is used.
    	instance=new CacheManager();
    }
    public static CacheManager getInstance() {
    	return instance;
    }

    private CacheManager() {
        init();
    }

    /**
     * Walks keys in JSON iteration order, deleting each file and adding its byte length, until the
     * total reaches sizeToDelete. The key that reaches the limit has its entry removed as well.
     * Returns the bytes counted, which can exceed the request.
     */
    public long deleteCacheFiles(long sizeToDelete) {
        long count = 0;
        int count2 = 0;

        @SuppressWarnings("rawtypes")
        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            count2++;
            count += removeRealCacheFileByKey(key);
            if (count >= sizeToDelete) {
                // The entry is removed whether or not its file existed, and a missing file counts
                // as zero bytes.
                iter.remove();
                break;
            } else {
                iter.remove();
                Debug2.d("Remove Iteration #" + Integer.toString(count2));
            }
        }
        // Saving after the loop keeps the removed keys out of the info file.
        saveToFile();
        return count;
    }

    @SuppressWarnings("rawtypes")
    public boolean hasCaches() {
        Iterator iter = jsonObject.keys();
        // True when at least one entry is tracked, whether or not its file still exists.
        return iter.hasNext();
    }

    private void init() {
        // A missing info file is created holding "{}" and the state starts empty; otherwise the
        // file is parsed.
        if (exists()!=true) {
            createEmptyFile();
            setToEmpty();
        } else {
            loadFromFile();
        }
    }

    private void setToEmpty() {
        jsonObject = getEmptyObject();
    }

    private void loadFromFile() {
        String content = FileUtils.readFile(getCacheInfoPath());
        // Null content and invalid JSON both leave an empty object in memory, and the file on disk
        // stays as it is until the next save overwrites it.
        if (content == null) {
            setToEmpty();
            content = getEmptyContentString();
        } else {
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
                setToEmpty();
            }
        }
    }

    private JSONObject getEmptyObject() {
        // Parsing "{}" yields an empty object; null comes back only if that parse fails.
        JSONObject object = null;
        try {
            object = new JSONObject(getEmptyContentString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private boolean createEmptyFile() {
        return FileUtils.writeFile(getCacheInfoPath(), getEmptyContentString());
    }

    private String getEmptyContentString() {
        return "{}";
    }

    private String getCacheInfoPath() {
        return CACHE_PATH + FILENAME;
    }

    private boolean exists() {
        File file = new File(getCacheInfoPath());
        return file.exists();
    }

    private String keyToFilename(String key) {
        return StringUtils.getCacheBasename(key);
    }

    public void addKeyAndSave(String key) throws CachingFailedException {
        // The entry is added first so that saveToFile writes it. If the write fails, the entry is
        // removed again so memory matches disk, and the caller gets CachingFailedException.
        addKey(key);
        boolean result = saveToFile();
        if (!result) {
            jsonObject.remove(key);
            throw new CachingFailedException();
        }
        Debug2.d("save result : " + ((result == true)? "success":"failure"));
    }

    public void addKey(String key) throws CachingFailedException {
        Debug2.d("add : " + key);
        String filename = keyToFilename(key);
        // Re-adding an existing key replaces its entry and refreshes the date, which restarts its
        // expiry.
        String dateString = dateFormat.format((new Date()));
        try {
            JSONObject obj = new JSONObject();
            obj.put("filename", filename);
            obj.put("date", dateString);
            jsonObject.put(key, obj);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CachingFailedException();
        }
    }

    public void addFilename(String cachePath) throws CachingFailedException {
        // The path must contain a '#' after its last '/'; otherwise getKeyFromCachePath throws.
        String key = getKeyFromCachePath(cachePath);
        addKey(key);
    }

    public boolean saveToFile() {
        boolean result = true;
        try {
            // Written with two-space indentation. A false return from FileUtils.writeFile or a
            // JSON error both yield false.
            result = FileUtils.writeFile(getCacheInfoPath(), jsonObject.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private Date getAddedDateOf(String key) {
        String dateString = null;
        try {
            // A missing key or a non-object value returns null. An unparsable date string also
            // ends as null after it is logged.
            dateString = jsonObject.getJSONObject(key).getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public int getDaysSinceCreation(String key) throws Exception {
        Date date = getAddedDateOf(key);
        if (date == null) {
            throw new Exception();
        }
        Date today = new Date();
        // Truncating division gives whole days: an entry added 36 hours ago gives 129,600,000 /
        // 86,400,000 = 1.
        int days = (int) ((today.getTime() - date.getTime()) / (1000*60*60*24));
        return days;
    }

    public boolean isExpired(String key, int days) {
        boolean result = false;
        try {
            // A key expires once the day count reaches the limit: with days 7, an entry 7 days old
            // is expired and one 6 days old is not. An unreadable date raises an exception, which
            // is caught, and the key counts as not expired.
            if (getDaysSinceCreation(key) >= days) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long removeRealCacheFileByKey(String key) {
        String filename = null;
        try {
            // An unknown key is logged and yields 0 bytes, with nothing deleted.
            filename = jsonObject.getJSONObject(key).getString("filename");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (filename != null) {
            return removeRealCacheFile(filename);
        }
        return 0;
    }

    private long removeRealCacheFile(String filename) {
        String path = CACHE_PATH + filename;
        File file = new File(path);
        // The length is read before deleting. java.io.File reports 0 for a missing file, so such
        // keys add nothing to the total.
        long size = file.length();
        file.delete();
        return size;
    }

    private String getKeyFromCachePath(String cachePath) {
        // The key is the text between the last '/' and the last '#', so "/cache/abc#2" gives
        // "abc".
        String key = cachePath.substring(cachePath.lastIndexOf('/') + 1, cachePath.lastIndexOf('#'));
        return key;
    }

    private String getFilenameByKey(String key) throws JSONException {
        return jsonObject.getJSONObject(key).getString("filename");
    }

    public void sync() {
        Debug2.d("Syncing...");
        HashMap<String, Integer> cacheFiles = getCacheFilesSet();
        // Order matters. This step marks every file named by an entry with status 2, and the next
        // step deletes only files still at 1; swapping them would delete every tracked file.
        syncRemoveUnnecessaryCacheInfo(cacheFiles);
        syncRemoveNotManagedPhysicalCaches(cacheFiles);
        // Saving comes last and writes the pruned entries. The info file uses the same path prefix
        // as cache files, so if the listing includes it, it is marked unmanaged and deleted, and
        // this write puts it back.
        saveToFile();
        Debug2.d("Sync finished.");
    }

    private void syncRemoveNotManagedPhysicalCaches(HashMap<String, Integer> cacheFiles) {
        // 캐시 정보에는 기록되지 않았는데 실제 파일만 존재하는 것들을 삭제함
        for (Map.Entry<String, Integer> entry : cacheFiles.entrySet()) {
            String filename = entry.getKey();
            Integer status = entry.getValue();
            if (status == EXISTS_ONLY_LOCALLY) {
                File file;
                String fileFullPath = CACHE_PATH + filename;
                file = new File(fileFullPath);
                file.delete();
            }
        }
    }

    private void syncRemoveUnnecessaryCacheInfo(HashMap<String, Integer> cacheFiles) {
        @SuppressWarnings("rawtypes")
        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String filename;
            try {
                filename = getFilenameByKey(key);
            } catch (JSONException e) {
                e.printStackTrace();
                iter.remove();
                Debug2.d("Removed a key with error. key => " + key);
                continue;
            }
            boolean isCacheReallyExistsPhysically;
            // Entries whose filename is missing from the folder listing are dropped, which is
            // every entry when the listing is empty.
            if (cacheFiles.get(filename) != null) {
                isCacheReallyExistsPhysically = true;
            } else {
                isCacheReallyExistsPhysically = false;
            }
            // 캐시 정보에는 기록되었는데 실제 파일은 존재하지 않는 것들을 삭제함
            if (isCacheReallyExistsPhysically == true) {
                cacheFiles.put(filename, EXISTS_LOCALLY_AND_IN_CACHE_INFO);
            } else {
                iter.remove();
            }
        }
    }

    /**
     * 잘못 기록된 캐시 캐시정보를 제거하기 위해 사용하는 캐시 파일을 가져옴
     */
    private HashMap<String, Integer> getCacheFilesSet() {
        HashMap<String, Integer> cacheFiles = new HashMap<String, Integer>();
        File folder = new File(CACHE_PATH);
        // folder.list() returns null when the folder is missing or unreadable. The empty map that
        // results makes sync drop every entry.
        String[] files = folder.list();
        if (files != null) {
            for (String filename : files) {
                cacheFiles.put(filename, EXISTS_ONLY_LOCALLY);
            }
        } else {
            return cacheFiles;
        }
        return cacheFiles;
    }
}
