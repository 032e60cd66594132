/*
 * Maps each URL to a file in the application's cache directory, named by the lowercase hex MD5 of
 * the URL's UTF-8 bytes, and can empty that directory. It only computes and checks paths; callers
 * such as the image loader write the files at the paths getCacheFile gives.
 */
package com.jalredex.education.weex.util.cache;

import com.jalredex.education.weex.application.WeexApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件缓存
 * 以url的md5为文件名，缓存在应用的缓存目录中（页面bundle、网络图片）
 */
public class FileCache {

    private static FileCache instance;

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    /**
     * url 是否已有缓存文件
     */
    public boolean isHadFileCache(String url) {
        File file = getCacheFile(url);
        // A zero-length leftover file counts as not cached.
        return file.exists() && file.length() > 0;
    }

    /**
     * url 对应的缓存文件（可能还不存在）
     */
    public File getCacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative. %032x zero-pads it, so the name is always 32
            // hex characters, even when the digest starts with zero bytes.
            return new File(getCacheDir(), String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 清空缓存目录
     */
    public static void deleteCacheFile() {
        deleteFiles(getCacheDir());
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error; there is then nothing to
        // delete.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first, because a directory can only be deleted once it is empty.
            if (f.isDirectory()) {
                deleteFiles(f);
            }
            f.delete();
        }
    }

    private static File getCacheDir() {
        return WeexApplication.Companion.getApplication().getCacheDir();
    }
}
