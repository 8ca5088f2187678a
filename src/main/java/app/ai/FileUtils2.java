package app.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image files that MsAiServiceManager sends to the AI server: checked, and scaled down into
 * cacheDir when they are larger than the server takes.
 */
public final class FileUtils2 {

    public static final String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/msxf/aiCache";

    /** Files up to this size are sent as they are. */
    private static final long MAX_SIZE = 1024 * 1024;

    private static final int MAX_SIDE = 1920;

    public static boolean isValidFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * The file itself when small enough, else a JPEG copy in cacheDir with its longer side at most
     * MAX_SIDE; null when the image can't be read or written.
     */
    public static File prepareFile(File file) {
        if (file.length() <= MAX_SIZE) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        File out = new File(cacheDir, "prepared_" + file.getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
