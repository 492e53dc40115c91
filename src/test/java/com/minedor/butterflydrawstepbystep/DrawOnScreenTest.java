/*
 * Robolectric tests of the drawing screen on design 0. They cover the guided steps and their
 * counter, finger strokes with undo, eraser and clear, the first-time hint, the size and colour
 * panels, restart and the back button. finishGuide waits until a step's guide is done, and inked
 * samples one pixel of a view rendered to a bitmap, always at a point on the stroke's line.
 */
package com.minedor.butterflydrawstepbystep;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minedor.butterflydrawstepbystep.draw.LineDraw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.icons.DrawState;
import util.AppHelper;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DrawOnScreenTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    static boolean inked(View view, int x, int y) {
        // A fully transparent pixel is 0, so any drawn colour counts as ink.
        return AppHelper.viewToBitmap(view).getPixel(x, y) != 0;
    }

    /** Waits until the guide of the current step has drawn and the drawing layer takes strokes. */
    static void finishGuide() {
        // All three must hold: the drawing layer takes touches, rootLayout is hidden and the guide
        // path view is gone.
        idleUntil(() -> DrawActivity.lineDraw.isEnabled() && DrawActivity.rootLayout.getVisibility() == View.GONE
                && DrawActivity.pathView.getVisibility() == View.GONE);
    }

    @Test
    public void guidedStepThenFingerStrokeThenUndo() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        // the guide of step 1 now stands in the step image, and the counter names that step
        Bitmap guide = ((BitmapDrawable) DrawActivity.stepImage.getDrawable()).getBitmap();
        // The finished guide is a bitmap the size of the drawing, bitmapWidth x bitmapHeight.
        assertTrue(guide.getWidth() == DrawActivity.bitmapWidth && guide.getHeight() == DrawActivity.bitmapHeight);
        assertEquals("1/18", ((TextView) draw.findViewById(R.id.pageCounter)).getText().toString());
        // Before any stroke, the next button must not be both visible and enabled.
        assertFalse(DrawActivity.nextButton.getVisibility() == View.VISIBLE && DrawActivity.nextButton.isEnabled());

        // A horizontal stroke at y 60 from x 40 to 160; x 100 is its middle.
        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        assertTrue(inked(DrawActivity.lineDraw, 100, 60));
        // Lifting the finger at the end of a stroke shows and enables the next button.
        assertTrue(DrawActivity.nextButton.getVisibility() == View.VISIBLE && DrawActivity.nextButton.isEnabled());

        DrawActivity.undoButton.performClick();
        // Undo removes the stroke but leaves the next button usable, which the click below relies
        // on.
        assertFalse(inked(DrawActivity.lineDraw, 100, 60));

        DrawActivity.nextButton.performClick();
        finishGuide();
        assertEquals("2/18", ((TextView) draw.findViewById(R.id.pageCounter)).getText().toString());
    }

    @Test
    public void theHintReplaysTheFirstStrokeOnlyTheFirstTime() {
        openDesign(0, R.id.iv_draw);
        // On the first open, the hint pen appears while rootLayout is shown.
        idleUntil(() -> DrawActivity.hintPenView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, DrawActivity.rootLayout.getVisibility());
        finishGuide();

        openDesign(0, R.id.iv_draw);
        // On a later open, rootLayout stays hidden through 40 checks 50 ms apart, about 2 seconds.
        for (int i = 0; i < 40; i++) {
            idleFor(50);
            assertEquals(View.GONE, DrawActivity.rootLayout.getVisibility());
        }
    }

    @Test
    public void sizeAndColourPanelsSetTheBrush() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        View sizePanel = draw.findViewById(R.id.sizePanel);
        DrawActivity.sizeButton.performClick();
        assertEquals(View.VISIBLE, sizePanel.getVisibility());
        ((android.widget.SeekBar) draw.findViewById(R.id.brushSizeSeekBar)).setProgress(100);
        assertEquals(12.0F, DrawActivity.lineDraw.getBrushSize(), 0.001F);
        idleFor(100);
        assertTrue(((ImageView) draw.findViewById(R.id.brushPreview)).getDrawable() != null);
        draw.findViewById(R.id.sizeCloseButton).performClick();
        assertEquals(View.GONE, sizePanel.getVisibility());

        DrawActivity.colorButton.performClick();
        androidx.recyclerview.widget.RecyclerView swatches = draw.findViewById(R.id.colorList);
        idleFor(100);
        // Picks the second swatch; its mark shows and the first swatch's mark hides.
        swatches.getChildAt(1).findViewById(R.id.colorSwatch).performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, swatches.getChildAt(1).findViewById(R.id.selectedMark).getVisibility());
        assertEquals(View.GONE, swatches.getChildAt(0).findViewById(R.id.selectedMark).getVisibility());
        // Back closes the open colour panel first and leaves the screen running.
        draw.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, draw.findViewById(R.id.colorPanel).getVisibility());
        assertFalse(draw.isFinishing());

        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        // The stroke takes the picked colour. At size 12 it is 36 px wide, so its centre pixel is
        // fully covered and matches the colour exactly.
        int red = draw.getResources().getIntArray(R.array.brushColors)[1];
        assertEquals(red, AppHelper.viewToBitmap(DrawActivity.lineDraw).getPixel(100, 60));
    }

    @Test
    public void eraserErasesAndClearEmptiesTheLayer() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        stroke(DrawActivity.lineDraw, 40, 120, 160, 120);
        draw.findViewById(R.id.eraserButton).performClick();
        // A vertical eraser stroke at x 100 crosses both lines. At the default size 5 it is 15 px
        // wide, so x 60 stays inked.
        stroke(DrawActivity.lineDraw, 100, 30, 100, 150);
        assertFalse(inked(DrawActivity.lineDraw, 100, 60));
        assertTrue(inked(DrawActivity.lineDraw, 60, 60));

        DrawActivity.clearButton.performClick();
        // Clear empties the shared stroke list as well as the view.
        assertTrue(LineDraw.paths.isEmpty());
        assertFalse(inked(DrawActivity.lineDraw, 60, 120));
    }

    @Test
    public void restartAtStepZeroWithNothingDrawnSaysSo() {
        openDesign(0, R.id.iv_draw);
        // There is no finishGuide here: restart is pressed at step 0 before anything is drawn, so
        // confirming only shows the nothing-to-reset toast.
        DrawActivity.restartButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(DrawActivity.instance.getString(R.string.nothing_to_reset), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DrawState.stepIndex);
    }

    @Test
    public void restartConfirmedGoesBackToStepZeroAndClearsTheLayer() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        DrawActivity.restartButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming a restart after a stroke returns to step 0 and empties the layer, and the
        // guide then shows step 1 again.
        assertEquals(0, DrawState.stepIndex);
        assertFalse(inked(DrawActivity.lineDraw, 100, 60));
        finishGuide();
        assertEquals("1/18", ((TextView) draw.findViewById(R.id.pageCounter)).getText().toString());
    }

    @Test
    public void backAsksOnlyWhenThereAreStrokes() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        // With a stroke on the layer, back asks first, and only the confirm button finishes the
        // screen.
        DrawActivity.backButton.performClick();
        assertFalse(draw.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(draw.isFinishing());

        DrawActivity second = openDesign(0, R.id.iv_draw);
        finishGuide();
        // A fresh session with no strokes finishes on back without a dialog.
        DrawActivity.backButton.performClick();
        assertTrue(second.isFinishing());
    }
}
