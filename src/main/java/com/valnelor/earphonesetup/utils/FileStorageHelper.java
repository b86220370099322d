package com.valnelor.earphonesetup.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStorageHelper {

    /**
     * Copies the asset folder assetDir ("json/") with its subfolders into destDir; a file that
     * can't be copied is left out.
     */
    public static void copyFilesFromAssets(Context context, String assetDir, String destDir) {
        String dir = assetDir.endsWith("/") ? assetDir.substring(0, assetDir.length() - 1) : assetDir;
        try {
            String[] names = context.getAssets().list(dir);
            if (names == null) return;
            new File(destDir).mkdirs();
            for (String name : names) {
                String asset = dir + "/" + name;
                String[] children = context.getAssets().list(asset);
                if (children != null && children.length > 0) {
                    copyFilesFromAssets(context, asset, new File(destDir, name).getPath());
                } else {
                    readInputStream(new File(destDir, name).getPath(), context.getAssets().open(asset));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole stream to the file at path, creating its folder, and closes the stream.
     */
    public static void readInputStream(String path, InputStream in) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) out.write(buf, 0, n);
        }
    }
}
