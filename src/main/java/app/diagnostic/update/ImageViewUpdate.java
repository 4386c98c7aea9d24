/*
 * Main-thread step of the QR job: puts the bitmap made off the main thread into its ImageView
 * (mode 1; a null bitmap clears the image).
 */
package app.diagnostic.update;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageViewUpdate implements Runnable {
    public final Bitmap bitmap;
    public final int mode;
    public final ImageView imageView;

    public ImageViewUpdate(Bitmap bitmap, int mode, ImageView imageView) {
        this.bitmap = bitmap;
        this.mode = mode;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }
}
