package com.pelnerex.localrec.lib.util;

import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cuts a file into pieces for a resumable upload. Piece n (from 1) of /a/v.mp4 is /a/v_n.tmp.
 */
public class BreakpointUtils {
    private static final String TAG = BreakpointUtils.class.getSimpleName();

    /**
     * Writes the pieces of cutSize bytes (the last one shorter) beside the file, replacing
     * earlier ones. False when the file can't be read or a piece can't be written.
     */
    public static boolean getSplitFile(File file, long cutSize) {
        if (file == null || !file.isFile() || cutSize <= 0) {
            return false;
        }
        String path = file.getAbsolutePath();
        int dot = path.lastIndexOf(".");
        String base = dot > path.lastIndexOf(File.separator) ? path.substring(0, dot) : path;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            long left = file.length();
            int n = 1;
            while (left > 0) {
                long size = Math.min(cutSize, left);
                try (OutputStream out = new FileOutputStream(base + "_" + n + ".tmp")) {
                    long piece = size;
                    while (piece > 0) {
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, piece));
                        if (read < 0) {
                            return false;
                        }
                        out.write(buffer, 0, read);
                        piece -= read;
                    }
                }
                left -= size;
                n++;
            }
            return true;
        } catch (IOException e) {
            MsLog.e(TAG, "getSplitFile " + path + ": " + e.getMessage());
            return false;
        }
    }
}
