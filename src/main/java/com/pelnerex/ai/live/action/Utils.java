/*
 * File helpers for the SDK's bundled assets. copyModelFile copies the files listed under an asset
 * folder into a same-named folder in app storage and records a version marker. Later calls with a
 * matching marker skip the copy and just return the folder path. copyAsset streams one asset to a
 * file, and closeIO closes streams while ignoring failures. getLicence reads a whole asset as
 * text, falling back to a fixed default string.
 */
package com.pelnerex.ai.live.action;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Synchronized on the Utils class, so two threads cannot copy at once. A failed mkdirs throws
     * RuntimeException rather than IOException.
     */
    public static synchronized String copyModelFile(Context context,
                                                    String outDirName) throws IOException {
        File modelDir = new File(context.getFilesDir(), outDirName);
        if (!modelDir.exists() || !modelDir.isDirectory()) {
            if (!modelDir.mkdirs()) {
                throw new RuntimeException("modelDir.mkdirs error");
            }
        }
        File verFile = new File(modelDir, "version.txt");
        FileReader fileReader = null;
        BufferedReader br = null;
        try {
            fileReader = new FileReader(verFile);
            br = new BufferedReader(fileReader);
            String ver = br.readLine();
            // A missing or unreadable marker file throws into the empty catch, and a different
            // first line fails this test. Both cases fall through to a full recopy.
            if (TextUtils.equals(ver, "1.1.8")) {
                return modelDir.getAbsolutePath();
            }
        } catch (Exception e) {
            // 版本文件不存在或读取失败时重新复制模型
        } finally {
            closeIO(br);
            closeIO(fileReader);
        }
        String[] fileList = context.getAssets().list(outDirName);
        if (fileList != null) {
            for (String file : fileList) {
                File outFile = new File(modelDir, file);
                copyAsset(context.getAssets(), outDirName + "/" + file, outFile.getAbsolutePath());
            }
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(verFile);
            // Written only after every asset has been copied. A copy that fails part way therefore
            // leaves no matching marker, and the next call copies again.
            fileWriter.write("1.1.8");
        } finally {
            closeIO(fileWriter);
        }
        return modelDir.getAbsolutePath();
    }

    private static void copyAsset(AssetManager aMgr, String assetPath,
                                  String outPath) throws IOException {
        InputStream iStr = aMgr.open(assetPath);
        FileOutputStream fos = null;
        try {
            File outFile = new File(outPath);
            // Any existing file is removed first. The stream is then copied in 1 KB chunks until
            // read returns -1.
            if (outFile.exists()) {
                outFile.delete();
            }
            fos = new FileOutputStream(outPath);
            byte[] buf = new byte[1024];
            int rlen;
            while ((rlen = iStr.read(buf)) != -1) {
                fos.write(buf, 0, rlen);
            }
        } finally {
            // Both streams are closed even when the copy throws, and the exception still
            // propagates to copyModelFile.
            closeIO(iStr);
            closeIO(fos);
        }
    }

    private static void closeIO(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getLicence(Context context, String fileName) {
        String license = "msxf";

        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            BufferedInputStream bis = null;
            ByteArrayOutputStream bos = null;
            try {
                bis = new BufferedInputStream(is);
                bos = new ByteArrayOutputStream();
                int c;

                c = bis.read();
                while (c != -1) {
                    bos.write((byte) c);
                    c = bis.read();
                }
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset. The default is replaced only after the whole asset has been read, so a
                // read error or a missing asset returns it unchanged.
                license = bos.toString();
            } catch (IOException e) {
                // 读取失败时返回默认值
            } finally {
                closeIO(bos);
                closeIO(bis);
                closeIO(is);
            }
        }

        return license;
    }
}
