/*
 * Holds drawing state as public static fields, so every class in the process reads and writes one
 * shared copy with no locking, and nothing here enforces how the fields relate to each other.
 * Starting values include a 1000 by 600 canvas size, a stepStrokesLeft of 1 and an
 * outlineTransparency of 29.0, while the four bitmaps start as null.
 */
package app.icons;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;

import java.util.ArrayList;

public class DrawState {
   public static int stepsDone = 0;
   public static int stepStrokesLeft = 1;
   public static int canvasWidth = 1000;
   public static int canvasHeight = 600;
   public static int viewCenterX = 0;
   public static int strokeIndex = 0;
   public static int stepIndex = 0;
   public static int surfaceOffsetX = 0;
   public static int viewCenterY = 0;
   public static int surfaceOffsetY = 0;
   public static float startX = 0.0F;
   public static float startY = 0.0F;
   public static float fitScale = 0.0F;
   public static float displayCenterX = 0.0F;
   public static float displayCenterY = 0.0F;
   public static Bitmap mainBitmap;
   public static Bitmap maskBitmap;
   public static Bitmap cacheBitmap;
   public static Bitmap stepBitmap;
   public static int designIndex = 0;
   public static double outlineTransparency = 29.0D;
   public static ArrayList<String> stepNames = new ArrayList();
   public static ArrayList<Pair<Path, Paint>> strokePaths = new ArrayList();
   public static ArrayList<Integer> stepStrokeCounts = new ArrayList();
}
