/*
 * Lays out one placeholder circle per stroke of a design on a grid that fills the 1150 x 590
 * surface, and returns the circles in the frame list. getFrame sums the design's StepPatterns
 * entries to get the stroke count and picks a column count that keeps the cells near square. It
 * then writes each circle as SVG path data in row-major order, so stroke i sits at column i %
 * columns and row i / columns.
 */
package app.icons;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The guide strokes of each design. The design art itself is not part of this project: these are
 * placeholder strokes, one circle each, laid out on a grid inside the 1150 x 590 drawing surface,
 * as many as the design's steps draw (the sum of its StepPatterns entries).
 */
public class SvgIconPaths {
    private static final int SURFACE_WIDTH = 1150;
    private static final int SURFACE_HEIGHT = 590;

    /**
     * Element 0 is the design index, element 1 the SVG path data of every stroke in drawing order,
     * element 2 the stroke widths (null: every stroke takes the default width).
     */
    public static ArrayList<Object> getFrame(int design) {
        int count = 0;
        for (int strokes : StepPatterns.getPattern(design)) {
            count += strokes;
        }
        // Columns grow with the square root of count times the surface aspect ratio, which keeps
        // cells near square: 9 strokes give ceil(sqrt(9 * 1150 / 590)) = ceil(4.19) = 5 columns,
        // then 2 rows of 230 x 295 cells.
        int columns = (int) Math.ceil(Math.sqrt(count * (double) SURFACE_WIDTH / SURFACE_HEIGHT));
        int rows = (count + columns - 1) / columns;
        int cellWidth = SURFACE_WIDTH / columns;
        int cellHeight = SURFACE_HEIGHT / rows;
        // The radius is 35% of the shorter cell side, which leaves a margin between neighbours:
        // 230 x 295 cells give 80.
        int radius = Math.min(cellWidth, cellHeight) * 35 / 100;
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int centerX = cellWidth * (i % columns) + cellWidth / 2;
            int centerY = cellHeight * (i / columns) + cellHeight / 2;
            // Each circle starts at its leftmost point and closes with two half arcs, 2r across
            // and 2r back. Locale.US keeps the digits ASCII in locales that write digits
            // differently.
            paths.add(String.format(Locale.US, "M%d,%d a%d,%d 0 1,0 %d,0 a%d,%d 0 1,0 %d,0",
                    centerX - radius, centerY, radius, radius, 2 * radius, radius, radius, -2 * radius));
        }
        ArrayList<Object> frame = new ArrayList<>();
        frame.add(design);
        frame.add(paths);
        frame.add(null);
        return frame;
    }
}
