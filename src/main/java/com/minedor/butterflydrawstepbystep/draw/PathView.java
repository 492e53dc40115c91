/*
 * Animates one SVG stroke at a time on a drawing screen. loadStep parses the current path, centres
 * the stage on it and calls startTraceAnimation, which starts a dash-phase reveal of the stroke
 * after 50 ms and moves a pen view along it from 100 ms. When the reveal ends, the view is
 * rendered into a bitmap and merged into the shared main and mask bitmaps, and the stroke and step
 * counters in DrawState advance. While the step still has paths, nextButton is clicked from code;
 * at a non-editable step's end, the composed image is saved. The first editable stroke replays
 * once as a hint with a second pen view, and state is shared through static fields of
 * DrawActivity, DrawState and this class, with bitmap file reads and writes on new threads.
 */
package com.minedor.butterflydrawstepbystep.draw;

import res.AnimRes;
import res.DialogIconIds;
import res.ResRaw;

import util.DrawStore;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.icons.DrawState;
import app.icons.StepPatterns;
import app.icons.SvgIconPaths;

import svg.SvgPathParser;

import com.minedor.butterflydrawstepbystep.DrawActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A View that draws only the current path with its paint; initPaint must run before it draws,
 * because paint stays null until then and loadStep also writes its stroke width.
 */
public class PathView extends View {

    /**
     * Target position for inflatedView, set by startTraceAnimation on a step's first path and read
     * by zoomOut; static, so every PathView instance shares it.
     */
    public static float startX=0, startY=0;
    /**
     * Raw SVG path strings of the current frame, replaced by loadStep; strokeIndex indexes into
     * it, and the end listeners compare its last index with strokeIndex to pick the next button
     * icon.
     */
    public ArrayList<String> pathStrings = new ArrayList<>();

    public static boolean isLastStroke=false;
    Canvas canvas;
    /**
     * Measure of path read by the pen trace listeners on every frame; each trace starter sets it
     * to null and then rebuilds it before starting.
     */
    PathMeasure tracer=null;
    /**
     * Measure of path built in startTraceAnimation; its length sets the duration of both the
     * reveal and the pen trace, so it must exist before either starter runs, and the hint replay
     * reuses it.
     */
    PathMeasure fullMeasure=null;
    /**
     * Full length of the current path, used as both the dash and the gap length so that the dash
     * phase alone controls how much of the path shows.
     */
    private float dashLength;
    /**
     * Shared trace sound, created by StrokeAnimStarter only when null and stopped, released and
     * nulled by the end listeners when it is playing.
     */
    public static MediaPlayer player;
    /**
     * Current stroke; loadStep replaces it, and the normal stroke ending sets it to null so onDraw
     * draws nothing until the next load.
     */
    private Path path;
    private File stepFile;
    /**
     * Largest path bounds recorded on the first path of steps, kept across instances and used by
     * zoomOut as the divisors of its fit ratio.
     */
    public static float maxWidth=0,maxHeight=0;

    private Paint paint;
    /**
     * Default stroke width in pixels; loadStep resets the paint to it before applying any per-path
     * width.
     */
    float strokeWidth=5;
    /**
     * Guards the one-time conversion of a restored strokeIndex in loadStep.
     */
    boolean totalsComputed=false;
    /**
     * While true, onDraw paints black in editable mode, otherwise gray, so clearing it before a
     * snapshot makes the captured stroke gray there.
     */
    boolean isActive =true;
    /**
     * Must be an Activity, because the image loader casts it to post its callback with
     * runOnUiThread.
     */
    Context context;


    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }


    /**
     * Builds an on/off pattern of two equal dashLength intervals whose phase is dashLength times
     * fraction, floored at maxLength. With dashLength equal to the path length L, phase L hides
     * the whole path and phase 0 shows all of it; for L 200 and fraction 0.25 the phase is 50, so
     * the first 150 units are drawn.
     */
    private static PathEffect makeDashEffect(float dashLength, float fraction, float maxLength) {
        return new DashPathEffect(new float[]{dashLength, dashLength},
                Math.max(dashLength * fraction, maxLength));
    }


    /**
     * Runs on a worker thread from loadImageAsync and reads files/step/IMG_<stepNumber>.png. A
     * missing file or an IOException delivers null on the UI thread, and BitmapFactory also yields
     * null for data it cannot decode.
     */
    private void loadStepImage(int stepNumber,BitmapCallback callback) {
            String stepFileName = "IMG_" + stepNumber + ".png";
            stepFile = new File(context.getFilesDir(), "step/" + stepFileName);

            if (stepFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A mutable bitmap lets the receiver draw onto the decoded image.
                options.inMutable = true;
                try (FileInputStream stepIn = new FileInputStream(stepFile)) {
                    Bitmap loadedBitmap = BitmapFactory.decodeStream(stepIn, null, options);
                    ((Activity) context).runOnUiThread(() -> callback.onBitmapLoaded(loadedBitmap));
                } catch (IOException e) {
                    ((Activity) context).runOnUiThread(() -> callback.onBitmapLoaded(null));
                    e.printStackTrace();
                }
            } else {
                ((Activity) context).runOnUiThread(() -> callback.onBitmapLoaded(null));
            }
    }

    /**
     * This writes mainBitmap to files/step/IMG_<step>.png, replacing any existing file. Failures
     * are ignored, and PNG ignores the quality value.
     */
    private void saveStepImage(int step) {

            // mkdir creates only this one level, under the app's files directory.
            stepFile = new File(context.getFilesDir(), "step");
            if (!stepFile.exists()) {
                stepFile.mkdir();
            }

            String stepFileName = "IMG_" + step + ".png";
            stepFile = new File(stepFile, stepFileName);
            if (stepFile.exists()) {
                stepFile.delete();
            }

            try {
                stepFile.createNewFile();
                FileOutputStream fout = new FileOutputStream(stepFile);
                // Reads the static mainBitmap when this thread runs, not when saveStepAsync was
                // called.
                DrawState.mainBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
            } catch (Exception fileError) {
            }

    }


    /**
     * Returns a new bitmap with bitmap1's size and config, holding bitmap1 with bitmap2 drawn over
     * it from the top-left corner; any part of bitmap2 beyond bitmap1's size is cut off. Neither
     * input is changed, so callers can reassign the shared fields to the result.
     */
    public static Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap result = Bitmap.createBitmap(
                bitmap1.getWidth(),
                bitmap1.getHeight(),
                bitmap1.getConfig()
        );
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, 0, 0, null);
        return result;
    }

    /**
     * Takes the whole-pixel offsets computed by loadStep, records the inflatedView target for
     * zoomOut, moves the stage back, and posts the reveal and the pen trace on a Handler for the
     * calling thread's looper.
     */
    private void startTraceAnimation(float offsetX,float offsetY){
        float targetX, targetY;
        // getWidth() cancels out, so X becomes offsetX times the view's current scaleX, truncated,
        // minus half the amount by which the canvas is wider than the bitmap. For example, 240 at
        // scale 1 with canvas 1080 and bitmap 1000 gives 200. A zero width makes the quotient NaN,
        // and the int cast turns that into 0.
        targetX=(float)((int)(DrawActivity.pathView.getScaleX()*DrawActivity.pathView.getWidth()*offsetX/DrawActivity.pathView.getWidth())-((DrawState.canvasWidth-DrawActivity.bitmapWidth)/2));
        // Y uses offsetY without any scale; offset 100 with canvas height 1920 and bitmap height
        // 1600 gives 100 − 160 = −60.
        targetY=offsetY-(DrawState.canvasHeight-DrawActivity.bitmapHeight)/2;
        // On the last step outside editable mode, the target is replaced by
        // DrawActivity.initialScaleX and initialScaleY.
        if((DrawState.stepStrokeCounts.size()-1)==DrawState.stepIndex && !DrawActivity.isEditable){
            targetX=DrawActivity.initialScaleX;
            targetY=DrawActivity.initialScaleY;
        }

        // The static startX/startY are where zoomOut later moves inflatedView. They are set only
        // when stepStrokesLeft matches the step's stepStrokeCounts entry.
        if(DrawState.stepStrokesLeft==DrawState.stepStrokeCounts.get(DrawState.stepIndex)) {
            startX=targetX;
            startY=targetY;
        }

        // Animating x and y to the layout left and top brings the stage's translation back to zero
        // over 100 ms.
        ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(DrawActivity.stageLayout, "x", DrawActivity.stageLayout.getLeft());

        ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(DrawActivity.stageLayout, "y", DrawActivity.stageLayout.getTop());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.playTogether(moveXAnimator, moveYAnimator);
        animatorSet.start();

        // Built before the starters are posted, because both read its length when they run.
        fullMeasure = new PathMeasure(path, false);
        Handler handlerPenStarter = new Handler();
        // For a path of length 1000 the reveal runs 4125 ms from 50 ms and the trace 4025 ms from
        // 100 ms, so the pen stops 50 ms before the stroke is fully drawn.
        handlerPenStarter.postDelayed(new PenTraceStarter(),100);

        Handler handlerStrokeAnimStarter = new Handler();
        handlerStrokeAnimStarter.postDelayed(new StrokeAnimStarter(),50);
    }

    /**
     * Moves penView along path from start to end, starting 100 ms after startTraceAnimation.
     */
    class PenTraceStarter implements Runnable {
        @Override
        public void run() {
            DrawActivity.nextButton.setVisibility(View.GONE);
            tracer = null;

            final double uniformRate = 0.0082505;
            final float[] translation = new float[] {0.0f, 0.0f};

            // Create a listener to move the pen to the next value along the path
            final ValueAnimator.AnimatorUpdateListener traceAnimatorListener =
                    animation -> {
                        float value = animation.getAnimatedFraction();
                        // getPosTan maps the animated fraction to the point at that distance along
                        // the path, for example fraction 0.5 on length 400 gives the point 200
                        // units in.
                        tracer.getPosTan(tracer.getLength() * value, translation, null);

                        DrawActivity.penView.setTranslationX(translation[0]);
                        // The pen is raised by PenView.tipOffset on Y only.
                        DrawActivity.penView.setTranslationY(translation[1] - PenView.tipOffset);

            };

            tracer = new PathMeasure(path, false);
            final ValueAnimator traceAnimator =
                    ValueAnimator.ofFloat(0.0f, 1.0f);
            // Duration scales with the path length
            long traceDuration = (long) ((fullMeasure.getLength() * uniformRate * 500));
            // Length 1000 gives 4125 − 100 = 4025 ms; a result at or below zero falls back to 100
            // ms, as for length 10, which gives 41 − 100.
            traceDuration-=100;
            if(traceDuration>0L) {
                traceAnimator.setDuration(traceDuration);
            }else{
                traceAnimator.setDuration(100L);
            }
            traceAnimator.addUpdateListener(traceAnimatorListener);
            traceAnimator.start();
        }
    }

    /**
     * Starts the sound and the dash-phase reveal of path, 50 ms after startTraceAnimation.
     */
    class StrokeAnimStarter implements Runnable {
        @Override
        public void run() {
            isActive=true;
            // The player is created only when null, so consecutive strokes share one sound; the
            // completion listener restarts it, which loops it until an end listener releases it.
            if(player==null) {
                player = MediaPlayer.create(context, ResRaw.traceSound);
                player.start();
                player.setOnCompletionListener(mp -> player.start());
            }
            DrawActivity.nextButton.setVisibility(View.GONE);

            PathMeasure pathMeasure = new PathMeasure(getPath(PathView.this), false);
            // The dash length equals this path's length, so the phase animation runs from fully
            // hidden to fully drawn.
            setDashLength(PathView.this, pathMeasure.getLength());

            // ObjectAnimator calls setPhase through the "phase" property, from 1, where nothing is
            // drawn, down to 0, where the whole path is drawn.
            ObjectAnimator strokeAnimator = ObjectAnimator.ofFloat(PathView.this, "phase", 1.0f, 0.0f);
            // Same length-based duration as the pen trace, without the 100 ms reduction.
            strokeAnimator.setDuration((long) ((fullMeasure.getLength() * 0.0082505 * 500)));

            // The pen is first placed at the path bounds centre plus the surfaceOffsetX/surfaceOffsetY
            // offsets. The trace starter moves it onto the path 50 ms later.
            final float[] translation = new float[] {DrawState.startX, DrawState.startY};

            DrawActivity.penView.setTranslationX(translation[0]);
            DrawActivity.penView.setTranslationY(translation[1] - PenView.tipOffset);
            DrawActivity.penView.setVisibility(View.VISIBLE);
            strokeAnimator.start();

            strokeAnimator.addListener(new StrokeEndListener());
        }


        /**
         * Handles the end of a normal reveal. On an editable stroke whose hint flag is unset, it
         * snapshots the stroke and replays the same path as a hint, leaving the counters to
         * HintStrokeEndListener; otherwise it snapshots, clears the path, updates the buttons and
         * advances the counters.
         */
        class StrokeEndListener implements Animator.AnimatorListener {

            @Override
            public void onAnimationStart(Animator animation) {
                DrawActivity.nextButton.clearAnimation();
                DrawActivity.nextButton.setVisibility(View.GONE);
                DrawActivity.penView.setVisibility(View.GONE);
                // Disable click until animation ends
                DrawActivity.lineDraw.setEnabled(false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onAnimationEnd(Animator animator) {

                // The hint flag is stored through DrawStore before the replay, so the next stroke
                // takes the normal branch; path stays set here so the hint starters can draw it
                // again.
                if(DrawActivity.isEditable && !DrawStore.getBoolean(context,"drawapp","ishintshowed",false)) {
                    DrawStore.putBoolean(context,"drawapp","ishintshowed",true);
                    DrawActivity.rootLayout.setVisibility(View.VISIBLE);
                    PathView.this.isActive =false;
                    // The sound stops before the hint replay, and HintStrokeStarter does not start
                    // it again.
                    if (player != null && player.isPlaying()) {
                        player.stop();
                        player.release();
                        player = null;
                    }
                    // Renders this view at bitmap size; isActive is already false, so in editable
                    // mode the finished stroke is captured gray. When both shared bitmaps are null
                    // they start as this same object, and later merges create new bitmaps.
                    Bitmap lastBitmap = Bitmap.createBitmap(DrawActivity.bitmapWidth, DrawActivity.bitmapHeight, Bitmap.Config.ARGB_8888);
                    PathView.this.draw(new Canvas(lastBitmap));
                    if (DrawState.mainBitmap == null) {
                        DrawState.mainBitmap = lastBitmap;
                    } else {
                        DrawState.mainBitmap = mergeBitmaps(DrawState.mainBitmap, lastBitmap);
                    }

                    if (DrawState.maskBitmap == null) {
                        DrawState.maskBitmap = lastBitmap;
                    } else {
                        DrawState.maskBitmap = mergeBitmaps(DrawState.maskBitmap, lastBitmap);
                    }

                    if (DrawActivity.isEditable) {
                        DrawActivity.stepImage.setImageBitmap(DrawState.maskBitmap);
                    } else {
                        DrawActivity.stepImage.setImageBitmap(DrawState.mainBitmap);
                    }


                    DrawActivity.penView.setVisibility(View.GONE);

                    // Posted with the same 100 ms and 50 ms spacing as startTraceAnimation;
                    // fullMeasure still holds this path's measure.
                    Handler handlerPenTraceStarter = new Handler();
                    handlerPenTraceStarter.postDelayed(new HintPenTraceStarter(),100);

                    Handler handlerStrokeAnimStarter = new Handler();
                    handlerStrokeAnimStarter.postDelayed(new HintStrokeStarter(),50);

                }else{
                PathView.this.isActive =false;

                if (player != null && player.isPlaying()) {
                    player.stop();
                    player.release();
                    player = null;
                }
                DrawActivity.nextButton.setVisibility(View.VISIBLE);

                DrawActivity.finishButton.setEnabled(true);
                DrawActivity.backButton.setEnabled(true);
                DrawActivity.undoButton.setEnabled(true);
                DrawActivity.clearButton.setEnabled(true);
                DrawActivity.restartButton.setEnabled(true);
                DrawActivity.resetButton.setEnabled(true);
                // Same snapshot and merge as the hint branch; stepImage shows the mask in editable
                // mode and the main drawing otherwise.
                Bitmap lastBitmap = Bitmap.createBitmap(DrawActivity.bitmapWidth, DrawActivity.bitmapHeight, Bitmap.Config.ARGB_8888);
                PathView.this.draw(new Canvas(lastBitmap));
                if (DrawState.mainBitmap == null) {
                    DrawState.mainBitmap = lastBitmap;
                } else {
                    DrawState.mainBitmap = mergeBitmaps(DrawState.mainBitmap, lastBitmap);
                }

                if (DrawState.maskBitmap == null) {
                    DrawState.maskBitmap = lastBitmap;
                } else {
                    DrawState.maskBitmap = mergeBitmaps(DrawState.maskBitmap, lastBitmap);
                }

                if (DrawActivity.isEditable) {
                    DrawActivity.stepImage.setImageBitmap(DrawState.maskBitmap);
                } else {
                    DrawActivity.stepImage.setImageBitmap(DrawState.mainBitmap);
                }

                DrawActivity.lineDraw.setEnabled(true);

                // With the view hidden and path nulled, the stroke stays visible only through the
                // merged image in stepImage.
                PathView.this.setVisibility(View.GONE);
                DrawActivity.penView.setVisibility(View.GONE);

                setPath(PathView.this, null);


                // strokeIndex has not been advanced yet, so this test matches the last path in
                // pathStrings.
                if (PathView.this.pathStrings.size()-1 == DrawState.strokeIndex) {
                    if(!DrawActivity.isEditable) {
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextPaperIcon);
                    }else{
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextDrawIcon);
                    }
                }
                DrawActivity.transformLayer.setOnTouchListener(DrawActivity.touchHandler);
                // Outside editable mode, stepStrokesLeft 1 marks the step's last path because it is
                // decremented below. In that case this shows the page counter, re-enables
                // navigation and saves the composed step image. prevButton stays hidden on step 0.
                if(!DrawActivity.isEditable && DrawState.stepStrokesLeft==1){
                    DrawActivity.pageCounter.setVisibility(View.VISIBLE);
                    if(!DrawActivity.isEditable){
                        DrawActivity.nextButton.startAnimation(AnimationUtils.loadAnimation(context,AnimRes.enterAnim));
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextPaperIcon);
                    }else{
                        DrawActivity.nextButton.startAnimation(AnimationUtils.loadAnimation(context,AnimRes.enterAnim));
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextDrawIcon);
                    }
                    DrawActivity.nextButton.setEnabled(true);

                    DrawActivity.prevButton.setEnabled(true);

                    if(DrawState.stepIndex<1){
                        DrawActivity.prevButton.setVisibility(View.GONE);
                    }else{
                        DrawActivity.prevButton.setVisibility(View.VISIBLE);
                    }

                    saveStepAsync();
                }else{
                // nextButton is enabled here only while lineDraw is hidden.
                if (DrawActivity.lineDraw.getVisibility() == View.GONE) {
                    DrawActivity.nextButton.setEnabled(true);
                }

                DrawActivity.lineDraw.showing = false;
                DrawActivity.lineDraw.invalidate();
                // With one path left the stage zooms out to fit the step's largest path, unless
                // the hint flag is still unset, in which case it is only set.
                if (DrawState.stepStrokesLeft == 1) {
                    if(!DrawStore.getBoolean(context,"drawapp","ishintshowed",false)) {
                        DrawStore.putBoolean(context,"drawapp","ishintshowed",true);
                    }else{
                        zoomOut();
                    }
                }
            }

                // strokeIndex moves to the next path, and stepStrokesLeft counts the paths left in this
                // step. While any remain, clicking next loads the next path at once. At zero,
                // stepIndex advances instead.
                DrawState.strokeIndex++;
                DrawState.stepStrokesLeft--;
                if(DrawState.stepStrokesLeft>0){
                    // callOnClick runs nextButton's click handler at once, inside this listener,
                    // before onAnimationEnd returns.
                    DrawActivity.nextButton.callOnClick();
                }else{
                    DrawActivity.isFirstStep=true;
                    DrawState.stepIndex++;
                }

            }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled reveal only marks the view inactive; counters and buttons stay as
                // they were.
                PathView.this.isActive =false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                PathView.this.isActive =true;
            }
        }
    }

    /**
     * Replays the current path as a hint with hintPenView; unlike StrokeAnimStarter it neither
     * starts the sound nor hides nextButton, and it relies on path and fullMeasure still holding
     * the stroke that just ended.
     */
    class HintStrokeStarter implements Runnable {
        @Override
        public void run() {
            PathView.this.isActive =true;

            final double uniformRate = 0.0082505;
            // The hint pen starts at the bounds centre recorded by loadStep, and
            // HintPenTraceStarter moves it onto the path 50 ms later.
            final float[] translation = new float[] {DrawState.startX, DrawState.startY};

            PathMeasure pathMeasure = new PathMeasure(getPath(PathView.this), false);
            setDashLength(PathView.this, pathMeasure.getLength());

            ObjectAnimator strokeAnimator = ObjectAnimator.ofFloat(PathView.this, "phase", 1.0f, 0.0f);
            strokeAnimator.setDuration((long) ((fullMeasure.getLength() * uniformRate * 500)));



            DrawActivity.hintPenView.setTranslationX(translation[0]);
            DrawActivity.hintPenView.setTranslationY(translation[1] - HintPenView.tipOffset);
                DrawActivity.hintPenView.setVisibility(View.VISIBLE);

            strokeAnimator.start();

            strokeAnimator.addListener(new HintStrokeEndListener());
        }


        /**
         * This mirrors StrokeEndListener's normal ending and also hides rootLayout. It advances
         * strokeIndex, stepStrokesLeft and stepIndex for the stroke that started the hint.
         */
        class HintStrokeEndListener implements Animator.AnimatorListener {

            @Override
            public void onAnimationStart(Animator animation) {
                DrawActivity.hintPenView.setVisibility(View.GONE);
                // Disable click until animation ends
                DrawActivity.lineDraw.setEnabled(false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onAnimationEnd(Animator animator) {
                // Unlike StrokeEndListener, this ending advances the counters every time and calls
                // zoomOut on a step's last path without checking the hint flag.
                PathView.this.isActive =false;

                if (player != null && player.isPlaying()) {
                    player.stop();
                    player.release();
                    player = null;
                }

                DrawActivity.nextButton.setVisibility(View.VISIBLE);
                if(!DrawActivity.isEditable){
                    // Outside editable mode prevButton is hidden here for steps 0 and 1; the
                    // last-path block below shows it again from step 1 on.
                    if(DrawState.stepIndex<=1){
                        DrawActivity.prevButton.setVisibility(View.GONE);
                    }else{
                        DrawActivity.prevButton.setVisibility(View.VISIBLE);
                    }
                }
                // rootLayout, shown when the hint began, is hidden again.
                DrawActivity.rootLayout.setVisibility(View.GONE);
                DrawActivity.finishButton.setEnabled(true);
                DrawActivity.backButton.setEnabled(true);
                DrawActivity.undoButton.setEnabled(true);
                DrawActivity.clearButton.setEnabled(true);
                DrawActivity.restartButton.setEnabled(true);
                DrawActivity.resetButton.setEnabled(true);

                // Same snapshot and merge as StrokeEndListener; the view is inactive by now, so
                // the stroke is captured gray in editable mode.
                Bitmap lastBitmap = Bitmap.createBitmap(DrawActivity.bitmapWidth, DrawActivity.bitmapHeight, Bitmap.Config.ARGB_8888);
                PathView.this.draw(new Canvas(lastBitmap));
                if (DrawState.mainBitmap == null) {
                    DrawState.mainBitmap = lastBitmap;
                } else {
                    DrawState.mainBitmap = mergeBitmaps(DrawState.mainBitmap, lastBitmap);
                }

                if (DrawState.maskBitmap == null) {
                    DrawState.maskBitmap = lastBitmap;
                } else {
                    DrawState.maskBitmap = mergeBitmaps(DrawState.maskBitmap, lastBitmap);
                }

                if (DrawActivity.isEditable) {
                    DrawActivity.stepImage.setImageBitmap(DrawState.maskBitmap);
                } else {
                    DrawActivity.stepImage.setImageBitmap(DrawState.mainBitmap);
                }

                DrawActivity.lineDraw.setEnabled(true);

                PathView.this.setVisibility(View.GONE);
                DrawActivity.hintPenView.setVisibility(View.GONE);

                setPath(PathView.this, null);


                // Checked before strokeIndex advances, so it matches the last path in pathStrings.
                if (PathView.this.pathStrings.size()-1 == DrawState.strokeIndex) {
                    if(!DrawActivity.isEditable) {
                        DrawActivity.nextButton.startAnimation(AnimationUtils.loadAnimation(context,AnimRes.enterAnim));
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextPaperIcon);
                    }else{
                        DrawActivity.nextButton.startAnimation(AnimationUtils.loadAnimation(context,AnimRes.enterAnim));
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextDrawIcon);
                    }
                }
                DrawActivity.transformLayer.setOnTouchListener(DrawActivity.touchHandler);
                // Outside editable mode a step's last path shows the page counter, re-enables
                // navigation and saves the step image before stepIndex advances below.
                if(!DrawActivity.isEditable && DrawState.stepStrokesLeft==1){
                    DrawActivity.pageCounter.setVisibility(View.VISIBLE);
                    if(!DrawActivity.isEditable){
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextPaperIcon);
                    }else{
                        DrawActivity.nextButton.setImageResource(DialogIconIds.nextDrawIcon);
                    }
                    DrawActivity.nextButton.setEnabled(true);

                    DrawActivity.prevButton.setEnabled(true);
                    if(DrawState.stepIndex<1){
                        DrawActivity.prevButton.setVisibility(View.GONE);
                    }else{
                        DrawActivity.prevButton.setVisibility(View.VISIBLE);
                    }
                    saveStepAsync();
                }else{
                    if (DrawActivity.lineDraw.getVisibility() == View.GONE) {
                        DrawActivity.nextButton.setEnabled(true);
                    }

                    DrawActivity.lineDraw.showing = false;
                    DrawActivity.lineDraw.invalidate();
                    if (DrawState.stepStrokesLeft == 1) {
                        zoomOut();
                    }
                }

                // Advances the counters for the stroke that started the hint, as StrokeEndListener
                // does on its normal ending.
                DrawState.strokeIndex++;
                DrawState.stepStrokesLeft--;
                if(DrawState.stepStrokesLeft>0){
                    DrawActivity.nextButton.callOnClick();
                }else{
                    DrawActivity.isFirstStep=true;
                    DrawState.stepIndex++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                PathView.this.isActive =false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                PathView.this.isActive =true;
            }
        }
    }

    /**
     * Same pen trace as PenTraceStarter, but it moves hintPenView and leaves nextButton as it is.
     */
    class HintPenTraceStarter implements Runnable {
        @Override
        public void run() {
            tracer = null;

            final double uniformRate = 0.0082505;
            final float[] translation = new float[] {0.0f, 0.0f};

            // Create a listener to move the pen to the next value along the path
            final ValueAnimator.AnimatorUpdateListener traceAnimatorListener =
                    animation -> {
                        float value = animation.getAnimatedFraction();
                        tracer.getPosTan(tracer.getLength() * value, translation, null);

                        DrawActivity.hintPenView.setTranslationX(translation[0]);
                        DrawActivity.hintPenView.setTranslationY(translation[1] - HintPenView.tipOffset);

                    };

            tracer = new PathMeasure(path, false);
            final ValueAnimator traceAnimator =
                    ValueAnimator.ofFloat(0.0f, 1.0f);
            // Duration scales with the path length
            long traceDuration = (long) ((fullMeasure.getLength() * uniformRate * 500));
            traceDuration-=100;
            if(traceDuration>0L) {
                traceAnimator.setDuration(traceDuration);
            }else{
                traceAnimator.setDuration(100L);
            }
            traceAnimator.addUpdateListener(traceAnimatorListener);
            traceAnimator.start();
        }
    }

    /**
     * Decodes on a new thread; the callback runs on the UI thread with the bitmap or with null, as
     * loadStepImage posts it.
     */
    public void loadImageAsync(int stepNumber, BitmapCallback callback) {
        new Thread(() -> PathView.this.loadStepImage(stepNumber,callback)).start();
    }

    /**
     * Static accessors used by the inner classes to read and replace path and dashLength.
     */
    static Path getPath(PathView view) {
        return view.path;
    }

    static void setPath(PathView view, Path newPath) {
        view.path = newPath;
    }


    static void setDashLength(PathView view, float newLength) {
        view.dashLength = newLength;
    }


    /**
     * Creates the black stroke paint with round joins and caps at strokeWidth; loadStep(null) only
     * resets path to an empty Path. setAlpha after setColor keeps alpha 140 until another setColor
     * call, which onDraw makes in editable mode.
     */
    public void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStrokeWidth(strokeWidth);
        loadStep(null);
        paint.setAlpha(140);
    }


    /**
     * Loads the path at strokeIndex from frame fileName, parsed as an int, sets the stroke width,
     * records the start point and bounds, and calls startTraceAnimation. A null fileName leaves an
     * empty path; any exception, such as a non-numeric name or an index past the end of the list,
     * is swallowed.
     */
    public  void loadStep(String fileName){
        try {
            path = new Path();

            // Load the step's SVG path data
            if(fileName!=null) {
                // Element 1 of the frame holds the path strings; element 2, read below, holds
                // per-path stroke widths as strings.
                pathStrings = (ArrayList<String>) SvgIconPaths.getFrame(Integer.parseInt(fileName)).get(1);
                if(DrawActivity.hasSavedDraw && !totalsComputed){
                    totalsComputed=true;
                    int tempCount = 0;
                    // On a restored drawing, strokeIndex is replaced once by the sum of the first
                    // strokeIndex pattern entries. For example, entries 3, 2, 4 with strokeIndex 2
                    // give 5. totalsComputed stops this from running again for this view.
                    for(int u=0; u<DrawState.strokeIndex; u++ ){
                        tempCount+=StepPatterns.getPattern(Integer.parseInt(fileName)).get(u);
                    }
                    DrawState.strokeIndex=tempCount;
                }

                if (pathStrings.size() >= DrawState.strokeIndex) {
                    paint.setStrokeWidth(strokeWidth);
                    // In editable mode a width entry other than "0" overrides the default; for
                    // example "8" gives width 8, while "0" keeps strokeWidth.
                    if(DrawActivity.isEditable && SvgIconPaths.getFrame(Integer.parseInt(fileName)).get(2)!=null) {
                        if(!((ArrayList<String>) SvgIconPaths.getFrame(Integer.parseInt(fileName)).get(2)).get(DrawState.strokeIndex).equals("0")) {
                            paint.setStrokeWidth(Integer.parseInt(((ArrayList<String>) SvgIconPaths.getFrame(Integer.parseInt(fileName)).get(2)).get(DrawState.strokeIndex)));
                        }
                    }
                    path = SvgPathParser.parse(pathStrings.get(DrawState.strokeIndex));

                    RectF rectF=new RectF();
                    path.computeBounds(rectF,true);
                    // The bounds centre in surface coordinates, where StrokeAnimStarter first
                    // places the pen.
                    DrawState.startX=rectF.centerX()+DrawState.surfaceOffsetX;
                    DrawState.startY=rectF.centerY()+DrawState.surfaceOffsetY;
                    // The largest bounds are recorded only while stepStrokesLeft matches this step's
                    // stepStrokeCounts entry. zoomOut divides by them, so they stay 0 until such a path
                    // has loaded.
                    if(DrawState.stepStrokesLeft==DrawState.stepStrokeCounts.get(DrawState.stepIndex)){
                        float pathWidth = rectF.width();
                        float pathHeight = rectF.height();
                        if(maxWidth==0f || maxWidth<pathWidth) {
                            maxWidth = pathWidth;
                        }
                        if(maxHeight==0f || maxHeight<pathHeight) {
                            maxHeight = pathHeight;
                        }
                    }
                    // Offset that brings the path center to the view center
                    float offsetX=0,offsetY=0;
                    // Both branches come to surfaceOffsetX + viewCenterX − startX. Because startX is
                    // centerX + surfaceOffsetX, that equals viewCenterX − centerX truncated toward
                    // zero; for example, view centre 540 and path centre 300 give 240. Y works the
                    // same way with surfaceOffsetY.
                    if(DrawState.startX <= DrawState.viewCenterX) {
                        offsetX=(int)((DrawState.surfaceOffsetX+DrawState.viewCenterX)-DrawState.startX);
                    }else if(DrawState.startX > DrawState.viewCenterX){
                        offsetX=(int)((DrawState.surfaceOffsetX)-(DrawState.startX-DrawState.viewCenterX));
                    }
                    if(DrawState.startY <= DrawState.viewCenterY) {
                        offsetY=(int)((DrawState.surfaceOffsetY+DrawState.viewCenterY)-DrawState.startY);
                    }else if(DrawState.startY > DrawState.viewCenterY){
                        offsetY=(int)((DrawState.surfaceOffsetY)-(DrawState.startY-DrawState.viewCenterY));
                    }
                    DrawState.startX=rectF.centerX()+DrawState.surfaceOffsetX;
                    DrawState.startY=rectF.centerY()+DrawState.surfaceOffsetY;
                    // The offsets passed on are whole pixels, truncated toward zero.
                    startTraceAnimation(offsetX,offsetY);
                }
            }
        }catch (Exception ignored){}

    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas=canvas;
        // In editable mode the colour follows isActive; otherwise the paint keeps the colour and
        // alpha set in initPaint.
        if(DrawActivity.isEditable) {
            if (isActive) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(Color.GRAY);
            }
        }
        // path is null after a finished stroke, so nothing is drawn then.
        if(canvas!=null && path!=null){
            canvas.drawPath(path, this.paint);
        }

    }

    public void saveStepAsync() {
        // Both callers advance stepIndex right after this, on the UI thread; the image is named
        // after the advanced step.
        int step = DrawState.stepIndex + 1;
        new Thread(() -> PathView.this.saveStepImage(step)).start();
    }

    public void zoomOut(){
        DrawActivity.nextButton.setVisibility(View.GONE);
        DrawActivity.pageCounter.setVisibility(View.GONE);
        // The fit ratio is the canvas less 250 px across and 150 px down, divided by the largest
        // recorded path size, taking the smaller axis and capping it at 10.990598. A 1080 by 1920
        // canvas with maxWidth 415 and maxHeight 300 gives min(2, 5.9) = 2; with maxWidth still 0
        // and a positive numerator the quotient is infinite and the cap applies.
        float ratioX=(DrawState.canvasWidth-250)/PathView.maxWidth;

        float ratioY=(DrawState.canvasHeight-150)/PathView.maxHeight;
        ratioX=Math.min(ratioX,ratioY);
        ratioY=ratioX;
        ratioX=Math.min(ratioX,10.990598f);
        ratioY=Math.min(ratioY,10.990598f);
        // A mirror tag of "1" makes the X scale negative, so the stage stays mirrored.
        if(DrawActivity.mirrorButton.getTag().toString().equals("1")){
            ratioX*=-1;
        }
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(DrawActivity.stageLayout, "scaleX", ratioX);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(DrawActivity.stageLayout, "scaleY", ratioY);
        ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(DrawActivity.inflatedView, "x", startX);

        ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(DrawActivity.inflatedView, "y", startY);

        AnimatorSet animatorSet = new AnimatorSet();
        // Below scale 1 the stage keeps its current scale and only inflatedView moves to startX
        // and startY.
        if(ratioY<1){
            animatorSet.playTogether(moveXAnimator,moveYAnimator);
        }else{
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator,moveXAnimator, moveYAnimator);

        }
        animatorSet.setDuration(500);
        // When the stage already has this X scale, the set still runs, but in 1 ms.
        if(DrawActivity.stageLayout.getScaleX()==ratioX){
            animatorSet.setDuration(1);
        }
        animatorSet.start();
    }

    public void zoomIn(){
        // The stage zooms to the fit scale and moves back to its initial position.
        float ratioX=DrawState.fitScale;
        float ratioY=DrawState.fitScale;
        // A mirror tag of "1" keeps the X scale negative, as in zoomOut.
        if(DrawActivity.mirrorButton.getTag().toString().equals("1")){
            ratioX*=-1;
        }
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(DrawActivity.stageLayout, "scaleX", ratioX);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(DrawActivity.stageLayout, "scaleY", ratioY);
        ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(DrawActivity.inflatedView, "x", DrawActivity.inflatedView.getLeft());

        ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(DrawActivity.inflatedView, "y", DrawActivity.inflatedView.getTop());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator,moveXAnimator, moveYAnimator);
        animatorSet.setDuration(500);
        if(DrawActivity.stageLayout.getScaleX()==ratioX){
            animatorSet.setDuration(1);
        }
        animatorSet.start();
    }

    /**
     * Called by the "phase" ObjectAnimator on every frame; each call builds a new DashPathEffect
     * and redraws the view.
     */
    public void setPhase(float phase) {
        paint.setPathEffect(makeDashEffect(dashLength,phase,0.0f));
        invalidate();
    }

    // Callback interface for when the image is loaded
    public interface BitmapCallback {
        /**
         * Called on the UI thread; bitmap is null when the step image is missing or could not be
         * read.
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

}
