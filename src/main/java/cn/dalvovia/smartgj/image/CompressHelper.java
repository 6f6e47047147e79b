package cn.dalvovia.smartgj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import cn.dalvovia.smartgj.util.ImageUtil;

/**
 * Shrinks a photo to at most 720 x 960 pixels (either orientation) and writes it as a JPEG of
 * quality 80 in the cache folder. The photo is turned upright by its EXIF orientation on the way,
 * since the written file keeps no EXIF data.
 */
public class CompressHelper {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private static CompressHelper INSTANCE;

    private final Context context;

    private CompressHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CompressHelper getDefault(Context context) {
        if (INSTANCE == null) {
            synchronized (CompressHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CompressHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The compressed copy of file, named "compressed_" + its name; file itself when it cannot be
     * decoded as a picture.
     */
    public File compressToFile(File file) {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int width = Math.max(srcWidth, srcHeight);
        int height = Math.min(srcWidth, srcHeight);
        // The limits follow the photo's orientation: 960 on the long side, 720 on the short one.
        float scale = Math.min(1f, Math.min((float) MAX_HEIGHT / width, (float) MAX_WIDTH / height));

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= width * scale && height / (options.inSampleSize * 2) >= height * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return file;
        }
        int outWidth = Math.round(srcWidth * scale);
        int outHeight = Math.round(srcHeight * scale);
        if (bitmap.getWidth() != outWidth || bitmap.getHeight() != outHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
        }
        int degree = ImageUtil.readPictureDegree(path);
        if (degree != 0) {
            bitmap = ImageUtil.rotaingImageView(degree, bitmap);
        }
        File out = new File(context.getCacheDir(), "compressed_" + file.getName());
        ImageUtil.saveBitmap(bitmap, out.getAbsolutePath(), Bitmap.CompressFormat.JPEG, QUALITY);
        return out;
    }
}
