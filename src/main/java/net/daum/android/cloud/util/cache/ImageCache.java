/*
 * Two-level image cache keyed by a cache basename, with a bounded in-memory map of drawables in
 * front of image files on disk. get tries memory, then the file, and moves a decoded file into
 * memory. put writes the file when it is absent or stale and always refreshes the memory entry.
 * Freshness is judged against the model's modified time from DateUtils. File checks and writes go
 * through the ImageFileCacheService held by the application object, so getApplicationContext()
 * must return the app's own Application subclass.
 */
package net.daum.android.cloud.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.service.ImageFileCacheService;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

public class ImageCache {
    private final long MAX_MEMORY = Runtime.getRuntime().maxMemory();
    /** image cache 의 메모리 사용량 설정. max memory 에 대한 사용률. */
    private final double MEMORY_LIMIT_RATIO = 0.3;
    /**
     * Capacity is an entry count, not bytes: with a 64 MiB heap limit, 67,108,864 × 0.3 / 50,000 ≈
     * 402.6, which truncates to 402 entries.
     */
    private final int MAX_CACHE_SIZE = (int) (MAX_MEMORY * MEMORY_LIMIT_RATIO / 50000);
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    public static final long MAX_FILE_CACHE_SIZE = 20 * 1024 * 1024;

    private LinkedHashMap<String, ImageCacheData> cache;

    private static ImageCache instance = null;

    static {
        instance = new ImageCache();
    }

    public static ImageCache getInstance() {
        return instance;
    }

    private ImageCache() {

        // The map is built without access order, so eviction drops the earliest inserted entry,
        // not the least recently read. Putting a key that is already present keeps its position.
        cache = new LinkedHashMap<String, ImageCacheData>() {
            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<String, ImageCacheData> eldest) {
                // Checked after each insertion, so the map holds at most MAX_CACHE_SIZE entries.
                if (size() > MAX_CACHE_SIZE) {
                    Debug2.d("remove from memory");
                    return true;
                }
                return false;
            }

            @Override
            public ImageCacheData remove(Object key) {
                ImageCacheData data = super.remove(key);
                // Clearing the callback detaches the drawable from the view it was drawn in, so a
                // dropped image keeps no view reference.
                if (data != null && data.getImage() != null)
                    data.getImage().setCallback(null);
                data.setImage(null);
                return null;
            }

        };

    }

    public Drawable get(Object model, String cacheBasicName, Context context) {
        Drawable fromMemory = getFromMemoryCache(model, cacheBasicName, context);
        Drawable fromFile = null;

        if (fromMemory == null) {
            fromFile = getFromFileCache(model, cacheBasicName, context);
            if (fromFile == null) {
                Debug2.d("no cache : " + cacheBasicName);
                return null;
            }
        }
        return fromMemory != null ? fromMemory : fromFile;
    }

    private Drawable getFromMemoryCache(Object model, String cacheBasicName,
            Context context) {
        ImageCacheData data = cache.get(cacheBasicName);
        Drawable ret = null;
        if (data != null) {
            long modified = DateUtils.getModifiedTimeFromModel(model);
            if (data.getImage() != null
                    && Math.abs(data.getModified() - modified) <= 2000) {
                ret = data.getImage();
            } else {
                cache.remove(cacheBasicName);
            }
        }
        return ret;
    }

    private Drawable getFromFileCache(Object model, String cacheBasicName,
            Context context) {
        Bitmap ret;
        File target = new File(StringUtils.getCacheFilename(cacheBasicName));
        if (!target.exists()) {
            return null;
        }

        long modified = DateUtils.getModifiedTimeFromModel(model);

        ImageFileCacheService service = ((DaumCloudApplication) context
                .getApplicationContext()).getFileCacheService();
        // The service judges staleness from the model time, and when it reports a deletion this is
        // a miss.
        boolean deleted = service.deleteIfNotVaildFile(target, modified);
        if (deleted) {
            Debug2.d("delete file, modified dates are different, "
                    + cacheBasicName);
            return null;
        }
        Debug2.d("get from file : " + cacheBasicName + ", modified : "
                + modified + ", modified of file : " + target.lastModified());
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            // Decodes at full resolution (sample size 1) with 16 bits per pixel, half the memory
            // of ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            ret = BitmapFactory.decodeFile(target.getAbsolutePath(), opt);
        } catch (Throwable e) {
            return null;
        }
        if (ret == null)
            return null;
        Drawable drawable = new BitmapDrawable(ret);
        // A file hit moves into memory with the model's time, so the next get for that time hits
        // memory.
        cache.put(cacheBasicName, new ImageCacheData(drawable, modified));
        return drawable;
    }

    public void put(Object model, Drawable image, Context context) {
        // The key comes from the model via StringUtils.makeSmallImageCacheKey.
        put(model, StringUtils.makeSmallImageCacheKey(model), image, context);
    }

    public void put(Object model, String cacheBasicName, Drawable image,
            Context context) {
        Debug2.d("start put cache, " + cacheBasicName);
        long modified = DateUtils.getModifiedTimeFromModel(model);
        String cacheFileName = StringUtils.getCacheFilename(cacheBasicName);
        Debug2.d("cache filename : " + cacheFileName);

        File write = new File(cacheFileName);
        // An existing file is first checked against the model time and may be deleted, in which
        // case the check below writes it again.
        if (write.exists()) {
            ImageFileCacheService service = ((DaumCloudApplication) context
                    .getApplicationContext()).getFileCacheService();
            boolean deleted = service.deleteIfNotVaildFile(write, modified);
            if (deleted) {
                Debug2.d("delete file, modified dates are different, "
                        + cacheBasicName);
            }
        }

        if (!write.exists()) {
            ImageFileCacheService service = ((DaumCloudApplication) context
                    .getApplicationContext()).getFileCacheService();
            service.writeToFile(cacheFileName, image, modified);
        }

        // Memory is updated even when the file was kept, replacing any earlier entry for this key.
        cache.put(cacheBasicName, new ImageCacheData(image, modified));

    }

    public void clear() {
        // Only memory is cleared; files on disk stay.
        cache.clear();
    }

    public boolean contains(String cacheBasicName) {
        // Tests presence only, with no time check, so a stale entry or file still counts.
        boolean ret = cache.containsKey(cacheBasicName);
        if (!ret) {
            File target = new File(StringUtils.getCacheFilename(cacheBasicName));
            return target.exists();
        }
        return ret;
    }

}
