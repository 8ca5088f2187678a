/*
 * Sends log lines to logcat when debug is set and appends them to a text file on external storage
 * when writeToFile is set. Both flags are static and start false, so nothing is logged until a
 * caller turns one on.
 */
package com.pelnerex.rco.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * log manager
 */
public class FileLogger {

    /**
     * Also checked inside writeLogFile, so direct calls to it do nothing while this is false.
     */
    public static boolean writeToFile;
    public static boolean debug;

    /**
     * Uses one fixed tag for both logcat and the file.
     */
    public static void log(String s) {
        if (debug)
            Log.d("MSXF_OCR", s);
        if (writeToFile) {
            writeLogFile("MSXF_OCR", s);
        }
    }

    public static void logWithTag(String tag, String s) {
        if (debug)
            Log.d(tag, s);
        if (writeToFile) {
            writeLogFile(tag, s);
        }
    }

    static {
        System.getProperty("line.separator");
    }

    public static void writeLogFile(String tag, String txt) {
        if (!writeToFile)
            return;
        String fullLog = tag + ":" + txt;
        // Each call reopens the same file at the root of external storage in append mode and
        // writes one "tag:text" line, so the file keeps growing across runs.
        String path = Environment.getExternalStorageDirectory().getPath() + "/LogFile.txt";
        File file = new File(path);
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        try {
            // 创建FileWriter对象，用来写入字符流
            filerWriter = new FileWriter(file, true);
            // 将缓冲对文件的输出
            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(fullLog);
            bufWriter.newLine();
            // Closing the buffered writer flushes the line; the finally block closes both writers
            // again in case writing threw.
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufWriter != null) {
                    bufWriter.close();
                }
            } catch (IOException e) {
                log(e.toString());
            }
            try {
                if (filerWriter != null) {
                    filerWriter.close();
                }
            } catch (IOException e) {
                log(e.toString());
            }

        }
    }

}
