/*
 * Caches text by key in a process-wide LruCache, backed by files under a "cache/" directory. Reads
 * try memory first, then fall back to disk and fill memory with what they find. Saves update both
 * memory and disk. Keys are made per-user through CacheUtils.getPersonalKey unless the caller
 * passes currentUser false. Files are written encoded with EncryptionHelper, and keys containing
 * "asset" are read from the app's assets. init must supply a Context before any asset key is read.
 */
package cn.zalsazo.maibaoxian.version;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import cn.zalsazo.maibaoxian.utils.CacheUtils;
import cn.zalsazo.maibaoxian.utils.FileUtils;
import cn.zalsazo.maibaoxian.utils.Utils;

import com.bxdd.broker.EncryptionHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 使用lrucache做内存缓存，首先从内存获取，若内存为空则从sd中获取返回，并同时加入到cache。
 */
public class LruCacheHelper {

    private static LruCacheHelper mInstance;

    /**
     * Static and created in the private constructor, so there is one cache for the whole process.
     */
    private static LruCache<String, String> mLruCache;

    /** 保存文件目录 */
    private final String DIRECTOR_NAME = "cache/";
    /**
     * Set by init; readFromDisk needs it for asset keys.
     */
    private Context mContext;

    private LruCacheHelper() {
        // sizeOf counts UTF-8 bytes, so the budget is one eighth of the maximum heap in bytes; a
        // 256 MB heap gives a 32 MB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                try {
                    return value.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Falls back to the platform default charset if UTF-8 encoding throws.
                return value.getBytes().length;
            }
        };
    }

    public static LruCacheHelper getInstance() {
        if (mInstance == null) {
            synchronized (LruCacheHelper.class) {
                if (mInstance == null) {
                    mInstance = new LruCacheHelper();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * 如果当前内存缓存有，则返回缓存，否则读取文件并把文件返回
     */
    public String get(String key) {
        // Defaults to the current user's personal key.
        return get(key, true);
    }

    /**
     * 如果当前内存缓存有，则返回缓存，否则读取文件并把文件返回
     */
    public String get(String key, boolean currentUser) {
        if (currentUser) {
            key = CacheUtils.getPersonalKey(key);
        }
        String ret = getFromMemoryCache(key);
        // An empty cached value counts as a miss, so missing files are read from disk again on
        // every get.
        if (TextUtils.isEmpty(ret)) {
            //从磁盘读取
            ret = readFromDisk(key);
            // Null becomes "" because LruCache.put throws on a null value.
            ret = ret == null ? "" : ret;
            addToMemoryCache(key, ret);
        }
        return ret;
    }

    /**
     * 清除文件缓存
     */
    public void clear(String key) {
        // The memory entries and disk files are removed for both the key and its per-user key.
        String personalKey = CacheUtils.getPersonalKey(key);
        mLruCache.remove(key);
        if (!TextUtils.isEmpty(personalKey)) {
            mLruCache.remove(personalKey);
            // When the personal key equals the key, that file is deleted below, so it is skipped
            // here.
            if (!TextUtils.equals(personalKey, key)) {
                File personalFile = new File(getFileName(personalKey));
                if (personalFile.exists()) {
                    personalFile.delete();
                }
            }
        }
        String fileName = getFileName(key);
        // Deletes the key's own file after any personal file and both memory entries are gone.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean save(String key, String content) {
        return save(key, content, true);
    }

    public boolean save(String key, String content, boolean currentUser) {
        if (currentUser) {
            key = CacheUtils.getPersonalKey(key);
        }
        // Memory is updated before the disk write. The returned value reports only the disk write,
        // so after a failed write memory still holds the new content.
        mLruCache.remove(key);
        mLruCache.put(key, content);
        return writeToDisk(key, content);
    }

    private void addToMemoryCache(String key, String value) {
        mLruCache.put(key, value);
    }

    private String getFromMemoryCache(String key) {
        return mLruCache.get(key);
    }

    private String readFromDisk(String key) {
        String data = null;

        // Keys containing "asset" are read from the app's assets through mContext and are never
        // decoded.
        if (key.contains("asset")) {
            data = FileUtils.readAssertsFile(mContext, key);
        } else {
            String content = FileUtils.readTextFromSDcard(getFileName(key));
            try {
                // If decoding throws or gives null, the raw file text is returned, so files that
                // were not encoded can still be read.
                data = EncryptionHelper.decodeString(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data == null) {
                data = content;
            }
        }
        return data;
    }

    private boolean writeToDisk(String key, String content) {
        String fileName = getFileName(key);
        // Encoded here so readFromDisk's decodeString can reverse it.
        String enContent = EncryptionHelper.encodeString(content);
        FileUtils instance = FileUtils.getInstance();
        return instance.saveText2Sdcard(enContent, fileName);
    }

    /**
     * 如果传入的是文件名则不做处理。如果传入的是key则做文件名的处理。
     * key应该是没有 FileUtils.ROOT_PATH的
     */
    protected final String getFileName(String key) {
        if (!key.contains(FileUtils.ROOT_PATH)) {
            String rsKey = Utils.replaceStr(key);
            String localDirPath = rsKey + "/";
            String localFilePath = EncryptionHelper.encodeString(key);
            key = DIRECTOR_NAME + localDirPath + localFilePath;
        }
        return key;
    }

    /**
     * Affects every user's entries, not just the current user's.
     */
    public void update() {
        // Removes the whole disk cache directory and empties the memory cache.
        mLruCache.evictAll();
        FileUtils.deleteDir(FileUtils.getFileName(DIRECTOR_NAME));
    }
}
