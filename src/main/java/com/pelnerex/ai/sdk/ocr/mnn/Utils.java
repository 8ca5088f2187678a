/*
 * Prepares on-device files for the native detectors. copyModelFile mirrors one asset folder into a
 * same-named directory under app storage, and a version marker file lets the copy be skipped once
 * it has completed. getLicence reads a licence asset as text. Streams are closed through closeIO,
 * which ignores null and only logs close failures.
 */
package com.pelnerex.ai.sdk.ocr.mnn;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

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

    private static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any existing target is deleted first, then the asset is streamed across in 1 KB chunks; a
     * failure to open the asset propagates to the caller before anything needs closing.
     */
    private static void copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) throws IOException {
        InputStream is = assetManager.open(fromAssetPath);
        FileOutputStream fos = null;
        try {
            File f = new File(toPath);
            if (f.exists()) {
                f.delete();
            }
            fos = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
        } finally {
            closeIO(is);
            closeIO(fos);
        }
    }

    /**
     * Synchronized on the class, so two concurrent calls, for example from both detector wrappers,
     * copy one after the other.
     */
    public static synchronized String copyModelFile(Context context, String modelName) throws IOException {
        File rootPath = new File(context.getFilesDir(), modelName);
        if (!rootPath.exists() || !rootPath.isDirectory()) {
            boolean suc = rootPath.mkdirs();
            if (!suc)
                throw new RuntimeException("modelDir.mkdirs error");
        }

        // 让assets中的模型文件copy 到 data/data/包名/files下面中
        File versionFlag = new File(rootPath, "version.txt");
        String version = null;
        FileReader fileReader = null;
        BufferedReader reader = null;

        // A missing, unreadable or different marker falls through to a full recopy; a matching
        // first line returns the directory without touching the assets.
        try {
            fileReader = new FileReader(versionFlag);
            reader = new BufferedReader(fileReader);
            version = reader.readLine();
            if (TextUtils.equals(version, "2.2.12")) {
                Log.d("Utils","如果版本一致 说明模型文件已复制完成 不需要更新");
                return rootPath.getAbsolutePath();
            }
        } catch (Exception e) {
            // 版本文件缺失或读取失败时重新复制模型文件
        } finally {
            closeIO(reader);
            closeIO(fileReader);
        }

        // Only top-level entries of the asset folder are copied; an empty listing copies nothing
        // but still writes the marker.
        String[] modelNames = context.getAssets().list(modelName);
        if (modelNames != null) {
            for (String name : modelNames) {
                File toFile = new File(rootPath, name);
                copyAsset(context.getAssets(), modelName + "/" + name, toFile.getAbsolutePath());
            }
        }
        // The marker is written last, so if any copy throws, the IOException reaches the caller
        // with no marker written and the next call copies again.
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(versionFlag);
            fileWriter.write("2.2.12");
        } finally {

           closeIO(fileWriter);
        }

        return rootPath.getAbsolutePath();
    }

    /**
     * 读取 assets 中的 licence 文件，读取失败时返回默认值
     */
    public static String getLicence(Context context, String licenceName) {
        InputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            fileInputStream = context.getAssets().open(licenceName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileInputStream != null) {
            try {
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads one byte at a time into memory, then decodes the collected bytes with the
                // platform default charset.
                int read = bufferedInputStream.read();
                while (read != -1) {
                    byteArrayOutputStream.write((byte) read);
                    read = bufferedInputStream.read();
                }
                String result = byteArrayOutputStream.toString();
                return result;
            } catch (IOException e) {
            } finally {
                closeIO(byteArrayOutputStream);
                closeIO(bufferedInputStream);
                closeIO(fileInputStream);

            }
        }
        // Reached when the asset cannot be opened or a read fails; callers then get this fixed
        // fallback rather than null.
        return "examplecorp";
    }
}
