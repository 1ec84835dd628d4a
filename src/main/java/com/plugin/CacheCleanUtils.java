package com.plugin;

import android.content.Context;

import java.io.File;

/**
 * Clears the ads' cached files: what the ad runtime downloads into files/tapad/downloads.
 */
public class CacheCleanUtils {
    /**
     * Deletes the ad cache folder's contents and returns the bytes freed.
     */
    public static long clean(Context context) {
        return delete(new File(context.getFilesDir(), "tapad/downloads"));
    }

    private static long delete(File file) {
        long freed = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += child.isDirectory() ? delete(child) : child.length();
                child.delete();
            }
        }
        return freed;
    }
}
