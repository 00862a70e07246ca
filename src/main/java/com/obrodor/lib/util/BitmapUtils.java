/*
 * Static helpers that create, convert, shrink and store Android bitmaps. Bitmaps come from text
 * drawn on a white canvas, from a view drawn on a canvas, or from decoded bytes. bitmapToBytes
 * produces PNG bytes, which compressBitmap uses for its first size check and saveBitmapToFile
 * writes to app-private storage. saveBitmapToPictures checks isExternalStorageWritable and then
 * writes a JPEG to public external storage. No state is kept between calls.
 */
package com.obrodor.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextPaint;
import android.view.View;

import com.obrodor.lib.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * 通过paint,text,矩阵(width,height)长宽绘制bitmap
     */
    public static Bitmap drawTextBitmap(TextPaint paint, String text,
                                        int width, int height) {

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // This changes the caller's paint, so its alignment stays CENTER after this method
        // returns.
        paint.setTextAlign(Paint.Align.CENTER);

        // With CENTER alignment, x is the middle of the bitmap. y is a baseline chosen so the
        // measured glyph box is centered vertically, using integer division. Example: height 100
        // with bounds top -30 and bottom 10 gives a baseline of 50 + 10 = 60, so the glyph box
        // spans 30 to 70.
        canvas.drawText(text, width / 2, height / 2 - (bounds.top + bounds.bottom) / 2, paint);
        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * 字节数组转图片
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // An empty array returns null without decoding. The array itself must not be null. Bytes
        // that cannot be decoded give null, as decodeByteArray returns.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return null;
    }

    /**
     * 图片转字节数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * view转bitmap
     */
    public static Bitmap viewToBitmap(View view, int width, int height) {
        // The size comes from the arguments, not from the view's measured size, so any part of the
        // view outside width by height is cut off.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // The background, or plain white when there is none, is painted first so transparent areas
        // of the view are not left transparent in the result.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存bitmap到公共目录
     *
     * @return 成功即保存的路径，否则null
     */
    public static String saveBitmapToPictures(Bitmap bitmap) {
        if (!isExternalStorageWritable()) {
            Logger.error("isExternalStorageWritable false:no sdcard");
            return null;
        }
        // An older folder at the root of external storage is cleared first: its image file is
        // deleted, then the folder, which deletes only if it is then empty.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/shared_images");
        if (path.exists()) {
            File file = new File(path, "dashixiong_share_img.jpeg");
            if (file.exists()) {
                file.delete();
            }
            path.delete();
        }
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        Logger.debug("root:" + root);
        path = new File(root, File.separator + "dashixiong");
        if (!path.exists()) {
            path.mkdirs();
        }
        // The name is fixed, so each call overwrites the previous shared image instead of adding a
        // new file.
        File file = new File(path, "dashixiong_share_img.jpeg");
        if (file.exists()) {
            file.delete();
        }
        // 创建新文件
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 压缩到接近限定尺寸(不完全相等)
     *
     * @param compressedSize 期待的尺寸
     */
    public static Bitmap compressBitmap(final int compressedSize, Bitmap bitmap) {
        //只对bitmap有效
        if (bitmap == null || compressedSize <= 0) {
            return null;
        }
        // The first size check uses lossless PNG bytes. If they already fit, the original bitmap
        // is returned unchanged.
        byte[] data = BitmapUtils.bitmapToBytes(bitmap);
        int size = data.length;
        Logger.debug("compressBitmap byte length before compressed:" + size);
        //每次质量比对压缩
        int quality = 100;
        // Each pass lowers quality by 10 and re-encodes the bitmap decoded from the previous pass,
        // so the loss adds up. Quality runs 90, 80 and so on down to 0, which allows at most ten
        // passes. Example: with a limit of 100000 and a PNG of 400000 bytes, if quality 90 gives
        // 150000 bytes and quality 80 gives 95000, the loop stops and the quality-80 image is
        // returned.
        while (size > compressedSize) {
            quality = quality - 10;
            if (quality < 0) {
                quality = 0;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] imgBytes = baos.toByteArray();
            size = imgBytes.length;
            Logger.debug("compressBitmap byte length after compressed:[" + size + "]" + "quality:" + quality);
            bitmap = BitmapUtils.bytesToBitmap(imgBytes);
            //质量小于等于0，使用当前最小值0;
            if (quality <= 0) {
                break;
            }
        }
        return bitmap;
    }


    /**
     * 保存到应用目录下。
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        String absolutePath = "";
        // Any existing file with this name is removed first. On any failure this method returns an
        // empty string, while saveBitmapToPictures returns null.
        context.deleteFile(fileName);
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(bitmapToBytes(bitmap));
            } finally {
                fos.close();
            }
            File file = new File(context.getFilesDir(), fileName);
            absolutePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }
}
