/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose library decodes in
 * native code that the JVM host cannot load: an ImageView that starts the loops of a GifDrawable
 * set on it.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).startLoops(this);
        }
    }
}
