package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GalleryFinal photo picker (not served by any registry). No picker screen:
 * the gallery hands back the newest picture in the device's Pictures folder, the camera (a
 * device) answers a failure, and crop cuts the centre square into a new file. Callbacks run at
 * once on the calling thread.
 */
public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /**
     * 单选相册：取 Pictures 目录中最新的图片
     */
    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            callback.onHanlderFailure(requestCode, "相册中没有图片");
        } else {
            callback.onHanlderSuccess(requestCode, Collections.singletonList(new PhotoInfo(newest.getPath())));
        }
    }

    /**
     * 拍照：替身没有相机
     */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        callback.onHanlderFailure(requestCode, "相机不可用");
    }

    /**
     * 裁剪：取图片中间的正方形，存为新文件
     */
    public static void openCrop(int requestCode, String photoPath, OnHanlderResultCallback callback) {
        Bitmap source = BitmapFactory.decodeFile(photoPath);
        if (source == null) {
            callback.onHanlderFailure(requestCode, "图片无法读取");
            return;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        File dir = new File(Environment.getExternalStorageDirectory(), "GalleryFinal");
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            FileOutputStream stream = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
        } catch (IOException e) {
            callback.onHanlderFailure(requestCode, "裁剪失败");
            return;
        }
        callback.onHanlderSuccess(requestCode, Collections.singletonList(new PhotoInfo(out.getPath())));
    }
}
