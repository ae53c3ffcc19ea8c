/*
 * Stores string values on disk through a single DiskLruCache, kept in its own cache subdirectory
 * and reached through one lazily created shared instance. The constructor opens the cache once. If
 * opening fails, the field stays null, every read returns null, and writes and removals return
 * without doing anything. Reads take value index 0 of a snapshot, and writes fill that same single
 * index, commit, then flush.
 */
package com.zero.tan.utils;

import android.support.annotation.Nullable;

import com.transsion.core.utils.AppUtil;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.DiskLruCache;
import com.zero.ta.common.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class DiskCacheUtil {
	private static DiskLruCache diskCache;

	private static DiskCacheUtil instance;

	private DiskCacheUtil() {
		try {
			// Versioned by the app version code, with one value per entry, capped at 1024 * 1024 *
			// 100 = 104,857,600 bytes.
			diskCache = DiskLruCache.open(getCacheDir(), AppUtil.getVersionCode(), 1, 1024 * 1024 * 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static DiskCacheUtil getInstance() {
		if (instance == null) {
			synchronized (DiskCacheUtil.class) {
				if (instance == null) {
					instance = new DiskCacheUtil();
				}
			}
		}
		return instance;
	}

	@Nullable
	public synchronized String getString(String key) {
		if (diskCache == null || diskCache.isClosed()) {
			return null;
		}
		String value = null;
		try {
			DiskLruCache.Snapshot snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			value = snapshot.getString(0);
			AdLogUtil.TAN.d("get content successful.key=" + key + ", value=" + value);
		} catch (IOException e) {
            AdLogUtil.TAN.e("read cache error: " + e.toString());
		}
		return value;
	}

	public synchronized void putString(String key, String value) {
		if (diskCache == null || diskCache.isClosed()) {
			return;
		}
		DiskLruCache.Editor editor = null;
		try {
			editor = diskCache.edit(key);
			if (editor != null) {
				editor.set(0, value);
				editor.commit();
				// 主要是用于同步缓存操作日志文件的
				diskCache.flush();
				AdLogUtil.TAN.d("put content successful. key=" + key);
			}
		} catch (IOException e) {
			AdLogUtil.TAN.e("write cache error: " + e.toString());
			// When a write fails, the editor is aborted so the entry's pending edit is released; a
			// failure while aborting is only logged.
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException e1) {
                AdLogUtil.TAN.e("write cache error: " + e1.toString());
			}
		}
	}

	public void remove(String key) {
		if (diskCache == null || diskCache.isClosed()) {
			return;
		}
		try {
			diskCache.remove(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    private File getCacheDir() {
        // The directory is created under the app cache path on first use.
        File subCacheDir = new File(FileUtil.getAppDateCachePath(), "ZERO_AD_SDK_LRUCACHE");
        if (!subCacheDir.exists()) {
            subCacheDir.mkdirs();
        }
        return subCacheDir;
    }

}
