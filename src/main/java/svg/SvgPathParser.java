/*
 * Hands SVG path data to androidx PathParser and returns the resulting Path as is.
 */
package svg;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/** Turns SVG path data ("M10,10 L20,20 ...") into an android.graphics.Path. */
public class SvgPathParser {
    public static Path parse(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
