/*
 * Image helpers for local picture files. saveImage writes a JPEG copy of a picture into the app
 * cache. compressImageFromFilePath decodes a file at a power-of-two reduced scale so that the
 * result fits the given bounds.
 */
package com.evmetia.advert.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class BitmapUtils {
    /**
     * 把图片另存到应用缓存目录，返回新文件路径；读写失败时返回原路径
     */
    public static String saveImage(String photoPath, Context context) {
        // A null bitmap means the file could not be decoded, so the caller gets its own path back
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        if (bitmap == null) {
            return photoPath;
        }
        // The millisecond timestamp in the name keeps a later save from reusing an earlier file
        // name.
        File file = new File(context.getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return photoPath;
        }
        return file.getPath();
    }

    /**
     * 按宽高上限缩小采样读取图片
     */
    public static Bitmap compressImageFromFilePath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; it allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the next halving still meets a bound. For a 4000x3000 image
        // with bounds 1000x1000, the sample goes 1, 2, 4, because 4000/8=500 and 3000/8=375 are
        // both below the bounds. The decoded result is then about 1000x750.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
