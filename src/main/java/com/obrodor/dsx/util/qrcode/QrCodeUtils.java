/*
 * Encodes a string as a QR code with ZXing and paints it into an opaque black-and-white bitmap,
 * returning null instead of throwing when encoding fails.
 */
package com.obrodor.dsx.util.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * 生成一个二维码Bitmap
     *
     * @param content 编码内容
     * @param width   Bitmap宽
     * @param height  Bitmap高
     * @return 一个二维码的Bitmap对象，编码失败时为null
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Hints: the content is encoded as UTF-8 text, no quiet-zone margin is added around the
        // code, and error correction uses level M.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

        BitMatrix matrix;
        //生成二维码矩阵信息
        try {
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        // The bitmap takes the matrix's own size, which ZXing can make larger than the requested
        // width and height when the code needs more modules than fit.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            // Row-major layout: in a 200-pixel-wide matrix, module (5, 3) goes to index 3*200+5 =
            // 605, matching the stride of matrixWidth passed to setPixels.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
