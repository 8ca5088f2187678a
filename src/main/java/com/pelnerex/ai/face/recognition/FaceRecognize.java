/*
 * Wraps a native face recognition library. A static block loads two native libraries, and init
 * builds a licence string and an on-disk model directory, then hands both to nativeInit with four
 * threads. Detection, correction, comparison and recognition are static native methods that take
 * frames, bitmaps or path strings. Every native method and copyModelFile is static synchronized,
 * so all of them lock the FaceRecognize class and run one at a time across threads. Model assets
 * are copied only when a stored version marker differs from the build's SDK version.
 */
package com.pelnerex.ai.face.recognition;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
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

public class FaceRecognize {

    private static final String TAG = "FaceRecognize";

    private static native synchronized int nativeInit(Context context,String path, String license, int threadsNumber);

    private static native synchronized  void nativeSetFaceQualityConfig(FaceQualityConfig config);

    public static native synchronized  FaceInfo[] detFaceYuv(byte[] nv21, int width, int height, int Ori);

    public static native synchronized  FaceInfo[] detFaceRgb(Bitmap bitmap);

    public static native synchronized  Bitmap correctFaceYuv(byte[] nv21, int width, int height, int pos);

    public static native synchronized  Bitmap correctFace(Bitmap bitmap);

    public static native synchronized  double comparisonFace(String image1, String image2);

    public static native synchronized  FaceRecognizeResult[] recognizeFaces(String targetImage, String[] images);

    public static void setFaceQualityConfig(FaceQualityConfig config){
        nativeSetFaceQualityConfig(config);
    }

    /**
     * 释放资源
     */
    public static void unInit(){
        nativeUnInit();
    }
    private static native synchronized void nativeUnInit();

    /**
     * Null-safe close that prints and swallows IOException, so one failed close does not stop the
     * next close in a finally block.
     */
    private static void closeIO(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void copyAsset(AssetManager assetManager, String from, String to) throws IOException {
        InputStream assetsInputStream = assetManager.open(from);
        FileOutputStream fileOutputStream = null;
        try {
            File outFile = new File(to);
            if(outFile.exists()){
                outFile.delete();
            }
            fileOutputStream = new FileOutputStream(to);
            // Streams in 1024-byte chunks: read returns -1 at the end of the asset, and only
            // byteCount bytes of each chunk are written.
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = assetsInputStream.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                fileOutputStream.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
            }
        } finally {
            closeIO(assetsInputStream);
            closeIO(fileOutputStream);
        }
    }
    public static synchronized String copyModelFile(Context context) throws IOException {
        File modelDir= new File(context.getFilesDir(),"recognition");
        // A failed mkdirs throws RuntimeException, which init catches and turns into -1.
        if (!modelDir.exists() || !modelDir.isDirectory()) {
            boolean mkDir = modelDir.mkdirs();
            if (!mkDir) {
                throw new RuntimeException("modelDir.mkdirs error");
            }
        }
        File versionFile = new File(modelDir,"version.txt");
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        // If the first line of version.txt equals the current SDK version, the models were already
        // copied and the path returns at once; a missing file throws and falls through to copying.
        try {
            fileReader = new FileReader(versionFile);
            bufferedReader = new BufferedReader(fileReader);
            String versionName = bufferedReader.readLine();
            if(TextUtils.equals(versionName, BuildConfig.FACE_RECOGNITION_SDK_VERSION)){
                return modelDir.getAbsolutePath();
            }
        }catch (Exception e){
            // missing or unreadable version file: copy the models again
        }finally {
            closeIO(bufferedReader);
            closeIO(fileReader);
        }
        // Copies every file listed under the recognition asset folder into modelDir and overwrites
        // existing ones; a null list copies nothing.
        String []files =  context.getAssets().list("recognition");
        if(files!=null){
            for(String file:files){
                File outFile = new File(modelDir,file);
                copyAsset(context.getAssets(),"recognition/"+file,outFile.getAbsolutePath());
            }
        }

        // The marker is written only after all copies succeed, so a copy that throws leaves the
        // old marker or none, and the next call copies again.
        FileWriter fileWriter = null;
        try {

            fileWriter = new FileWriter(versionFile);
            fileWriter.write(BuildConfig.FACE_RECOGNITION_SDK_VERSION);
        } finally {
            closeIO(fileWriter);
        }
        return modelDir.getAbsolutePath();
    }

    /**
     * Returns the named asset's bytes decoded with the platform default charset. If the asset
     * cannot be opened or read, it returns a fixed fallback string, so it never returns null.
     */
    public static String getLicence(Context context,String licenceName){
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(licenceName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(inputStream!=null){
            BufferedInputStream bufferedInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(inputStream);
                byteArrayOutputStream = new ByteArrayOutputStream();
                int nextByte = bufferedInputStream.read();
                while(nextByte!=-1){
                    byteArrayOutputStream.write((byte)nextByte);
                    nextByte = bufferedInputStream.read();
                }
                return byteArrayOutputStream.toString();
            } catch (IOException e) {
                // fall back to the default licence
            }finally {
                closeIO(byteArrayOutputStream);
                closeIO(bufferedInputStream);
                closeIO(inputStream);
            }
        }
        return "acme";
    }
    static {
        System.loadLibrary("MNN");
        System.loadLibrary("msxf-face-recognition");
    }

    /**
     * Returns -1 when the model copy throws and otherwise whatever nativeInit returns; a missing
     * licence asset does not fail here because getLicence falls back.
     */
    public static int init(Context context,String licenceName){
        String licence = getLicence(context,licenceName);
        String modelPath;
        try {
            modelPath = copyModelFile(context);
        }catch (Exception e){
            Log.e(TAG,"模型文件copy error  "+e.getMessage());
            return -1;
        }
        int ret = nativeInit(context,modelPath,licence,4);
        return ret;
    }
}
