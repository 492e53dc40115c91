/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose library decodes in
 * native code that the JVM host cannot load. It shows the GIF's first frame and, once set on a
 * GifImageView, tells its listeners of each loop's end, one second per loop.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

public class GifDrawable extends Drawable {
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ArrayList<AnimationListener> listeners = new ArrayList<>();
    private int loopCount = 1;

    public GifDrawable(Resources resources, int id) throws IOException {
        firstFrame = BitmapFactory.decodeResource(resources, id);
        if (firstFrame == null) {
            throw new IOException("not a decodable image: resource " + id);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    void startLoops(View view) {
        // A loop count of 0 schedules no callbacks in this stub, whereas android-gif-drawable
        // treats 0 as looping forever.
        for (int loop = 0; loop < loopCount; loop++) {
            int loopNumber = loop;
            view.postDelayed(() -> {
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(loopNumber);
                }
            }, 1000L * (loop + 1));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(firstFrame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
