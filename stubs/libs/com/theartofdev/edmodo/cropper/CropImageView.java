// Stand-in for CropImageView of com.theartofdev.edmodo:android-image-cropper 2.8.x, which no
// registry here serves. Only the members the app calls. It shows the image with its crop window
// drawn over it. The window is the one the library starts with (the image less a tenth on each
// side); it can't be dragged. Both jobs run off the main thread, as in the library, and report on
// it: setImageUriAsync decodes the image (sampled to at most 2048 px a side, turned upright by its
// EXIF orientation), getCroppedImageAsync cuts the window out of it and hands the bitmap to the
// OnCropImageCompleteListener.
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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The cropped image, or null when the crop failed. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static final int MAX_SIDE = 2048;
    private static final float WINDOW_PADDING = 0.1f;

    private final ImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Uri imageUri;
    private Bitmap bitmap;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setColor(Color.WHITE);
        windowPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
        setWillNotDraw(false);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decode(uri);
                } catch (IOException | RuntimeException ignored) {
                    // no image: the view stays empty and a crop fails
                }
                final Bitmap loaded = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != imageUri) return;
                        bitmap = loaded;
                        imageView.setImageBitmap(loaded);
                        invalidate();
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                try {
                    // With no image loaded, this stub still calls the listener, with a null
                    // bitmap; the library starts no crop and calls no listener then.
                    if (source == null) throw new IllegalStateException("no image to crop");
                    Rect window = cropWindow(source.getWidth(), source.getHeight());
                    // The window is cut from the decoded bitmap, so an image that was sampled down
                    // to 2048 px is cropped at the sampled size; when the library has sampled an
                    // image, it decodes the region again from the URI at the original scale.
                    cropped = Bitmap.createBitmap(source, window.left, window.top, window.width(), window.height());
                } catch (Exception e) {
                    // the crop failed: the result has no bitmap
                }
                // Any failure leaves only a null bitmap here, while the library's CropResult also
                // reports the exception through getError.
                final CropResult result = new CropResult(cropped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }, "CropImageView-crop").start();
    }

    private static Rect cropWindow(int width, int height) {
        int dx = Math.round(width * WINDOW_PADDING);
        int dy = Math.round(height * WINDOW_PADDING);
        return new Rect(dx, dy, Math.max(dx + 1, width - dx), Math.max(dy + 1, height - dy));
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("cannot decode " + uri);
        int degrees = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    int orientation = new ExifInterface(in).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
                }
            } catch (IOException | RuntimeException ignored) {
                // no EXIF: taken as upright
            }
        }
        if (degrees == 0) return decoded;
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
        if (upright != decoded) decoded.recycle();
        return upright;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (bitmap == null) return;
        RectF window = new RectF(cropWindow(bitmap.getWidth(), bitmap.getHeight()));
        imageView.getImageMatrix().mapRect(window);
        window.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shadePaint);
        // Only a thin border is drawn; the library also draws thicker corner marks, and guidelines
        // while the window is touched.
        canvas.drawRect(window, windowPaint);
    }
}
