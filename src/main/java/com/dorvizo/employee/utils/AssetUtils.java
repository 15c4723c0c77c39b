/*
 * Reads a whole file from the app's assets into a String, and returns an empty string when the
 * file cannot be opened or read.
 */
package com.dorvizo.employee.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset文件读取工具类
 */
public class AssetUtils {

    /**
     * 读取assets目录下文件内容
     */
    public static String readAssetFile(Context context, String name) {
        String string = "";
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

        try {
            InputStream inputStream = context.getAssets().open(name);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int len = -1;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = bis.read(buffer)) != -1) {
                arrayOutputStream.write(buffer, 0, len);
            }
            // Bytes are decoded with the platform default charset.
            string = arrayOutputStream.toString();
            arrayOutputStream.close();
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return string;
    }

}
