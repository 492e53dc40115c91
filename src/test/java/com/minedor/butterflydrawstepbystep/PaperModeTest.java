/*
 * Tests of DrawActivity in paper mode on a large landscape screen. In this mode the user follows
 * an animated guide step by step, with no drawing tools. DrawActivity keeps its buttons and views
 * in static fields, so the tests read them directly. Because prepareHost pauses the choreographer,
 * guide animations advance only as idleUntil moves the clock. stepDrawn is the wait that each step
 * needs before next can be tapped.
 */
package com.minedor.butterflydrawstepbystep;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.icons.DrawState;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PaperModeTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    static String page(DrawActivity draw) {
        // The counter reads step/total, for example "3/7".
        return ((TextView) draw.findViewById(R.id.pageCounter)).getText().toString();
    }

    /** Waits for the step's guide to end and the next button to take a tap. */
    static void stepDrawn() {
        // All three must hold together: the next button is shown and enabled, and the guide's path
        // view is hidden.
        idleUntil(() -> DrawActivity.nextButton.getVisibility() == View.VISIBLE && DrawActivity.nextButton.isEnabled()
                && DrawActivity.pathView.getVisibility() == View.GONE);
    }

    @Test
    public void followsEveryStepThenSharesTheFinishedDesign() {
        // row 19 holds design 18, "Purple Emperor", seven steps of one stroke each
        SelectionListActivity grid = chooseDesign(19, R.id.iv_paper);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // Built here with a controller instead of through follow, so the test can pause, stop and
        // destroy the screen later and check its cleanup.
        ActivityController<DrawActivity> controller = Robolectric.buildActivity(DrawActivity.class, intent).setup();
        DrawActivity draw = controller.get();
        // Paper mode hides the drawing tools and the finish button but keeps reset.
        assertEquals(View.GONE, draw.findViewById(R.id.toolsLayout).getVisibility());
        assertEquals(View.GONE, DrawActivity.finishButton.getVisibility());
        assertEquals(View.VISIBLE, DrawActivity.resetButton.getVisibility());
        // Each round waits for the guide, checks that the counter matches the step, and taps next.
        // The seventh tap ends the design.
        for (int step = 1; step <= 7; step++) {
            stepDrawn();
            assertEquals(step + "/7", page(draw));
            DrawActivity.nextButton.performClick();
        }

        View complete = draw.findViewById(R.id.completeLayout);
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(View.VISIBLE, draw.shareButton.getVisibility());
        // The completion overlay shows first and then hides itself. Only after that does the step
        // image hold the finished picture at full opacity.
        idleUntil(() -> complete.getVisibility() == View.GONE);
        Bitmap finished = ((BitmapDrawable) DrawActivity.stepImage.getDrawable()).getBitmap();
        assertEquals(230, finished.getWidth());
        assertEquals(1.0F, DrawActivity.stepImage.getAlpha(), 0.001F);

        draw.shareButton.performClick();
        // The share is prepared in the background, so this waits for the chooser to be started.
        idleUntil(() -> shadowOf(draw).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(draw).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, not a file path.
        assertEquals("com.minedor.butterflydrawstepbystep.provider", uri.getAuthority());
        File temp = new File(draw.getExternalMediaDirs()[0], draw.getString(R.string.app_name) + "/temp");
        // The shared copy is written to the temp subfolder and named after the design.
        assertTrue(new File(temp, "DRAW-Purple Emperor.png").exists());

        // Back after the last step finishes at once, unlike backMidwayAsksFirst, where a dialog
        // asks first.
        draw.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(draw.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen empties the temp folder and removes the step folder from internal
        // files.
        assertEquals(0, temp.list().length);
        assertFalse(new File(draw.getFilesDir(), "step").exists());
    }

    @Test
    public void previousGoesBackOneStep() {
        DrawActivity draw = openDesign(19, R.id.iv_paper);
        for (int step = 1; step <= 3; step++) {
            stepDrawn();
            // Next is tapped only after steps 1 and 2, so the screen stays on step 3.
            if (step < 3) {
                DrawActivity.nextButton.performClick();
            }
        }
        assertEquals(View.VISIBLE, DrawActivity.prevButton.getVisibility());
        // Each finished step's image is saved as step/IMG_n.png, so the image for step 2 must
        // exist before prev can load it.
        File secondStep = new File(draw.getFilesDir(), "step/IMG_2.png");
        idleUntil(secondStep::exists);
        // step 3's image is saved on a worker thread that shares PathView.stepFile with the load
        // that prev starts, so prev waits until that save is written, as a user's tap would
        File thirdStep = new File(draw.getFilesDir(), "step/IMG_3.png");
        // Waits until the file decodes, not just until it exists, because a half-written file
        // would not decode.
        idleUntil(() -> android.graphics.BitmapFactory.decodeFile(thirdStep.getPath()) != null);
        // Keeps the current bitmap so the test can tell by identity when prev has replaced it.
        Bitmap threeSteps = DrawState.mainBitmap;
        DrawActivity.prevButton.performClick();
        assertEquals("2/7", page(draw));
        // Both the step and stroke indexes drop back to 2, matching the counter's "2/7".
        assertEquals(2, DrawState.stepIndex);
        assertEquals(2, DrawState.strokeIndex);
        idleUntil(() -> DrawState.mainBitmap != threeSteps);
        Bitmap shown = ((BitmapDrawable) DrawActivity.stepImage.getDrawable()).getBitmap();
        // The shown bitmap equals the saved image for step 2 and differs from the three-step
        // picture.
        assertTrue(shown.sameAs(android.graphics.BitmapFactory.decodeFile(secondStep.getPath())));
        assertFalse(shown.sameAs(threeSteps));

        // Next from step 2 replays step 3's guide, and the counter returns to "3/7".
        DrawActivity.nextButton.performClick();
        stepDrawn();
        assertEquals("3/7", page(draw));
    }

    @Test
    public void backMidwayAsksFirst() {
        DrawActivity draw = openDesign(19, R.id.iv_paper);
        stepDrawn();
        // Back in the middle of a design does not finish; it shows a dialog, and only that
        // dialog's confirm closes the screen.
        draw.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(draw.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(draw.isFinishing());
    }
}
