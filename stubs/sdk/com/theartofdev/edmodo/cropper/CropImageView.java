// Stand-in for the edmodo Android-Image-Cropper's CropImageView
// (com.theartofdev.edmodo:android-image-cropper), which no served registry has. It shows the
// image fitted into the view with a crop frame over it; the frame's edges and corners are dragged,
// or the whole frame moved, and the crop cuts the bitmap to that frame. Only the members the app
// calls; loading and cropping run off the main thread and report back on it, as in the library.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * A plain View that draws the bitmap and frame itself, where the library's CropImageView is a
 * FrameLayout holding an image view and a separate crop overlay.
 */
public class CropImageView extends View {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropWindowChangedListener {
        void onCropWindowChanged();
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of getCroppedImageAsync. */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /** Longest side a loaded image is sampled down to. */
    private static final int MAX_LOAD_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix imageMatrix = new Matrix();
    private final float touchRadius;
    private final float minFrame;

    private Bitmap bitmap;
    /** The crop frame in bitmap pixels. */
    private final RectF cropRect = new RectF();
    /** The bitmap's place in the view (fit centre). */
    private final RectF imageBounds = new RectF();
    private float scale = 1f;

    private OnSetImageUriCompleteListener setImageUriCompleteListener;
    private OnCropWindowChangedListener cropWindowChangedListener;
    private OnCropImageCompleteListener cropImageCompleteListener;

    private boolean dragLeft, dragTop, dragRight, dragBottom, dragMove;
    private float lastX, lastY;
    private boolean frameMoved;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minFrame = 40 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriCompleteListener = listener;
    }

    public void setOnCropWindowChangedListener(OnCropWindowChangedListener listener) {
        cropWindowChangedListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageCompleteListener = listener;
    }

    /** Loads the image on a worker thread; the listener hears of it on the main thread. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                try {
                    loaded = decode(uri);
                    if (loaded == null) {
                        error = new IllegalStateException("cannot decode " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setImageBitmap(result);
                        }
                        if (setImageUriCompleteListener != null) {
                            setImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /** Shows the bitmap with the frame over the whole of it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // The frame starts over the whole bitmap; the library's default crop window is inset
            // from each side by a tenth of the image's width or height.
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            cropRect.setEmpty();
        }
        invalidate();
    }

    /** The whole image in bitmap pixels, or null while there is none. */
    public Rect getWholeImageRect() {
        // Sized from the loaded bitmap, which decode halves until its longest side is 2048 or
        // less, so a 4000-pixel-wide photo gives a 2000-wide rect here. The library reports the
        // original image size, so for a large image this rect and the one setCropRect takes use
        // smaller coordinates than the library's.
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Sets the frame, in bitmap pixels, kept inside the image. */
    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) {
            return;
        }
        cropRect.set(rect);
        if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || cropRect.isEmpty()) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** Cuts the bitmap to the frame on a worker thread; the listener gets the result. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect frame = new Rect();
        cropRect.round(frame);
        if (source == null || frame.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cuts from the loaded bitmap, so an image that decode sampled down gives a crop
                // at that lower size. The library crops from the source image at its full size.
                final Bitmap cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When no listener is set, the crop is made and then dropped; the library
                        // throws IllegalArgumentException when getCroppedImageAsync runs with no
                        // crop listener set.
                        if (cropImageCompleteListener != null) {
                            cropImageCompleteListener.onCropImageComplete(CropImageView.this, new CropResult(cropped));
                        }
                    }
                });
            }
        }, "CropImageView-crop").start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (Exception ignored) {
            // no orientation data: shown as stored
        }
        if (degrees != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
        }
        return decoded;
    }

    private void updateImageBounds() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The image always stays fitted to the view at this one scale; the library by default
        // zooms in, up to four times, as the crop window gets small.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageBounds.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(imageBounds.left, imageBounds.top);
    }

    private RectF frameOnScreen() {
        return new RectF(imageBounds.left + cropRect.left * scale, imageBounds.top + cropRect.top * scale,
                imageBounds.left + cropRect.right * scale, imageBounds.top + cropRect.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateImageBounds();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF frame = frameOnScreen();
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, frame.top, shadePaint);
        canvas.drawRect(imageBounds.left, frame.bottom, imageBounds.right, imageBounds.bottom, shadePaint);
        canvas.drawRect(imageBounds.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageBounds.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        updateImageBounds();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF frame = frameOnScreen();
                boolean inY = y > frame.top - touchRadius && y < frame.bottom + touchRadius;
                boolean inX = x > frame.left - touchRadius && x < frame.right + touchRadius;
                dragLeft = inY && Math.abs(x - frame.left) < touchRadius;
                dragRight = inY && !dragLeft && Math.abs(x - frame.right) < touchRadius;
                dragTop = inX && Math.abs(y - frame.top) < touchRadius;
                dragBottom = inX && !dragTop && Math.abs(y - frame.bottom) < touchRadius;
                dragMove = !(dragLeft || dragRight || dragTop || dragBottom) && frame.contains(x, y);
                if (!(dragLeft || dragRight || dragTop || dragBottom || dragMove)) {
                    return false;
                }
                lastX = x;
                lastY = y;
                frameMoved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveFrame((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (frameMoved && cropWindowChangedListener != null) {
                    cropWindowChangedListener.onCropWindowChanged();
                }
                frameMoved = false;
                return true;
            default:
                return true;
        }
    }

    private void moveFrame(float dx, float dy) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float min = Math.min(Math.min(width, height), Math.max(1, minFrame / scale));
        RectF before = new RectF(cropRect);
        if (dragMove) {
            float moveX = Math.max(-cropRect.left, Math.min(width - cropRect.right, dx));
            float moveY = Math.max(-cropRect.top, Math.min(height - cropRect.bottom, dy));
            cropRect.offset(moveX, moveY);
        } else {
            if (dragLeft) {
                cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
            }
            if (dragRight) {
                cropRect.right = Math.min(width, Math.max(cropRect.left + min, cropRect.right + dx));
            }
            if (dragTop) {
                cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
            }
            if (dragBottom) {
                cropRect.bottom = Math.min(height, Math.max(cropRect.top + min, cropRect.bottom + dy));
            }
        }
        if (!before.equals(cropRect)) {
            frameMoved = true;
            invalidate();
        }
    }
}
