package com.pelnerex.ai.sdk.ocr.mnn;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds static helpers only. The constructor throws, so even a reflective call cannot create an
 * instance.
 */
public class MsFileUtils {

  private MsFileUtils() {
    throw new AssertionError();
  }

  /**
   * Copy a file from assets
   *
   * @param assetManager Asset manager.
   * @param fromAssetPath Source asset file path.
   * @param toPath Target file path to copy.
   * @return true if the file was copied, false on error.
   */
  public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
    // Any existing target is deleted and recreated before writing. Every exception, including a
    // missing asset, is reported as false.
    try (InputStream is = assetManager.open(fromAssetPath)) {
      File f = new File(toPath);
      if (f.exists()) {
        f.delete();
      }
      f.createNewFile();
      try (FileOutputStream fos = new FileOutputStream(toPath)) {
        copyFile(is, fos);
        fos.flush();
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Copy all bytes of the input stream to the output stream
   *
   * @param is The input stream.
   * @param os The output stream to copy.
   * @throws IOException IOException
   */
  public static void copyFile(InputStream is, OutputStream os) throws IOException {
    // Copies in 1 KB chunks until read returns -1. The caller closes both streams.
    byte[] buffer = new byte[1024];
    int byteCount = 0;
    while ((byteCount = is.read(buffer)) != -1) {
      os.write(buffer, 0, byteCount);
    }
  }

  /**
   * copy contents of assets/detection and assets/live to the files/model directory
   *
   * @param context context
   * @return 模型目录, null on error
   */
  public static String copyModelFile(Context context) {

    // Both asset folders land flat in files/model. A file name present in both ends up as the
    // "live" copy, because that folder is copied second.
    File rootPath = new File(context.getFilesDir(), "model");
    if (!rootPath.exists() || !rootPath.isDirectory()) {
      rootPath.mkdirs();
    }
    try {
      String[] detModelNames = context.getAssets().list("detection");
      if (detModelNames != null)
      for (String name : detModelNames) {
        File toFile = new File(rootPath, name);

        // A false return is not checked, so the loop moves on. Only an exception from list() makes
        // the method return null.
        copyAsset(context.getAssets(), "detection/" + name, toFile.getAbsolutePath());
      }
      String[] liveModelNames = context.getAssets().list("live");
      if (liveModelNames != null)
      for (String name : liveModelNames) {
        File toFile = new File(rootPath, name);
        copyAsset(context.getAssets(), "live/" + name, toFile.getAbsolutePath());
      }

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return rootPath.getAbsolutePath();
  }

}
