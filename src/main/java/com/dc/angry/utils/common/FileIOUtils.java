/*
 * File reading and file-system helpers.
 */
package com.dc.angry.utils.common;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.util.List;

public class FileIOUtils {

    public static boolean createOrExistsFile(String filePath) {
        return FileUtils.createOrExistsFile(filePath);
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDir(File dir) {
        return FileUtils.delete(dir);
    }

    public static void close(Closeable... closeables) {
        CloseUtils.closeIO(closeables);
    }

    public static List<String> readFile2List(File file) {
        return com.blankj.utilcode.util.FileIOUtils.readFile2List(file);
    }

    /**
     * Lines st to end, counted from 1, both included; null if the file cannot be read.
     */
    public static List<String> readFile2List(File file, int st, int end) {
        return com.blankj.utilcode.util.FileIOUtils.readFile2List(file, st, end);
    }

    public static String readFile2String(File file) {
        return com.blankj.utilcode.util.FileIOUtils.readFile2String(file);
    }
}
