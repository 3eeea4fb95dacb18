/*
 * Uses the same memory-then-file lookup and write-through as ImageCache, but memory holds at most
 * five drawables, so only a few large decoded bitmaps stay resident. get checks memory against the
 * model's modified time, then falls back to the disk file through the application's
 * ImageFileCacheService, decoding it and moving it into memory. put refreshes the file when it is
 * absent or stale and always updates memory.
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

public class LargeImageCache {
    
    /**
     * Entry count: the sixth insertion evicts the earliest inserted entry.
     */
    private final int MAX_CACHE_SIZE = 5;

    private LinkedHashMap<String, ImageCacheData> cache;

    private static LargeImageCache instance = null;

    static {
        instance = new LargeImageCache();
    }

    public static LargeImageCache getInstance() {
        return instance;
    }

    private LargeImageCache() {

        // Insertion-ordered map, so an often-read entry is still evicted once five later keys have
        // been inserted.
        cache = new LinkedHashMap<String, ImageCacheData>() {
            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<String, ImageCacheData> eldest) {
                if (size() > MAX_CACHE_SIZE) {
                    Debug2.d("remove from memory");
                    return true;
                }
                return false;
            }

            @Override
            public ImageCacheData remove(Object key) {
                ImageCacheData data = super.remove(key);
                // Detaching the callback leaves the removed drawable with no reference to its
                // view.
                if (data != null && data.getImage() != null)
                    data.getImage().setCallback(null);
                data.setImage(null);
                return null;
            }

        };

    }


    public Drawable get(Object model, String cacheBasicName, Context context) {
        Debug2.d("start get cache, " + cacheBasicName);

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


    private Drawable getFromMemoryCache(Object model, String cacheBasicName, Context context) {
        ImageCacheData data = cache.get(cacheBasicName);
        Drawable ret = null;
        if (data != null) {
            long modified = DateUtils.getModifiedTimeFromModel(model);
            // The tolerance is 2 seconds: a stored 5,000 against a model 6,999 hits. Outside it,
            // the entry is removed and the file is tried.
            if (data.getImage() != null && Math.abs(data.getModified() - modified) <= 2000) {
                Debug2.d("get from memory : " + cacheBasicName + ", modified : " + data.getModified());
                ret = data.getImage();
            } else {
                cache.remove(cacheBasicName);
            }
        }
        return ret;
    }

    private Drawable getFromFileCache(Object model, String cacheBasicName, Context context) {
        Bitmap ret;
        File target = new File(StringUtils.getCacheFilename(cacheBasicName));
        if (!target.exists()) {
            return null;
        }

        long modified = DateUtils.getModifiedTimeFromModel(model);

        ImageFileCacheService service = ((DaumCloudApplication) context.getApplicationContext()).getFileCacheService();
        // When the service reports it deleted a stale file, this is a miss.
        boolean deleted = service.deleteIfNotVaildFile(target, modified);
        if (deleted) {
            Debug2.d("delete file, modified dates are different, " + cacheBasicName);
            return null;
        }

        Debug2.d("get from file : " + cacheBasicName + ", modified : " + modified + ", modified of file : " + target.lastModified());

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            // Full-size decode at 16 bits per pixel.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            ret = BitmapFactory.decodeFile(target.getAbsolutePath(), opt);
        } catch (Throwable e) {
            return null;
        }

        if (ret == null)
            return null;

        Drawable drawable = new BitmapDrawable(ret);

        // The decoded file moves into memory with the model's time, possibly evicting the earliest
        // inserted entry.
        cache.put(cacheBasicName, new ImageCacheData(drawable, modified));
        return drawable;
    }

    public void put(Object model, Drawable image, Context context) {
        // The default key is the same one ImageCache builds, so a model cached through both
        // classes shares one disk file name via getCacheFilename.
        put(model, StringUtils.makeSmallImageCacheKey(model), image, context);
    }

    public void put(Object model, String cacheBasicName, Drawable image, Context context) {
        Debug2.d("start put cache, " + cacheBasicName);
        long modified = DateUtils.getModifiedTimeFromModel(model);
        String cacheFileName = StringUtils.getCacheFilename(cacheBasicName);

        File write = new File(cacheFileName);
        // A stale existing file is deleted here, so the check below writes it again.
        if (write.exists()) {
            ImageFileCacheService service = ((DaumCloudApplication) context.getApplicationContext()).getFileCacheService();
            boolean deleted = service.deleteIfNotVaildFile(write, modified);
            if (deleted) {
                Debug2.d("delete file, modified dates are different, " + cacheBasicName);
            }

        }

        if (!write.exists()) {
            ImageFileCacheService service = ((DaumCloudApplication) context.getApplicationContext()).getFileCacheService();
            service.writeToFile(cacheFileName, image, modified);
        }

        // Memory is always updated, replacing any earlier entry for this key.
        cache.put(cacheBasicName, new ImageCacheData(image, modified));

    }

    public boolean contains(String cacheBasicName) {
        // Tests presence only, with no time check.
        boolean ret = cache.containsKey(cacheBasicName);
        if (!ret) {
            File target = new File(StringUtils.getCacheFilename(cacheBasicName));
            return target.exists();
        }
        return ret;
    }



    public void clear() {
        // Only memory is cleared; disk files remain.
        cache.clear();
    }



}
