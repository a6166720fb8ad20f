/*
 * Reads, writes and removes small UTF-8 text files by path, and hands out cache subdirectories to
 * hold them. I/O errors are printed, not thrown: save2File just returns, and readFile returns
 * null.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the SDK's cache files.
 */
public class FileUtil {

    /**
     * A subdirectory of the app's cache directory, created when missing.
     */
    public static File getCacheDirectory(Context context, String subDir) {
        File dir = new File(context.getCacheDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void save2File(String filePath, String data) {
        // Opening the stream creates the file or truncates an existing one, so earlier content is
        // replaced, not appended to.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile(String filePath) {
        return readFile(new File(filePath));
    }

    /**
     * The whole file as UTF-8 text; null when it is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length taken here, and the loop below keeps
            // reading because one read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // -1 means the file ended before the buffer filled, e.g. it shrank after its
                // length was read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so an early end gives shorter text rather
            // than trailing zero characters.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // A missing path is skipped, and the result of delete is not reported.
        if (file.exists()) {
            file.delete();
        }
    }
}
