package com.fl.saas.base.rest;

import android.content.Context;

import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Pre-downloaded resources in the app's cache dir, one folder per kind (e.g. "RainRed").
 */
public class PreResManager {

    private static final String TAG = "YdSDK-PreResManager";
    private static final String RAIN_RED_DIR = "RainRed";

    private PreResManager() {
    }

    /**
     * @return true when {@code <cacheDir>/RainRed} holds no file (or there is no context)
     */
    public static boolean isRainRedCacheEmpty() {
        Context context = DeviceUtil.getContext();
        if (context == null) {
            return true;
        }
        File[] files = new File(context.getCacheDir(), RAIN_RED_DIR).listFiles(File::isFile);
        return files == null || files.length == 0;
    }

    /**
     * Downloads each url into {@code <cacheDir>/<dirName>/<last path segment>} on the calling
     * thread. Files that exist are skipped; failures are logged and skipped.
     */
    public static void handleDownload(String dirName, List<String> urls) {
        Context context = DeviceUtil.getContext();
        if (context == null || urls == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), dirName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogcatUtil.d(TAG, "cannot create " + dir);
            return;
        }
        for (String url : urls) {
            try {
                String name = lastPathSegment(url);
                if (name.isEmpty()) {
                    LogcatUtil.d(TAG, "no file name in " + url);
                    continue;
                }
                File target = new File(dir, name);
                if (target.exists()) {
                    continue;
                }
                download(url, target);
            } catch (Exception e) {
                LogcatUtil.d(TAG, "download failed " + url + ": " + e);
            }
        }
    }

    private static String lastPathSegment(String url) throws IOException {
        String path = new URL(url).getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes into a temporary file first, so that an interrupted download leaves no file that
     * would later be taken as complete.
     */
    private static void download(String url, File target) throws IOException {
        byte[] data = AdHttpUtils.fetch(url);
        File tmp = new File(target.getPath() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp + " to " + target);
            }
        } finally {
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }
}
