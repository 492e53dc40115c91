/*
 * Runs a step-by-step drawing screen: it loads the stroke counts for one image, centers a fixed
 * 1150 by 590 canvas on the stage, and walks the steps, zooming the stage to a fit scale before
 * PathView loads each step. Views and counters live in static fields here and in DrawState,
 * PathView and LineDraw, shared with those classes. onCreate binds views and listeners and calls
 * loadStepData; after the first layout, layoutDrawing and syncStepIndex run and a silent next
 * press follows 200 ms later. In drawing mode, finish runs EmptyCheckTask, which can lead to
 * saveDrawing and PreviewActivity; paper mode hides the drawing tools.
 */
package com.minedor.butterflydrawstepbystep;

import res.AnimRes;
import res.ResArrays;
import res.DialogIconIds;
import res.ViewIds;
import res.LayoutIds;
import res.ResStateDrawables;
import res.ResRaw;
import res.StringIds;

import util.AppHelper;
import util.ClickCallback;
import util.DrawStore;

import app.icons.DrawState;
import app.icons.StepPatterns;
import app.icons.ViewTransformListener;

import helper.AnimationHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minedor.butterflydrawstepbystep.draw.HintPenView;
import com.minedor.butterflydrawstepbystep.draw.LineDraw;
import com.minedor.butterflydrawstepbystep.draw.PathView;
import com.minedor.butterflydrawstepbystep.draw.PenView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("SetTextI18n")
public class DrawActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null once the activity has been
     * destroyed.
     */
    public static DrawActivity instance;
    /**
     * Set to true only after saveDrawing has written both files, just before PreviewActivity
     * opens.
     */
    public static boolean saved = false;
    public static RelativeLayout rootLayout;
    public static TextView pageCounter;
    public static ImageView previewImage;
    public static ImageView backButton;
    public static ImageView finishButton;
    public static ImageView mirrorButton;
    public static ImageView resetButton;
    public static ImageView colorButton;
    public static ImageView sizeButton;
    public static ImageView exitButton;
    public static ImageView undoButton;
    public static ImageView clearButton;
    public static ImageView restartButton;
    public static ImageView prevButton;
    public static ImageView nextButton;
    /**
     * Holds the step picture while guiding; shareDrawing renders it to the shared file, and the
     * finished paper-mode branch of showStep puts the preview image in it.
     */
    public static ImageView stepImage;
    /**
     * Receives pinch and drag gestures through touchHandler; loadStepData copies its starting
     * pivot, scale, translation and rotation into the initial fields below.
     */
    public static RelativeLayout transformLayer;
    public static FrameLayout stageLayout;
    /**
     * The user's freehand layer; the static LineDraw.paths is what the exit dialog and the finish
     * button test to decide whether anything was drawn.
     */
    public static LineDraw lineDraw;
    public static PenView penView;
    public static HintPenView hintPenView;
    public static PathView pathView;
    /**
     * The drawingStage layout that loadStepData adds to stageLayout; its translation is zeroed
     * whenever the stage is zoomed back.
     */
    public static View inflatedView;
    /**
     * True in drawing mode and false in paper mode, as chosen from the isOnPaper extra in
     * onCreate.
     */
    public static boolean isEditable;
    /**
     * One-shot mute flag: code that presses a button programmatically clears it first, and the
     * next or reset handler skips the click sound once and then sets it back to true.
     */
    public static boolean clickSoundEnabled = true;
    /**
     * Start as the display size in onCreate and are replaced by the measured stage size in the
     * first global layout pass, before layoutDrawing uses them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static ViewTransformListener touchHandler;
    /**
     * Captured once in loadStepData; the reset button restores all nine, and the next button
     * restores pivot, scale and translation when a gesture has changed the scale.
     */
    public static float initialPivotX;
    public static float initialPivotY;
    public static float initialScaleX;
    public static float initialScaleY;
    public static float initialTranslateX;
    public static float initialTranslateY;
    public static float initialRotation;
    public static float initialRotationX;
    public static float initialRotationY;
    /**
     * Fixed at 1150 by 590 in loadStepData; pathView, stepImage and DrawState.cacheBitmap use this
     * size, and fitScale is computed against it.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    /**
     * Used by the first non-finishing showStep, which seeds stepStrokesLeft from the current step and
     * clears this flag. Being static, it stays false for later instances in the same process.
     */
    public static boolean isFirstStep = true;
    public static LinearLayout sizePanel;
    public static LinearLayout colorPanel;
    /**
     * Number of steps, taken from the size of DrawState.stepStrokeCounts.
     */
    public static int stepTotal;
    /**
     * True when loadStepData restored a previous save into previewImage; saveDrawing then
     * composites that image over its captures, and syncStepIndex leaves stepIndex as restored.
     */
    public static boolean hasSavedDraw;
    public ImageView flipButton;
    public ImageView shareButton;
    RelativeLayout completeLayout;
    public LinearLayout toolsLayout;
    /**
     * Set by the finished branch of showStep, cleared by its normal branch and by confirmReset;
     * EmptyCheckTask skips the save dialog when it is true.
     */
    public boolean isFinished;
    SeekBar brushSizeSeekBar;
    ImageView brushPreview;
    RecyclerView colorList;
    /**
     * Brush colors from the brushColors array; an adapter position indexes straight into this
     * list.
     */
    ArrayList<Integer> colors;
    /**
     * Read from the data extra in setupColorList; shareDrawing builds its file name from it.
     */
    String drawingName;
    RelativeLayout canvasLayout;
    RelativeLayout drawLayout;
    RelativeLayout overlayLayout;
    /**
     * The most recent zoom animation; showStep and the reset and next handlers each replace it,
     * and startAnimationSet starts whatever is stored here.
     */
    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    AnimatorSet animatorSet;
    private ImageView penButton;
    private ImageView eraserButton;
    private ImageView sizeCloseButton;
    private ImageView outlineImage;
    /**
     * The image_id extra; parsed as an int for StepPatterns and passed to pathView.loadStep.
     */
    private String imageId;
    /**
     * Filled with the display size in loadStepData; LayoutSizeListener halves it for the display
     * center.
     */
    private Point displaySize;
    ImageView blockerImage;
    GifImageView gifView;
    // Number of steps of each drawing, indexed by drawing
    int[] stepCounts;
    /**
     * Debounce for the finish button: a press within 1000 ms of the last accepted one is dropped,
     * and clickedOnce lets the very first press through whatever lastClickTime holds.
     */
    private long lastClickTime;
    private boolean clickedOnce;
    /**
     * Registered in onCreate with this activity as its lifecycle owner.
     */
    private final OnBackPressedCallback backCallback;

    /**
     * Static bridges into private methods, used from the listeners below and from EmptyCheckTask,
     * which calls saveDrawingFromDialog.
     */
    static void relayoutDrawing(DrawActivity activity) {
        activity.layoutDrawing();
    }

    static void saveDrawingFromDialog(DrawActivity activity) {
        activity.saveDrawing();
    }

    static void resetStepView(DrawActivity activity) {
        activity.syncStepIndex();
    }

    static void scheduleBrushPreview(DrawActivity activity) {
        activity.refreshBrushPreviewDelayed();
    }

    public DrawActivity() {
        this.isFinished = false;
        // Nineteen entries, so DrawState.designIndex must stay within 0..18 when saveDrawing reads
        // it for a finished drawing.
        this.stepCounts = new int[]{18, 18, 21, 23, 25, 23, 20, 26, 22, 28, 41, 44, 25, 19, 15, 19, 17, 21, 7};
        this.lastClickTime = 0L;
        this.clickedOnce = false;
        // Back handling goes in order: an open size panel is closed, else an open color panel,
        // else, only while backButton is enabled, the screen is left. Leaving asks first when
        // there are strokes, or in paper mode before the share button has appeared; otherwise it
        // finishes at once. DrawState.stepStrokeCounts is cleared on leaving except on the two
        // paper-mode paths.
        this.backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (DrawActivity.this.sizePanel.getVisibility() == View.VISIBLE) {
                    // Slides the panel right by 200 dp plus 55 dp over 500 ms while hiding it; the
                    // posted clear runs after the same 500 ms.
                    Animation animation = new TranslateAnimation(0.0F, (float) AppHelper.dpToPx(200) + (float) AppHelper.dpToPx(55), 0.0F, 0.0F);
                    animation.setDuration(500L);
                    DrawActivity.this.sizePanel.startAnimation(animation);
                    DrawActivity.this.sizePanel.setVisibility(View.GONE);
                    DrawActivity.sizeButton.setImageResource(ResStateDrawables.sizeOff);
                    (new Handler()).postDelayed(() -> DrawActivity.this.sizePanel.clearAnimation(), 500L);
                } else if (DrawActivity.this.colorPanel.getVisibility() == View.VISIBLE) {
                    Animation animation = new TranslateAnimation(0.0F, (float) AppHelper.dpToPx(200) + (float) AppHelper.dpToPx(55), 0.0F, 0.0F);
                    animation.setDuration(500L);
                    DrawActivity.this.colorPanel.startAnimation(animation);
                    DrawActivity.this.colorPanel.setVisibility(View.GONE);
                    DrawActivity.colorButton.setImageResource(ResStateDrawables.colorOff);
                    (new Handler()).postDelayed(() -> DrawActivity.this.colorPanel.clearAnimation(), 500L);
                } else if (DrawActivity.this.backButton.isEnabled()) {
                    final Dialog dialog;
                    // Strokes on LineDraw mean work would be lost, so confirmation is asked; only
                    // the positive button clears the stroke pattern and finishes.
                    if (LineDraw.paths.size() > 0) {
                        dialog = new Dialog(DrawActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(LayoutIds.dialogConfirm);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        ((TextView)dialog.findViewById(ViewIds.dialogTitle)).setText(StringIds.exitTitle);
                        ((TextView)dialog.findViewById(ViewIds.dialogMessage)).setText(StringIds.exitMessage);
                        ((ImageView)dialog.findViewById(ViewIds.dialogClose)).setOnClickListener(view -> {
                            AppHelper.playClick(DrawActivity.this);
                            dialog.dismiss();
                        });
                        ImageView button = (ImageView)dialog.findViewById(ViewIds.dialogNegative);
                        button.setImageResource(DialogIconIds.exitNoIcon);
                        button.setOnClickListener(view -> {
                            AppHelper.playClick(DrawActivity.this);
                            dialog.dismiss();
                        });
                        button = (ImageView)dialog.findViewById(ViewIds.dialogPositive);
                        button.setImageResource(DialogIconIds.exitYesIcon);
                        button.setOnClickListener(view -> {
                            AppHelper.playClick(DrawActivity.this);
                            dialog.dismiss();
                            DrawState.stepStrokeCounts.clear();
                            DrawActivity.this.finish();
                        });
                        dialog.show();
                    } else if (DrawActivity.this.getIntent().getBooleanExtra("isOnPaper", false)) {
                        // Paper mode: once the share button shows, the drawing is complete and
                        // back leaves without asking.
                        if (DrawActivity.this.shareButton.getVisibility() == View.VISIBLE) {
                            DrawActivity.this.finish();
                        } else {
                            dialog = new Dialog(DrawActivity.this);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(LayoutIds.dialogConfirm);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            ((TextView)dialog.findViewById(ViewIds.dialogTitle)).setText(StringIds.exitPaperTitle);
                            ((TextView)dialog.findViewById(ViewIds.dialogMessage)).setText(StringIds.exitPaperMessage);
                            ((ImageView)dialog.findViewById(ViewIds.dialogClose)).setOnClickListener(view -> {
                                AppHelper.playClick(DrawActivity.this);
                                dialog.dismiss();
                            });
                            ImageView button = (ImageView)dialog.findViewById(ViewIds.dialogNegative);
                            button.setImageResource(DialogIconIds.exitNoIcon);
                            button.setOnClickListener(view -> {
                                AppHelper.playClick(DrawActivity.this);
                                dialog.dismiss();
                            });
                            button = (ImageView)dialog.findViewById(ViewIds.dialogPositive);
                            button.setImageResource(DialogIconIds.exitYesIcon);
                            button.setOnClickListener(view -> {
                                AppHelper.playClick(DrawActivity.this);
                                dialog.dismiss();
                                DrawActivity.this.finish();
                            });
                            dialog.show();
                        }
                    } else {
                        // Drawing mode with no strokes has nothing to lose, so it leaves at once.
                        DrawState.stepStrokeCounts.clear();
                        DrawActivity.this.finish();
                    }
                }
            }
        };
    }

    /**
     * Sizes the views for the measured stage. The canvas views get the bitmap size, centered; the
     * pen views cover the whole stage and get the canvas origin as offsets. Example: a 1280 by 720
     * stage with the 1150 by 590 canvas gives offsets 65 and 65. Each pair of views shares one
     * params object.
     */
    private void layoutDrawing() {
        inflatedView.getLayoutParams().width = screenWidth;
        inflatedView.getLayoutParams().height = screenHeight;
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight);
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams screenParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        screenParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        pathView.setLayoutParams(canvasParams);
        stepImage.setLayoutParams(canvasParams);

        penView.offsetX = (screenWidth - bitmapWidth) / 2;
        penView.offsetY = (screenHeight - bitmapHeight) / 2;
        penView.setLayoutParams(screenParams);

        hintPenView.offsetX = (screenWidth - bitmapWidth) / 2;
        hintPenView.offsetY = (screenHeight - bitmapHeight) / 2;
        hintPenView.setLayoutParams(screenParams);

        // This listener is never removed, so LayoutSizeListener recomputes DrawState geometry and
        // fitScale on every layout pass of drawLayout.
        drawLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener());
    }

    @SuppressLint("StaticFieldLeak")
    private void saveDrawing() {
        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            Bitmap canvasBitmap;
            Bitmap lineBitmap;

            @Override
            protected File doInBackground(Void... voids) {
                // Only the first entry of getExternalMediaDirs is used.
                File mediaDir = new File(getExternalMediaDirs()[0].getAbsolutePath());
                File appDir = new File(mediaDir + "/" + getString(StringIds.appName));
                if (!appDir.exists()) {
                    appDir.mkdir();
                }

                // The current time in milliseconds keeps gallery names distinct between saves.
                String fileName = "DRAW" + "-" + String.valueOf(System.currentTimeMillis()) + ".png";
                File galleryFile = new File(appDir, fileName);
                try {
                    galleryFile.createNewFile();
                    try (FileOutputStream fileOut = new FileOutputStream(galleryFile)) {
                        canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                        fileOut.flush();
                    }
                    // Scanning makes the new file visible to media queries.
                    MediaScannerConnection.scanFile(DrawActivity.this, new String[]{galleryFile.getAbsolutePath()}, new String[]{"image/*"}, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // stepIndex of -1 marks a finished drawing, so the full step count from stepCounts
                // is stored; otherwise the step reached is stored. Example: designIndex 2 finished
                // stores "2_21" under the file name and 21 under "2".
                if (DrawState.stepIndex == -1) {
                    DrawStore.saveString(DrawActivity.this, "drawapp", "" + fileName, DrawState.designIndex + "_" + stepCounts[DrawState.designIndex]);
                    DrawStore.saveInt(DrawActivity.this, "drawapp", "" + DrawState.designIndex, stepCounts[DrawState.designIndex]);
                } else {
                    DrawStore.saveString(DrawActivity.this, "drawapp", "" + fileName, DrawState.designIndex + "_" + DrawState.stepIndex);
                    DrawStore.saveInt(DrawActivity.this, "drawapp", "" + DrawState.designIndex, DrawState.stepIndex);
                }
                // mkdirs creates Saved Draw and the design folder as needed; loadStepData looks
                // for exactly this path when restoring.
                File savedDir = new File(getFilesDir() + "/Saved Draw/" + DrawState.designIndex);
                savedDir.mkdirs();
                File savedFile = new File(savedDir, "DRAW.png");

                try {
                    savedFile.createNewFile();
                    try (FileOutputStream savedOut = new FileOutputStream(savedFile)) {
                        lineBitmap.compress(Bitmap.CompressFormat.PNG, 100, savedOut);
                        savedOut.flush();
                    }
                    MediaScannerConnection.scanFile(DrawActivity.this, new String[]{savedFile.getAbsolutePath()}, new String[]{"image/*"}, null);
                    return galleryFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // The dialog from onPreExecute is dismissed on both outcomes.
                this.progressDialog.dismiss();
                if (file != null) {
                    saved = true;
                    Toast.makeText(DrawActivity.this, getString(StringIds.savedToast), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(DrawActivity.this, PreviewActivity.class);
                    intent.putExtra("path", file.getPath());
                    intent.putExtra("isFromEditor", true);
                    DrawActivity.this.startActivity(intent);
                    DrawActivity.this.finish();
                } else {
                    Toast.makeText(DrawActivity.this, getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                this.progressDialog = new ProgressDialog(DrawActivity.this);
                this.progressDialog.setMessage(getString(StringIds.savingMessage));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                // LineDraw is frozen and redrawn before the capture; nothing here unfreezes it,
                // and on success the activity finishes.
                lineDraw.frozen = true;
                lineDraw.invalidate();
                // canvasLayout is forced visible with a white background, so the gallery capture
                // has white behind the drawing; lineBitmap is taken from lineDraw alone.
                canvasLayout.setVisibility(View.VISIBLE);
                canvasLayout.setBackgroundColor(Color.WHITE);
                // The views are rendered here, on the UI thread, not in doInBackground.
                canvasBitmap = AppHelper.viewToBitmap(canvasLayout);
                lineBitmap = AppHelper.viewToBitmap(lineDraw);
                // overlayBitmaps recycles both of its inputs, so previewImage is rendered afresh
                // for each of the two composites.
                if (hasSavedDraw) {
                    canvasBitmap = overlayBitmaps(canvasBitmap, AppHelper.viewToBitmap(previewImage));
                    lineBitmap = overlayBitmaps(lineBitmap, AppHelper.viewToBitmap(previewImage));
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void shareDrawing() {
        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            String drawingName;
            Bitmap bitmap;

            @Override
            protected File doInBackground(Void... voids) {
                File rootDir = new File(getExternalMediaDirs()[0].getAbsolutePath());
                // mkdirs also creates the app folder when it is missing.
                File tempDir = new File(rootDir.getAbsolutePath() + "/" + getString(StringIds.appName) + "/temp");
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }

                String fileName = "DRAW" + "-" + drawingName + ".png";
                File f = new File(tempDir, fileName);
                try {
                    f.createNewFile();
                    try (FileOutputStream fileOut = new FileOutputStream(f)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                        fileOut.flush();
                    }
                    return f;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                this.progressDialog.dismiss();
                if (file != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The share text is filled in with the app name and the package name.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(StringIds.shareText, getString(StringIds.appName),getPackageName()));
                    intent.setType("image/*");
                    // The authority is the package name plus .provider, which has to match the
                    // FileProvider declared for the app.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DrawActivity.this, getPackageName()+".provider", file));
                    com.zipoapps.premiumhelper.b_2.b_3.a(DrawActivity.this, intent, getString(StringIds.shareChooserTitle));
                } else {
                    Toast.makeText(DrawActivity.this, getString(StringIds.errorMessage), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                this.progressDialog = new ProgressDialog(DrawActivity.this);
                this.progressDialog.setMessage(getString(StringIds.preparingMessage));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                // Both values are read on the UI thread before doInBackground runs.
                this.drawingName = DrawActivity.this.drawingName;
                this.bitmap = AppHelper.viewToBitmap(DrawActivity.stepImage);
            }
        }.execute();
    }

    /**
     * Builds the stage for one drawing. It resets the static PathView bounds and counters,
     * inflates drawingStage into stageLayout, decides whether to restore a previous save, loads
     * the stroke pattern for the image_id extra and allocates the cache bitmap. pageCounter and
     * colorList must already be bound, which onCreate does before calling this, and image_id must
     * parse as an int or Integer.parseInt throws.
     */
    private void loadStepData() {
        PathView.maxWidth = 0.0F;
        PathView.maxHeight = 0.0F;
        PathView.startX = 0.0F;
        PathView.startY = 0.0F;
        DrawState.stepStrokesLeft = 0;
        PathView.isLastStroke = false;
        stageLayout = (FrameLayout)this.findViewById(ViewIds.stageLayout);
        inflatedView = this.getLayoutInflater().inflate(LayoutIds.drawingStage, null);
        FrameLayout.LayoutParams stageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        stageParams.gravity = Gravity.CENTER;
        // The view is added before its params are set; gravity CENTER keeps the wrap-content stage
        // in the middle of stageLayout.
        stageLayout.addView(inflatedView);
        inflatedView.setLayoutParams(stageParams);
        previewImage = (ImageView)inflatedView.findViewById(ViewIds.previewImage);
        this.drawLayout = inflatedView.findViewById(ViewIds.drawLayout);
        this.overlayLayout = inflatedView.findViewById(ViewIds.overlayLayout);
        transformLayer = inflatedView.findViewById(ViewIds.transformLayer);
        pathView = (PathView)inflatedView.findViewById(ViewIds.pathView);
        penView = (PenView)inflatedView.findViewById(ViewIds.penView);
        hintPenView = (HintPenView)inflatedView.findViewById(ViewIds.hintPenView);
        stepImage = (ImageView)inflatedView.findViewById(ViewIds.stepImage);
        // A previous save is restored only in drawing mode, only when its file exists, and only
        // when strokeIndex is nonzero. Every other case starts from step 0 with no preview.
        if (!this.getIntent().getBooleanExtra("isOnPaper", false) && (new File(getFilesDir() + "/Saved Draw/" + DrawState.designIndex + "/DRAW.png")).exists()) {
            if (DrawState.strokeIndex != 0) {
                hasSavedDraw = true;
                previewImage.setVisibility(View.VISIBLE);
                Bitmap savedBitmap = BitmapFactory.decodeFile(new File(getFilesDir() + "/Saved Draw/" + DrawState.designIndex + "/DRAW.png").getAbsolutePath());
                previewImage.setImageBitmap(savedBitmap);
            } else {
                hasSavedDraw = false;
                DrawState.strokeIndex = 0;
                previewImage.setVisibility(View.GONE);
                DrawState.stepIndex = 0;
            }
        } else {
            hasSavedDraw = false;
            DrawState.strokeIndex = 0;
            previewImage.setVisibility(View.GONE);
            DrawState.stepIndex = 0;
        }

        this.outlineImage = (ImageView)inflatedView.findViewById(ViewIds.outlineImage);
        lineDraw = (LineDraw)inflatedView.findViewById(ViewIds.lineDraw);
        this.canvasLayout = (RelativeLayout)inflatedView.findViewById(ViewIds.canvasLayout);
        // Starts in pen mode; the pen and eraser buttons flip this static flag.
        LineDraw.eraseMode = false;
        // outlineTransparency is a percentage: 30 gives an outline alpha of 0.7.
        this.outlineImage.setAlpha(1.0F - (float)DrawState.outlineTransparency / 100.0F);
        this.imageId = this.getIntent().getStringExtra("image_id");
        pathView.initPaint();
        // The old list is emptied before the reference is replaced, so any other holder of that
        // list sees it empty.
        DrawState.stepStrokeCounts.clear();
        DrawState.stepStrokeCounts = StepPatterns.getPattern(Integer.parseInt(this.imageId));
        DrawState.cacheBitmap = null;
        this.getWindowManager().getDefaultDisplay().getSize(this.displaySize = new Point());
        bitmapWidth = 1150;
        bitmapHeight = 590;
        stepTotal = DrawState.stepStrokeCounts.size();
        // ARGB_8888 at 1150 by 590 takes 4 bytes per pixel, about 2.7 MB.
        DrawState.cacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // Strokes from an earlier session in this process are dropped, since LineDraw.paths is
        // static.
        LineDraw.paths.clear();
        // Taken before any gesture, so these are the untouched values that reset restores.
        initialPivotX = transformLayer.getPivotX();
        initialPivotY = transformLayer.getPivotY();
        initialScaleX = transformLayer.getScaleX();
        initialScaleY = transformLayer.getScaleY();
        initialTranslateX = transformLayer.getTranslationX();
        initialTranslateY = transformLayer.getTranslationY();
        initialRotation = transformLayer.getRotation();
        initialRotationX = transformLayer.getRotationX();
        initialRotationY = transformLayer.getRotationY();
        // Shows the starting step over the total, for example 0/18 for a fresh 18-step pattern.
        pageCounter.setText(DrawState.stepIndex + "/" + DrawState.stepStrokeCounts.size());
        this.setupColorList();
    }

    /**
     * Picks the starting step once the stage is measured. stepsDone equal to stepTotal means
     * every step is done: both counters become -1 and isLastStroke is set, so the next showStep takes
     * the finished branch. Otherwise the step becomes stepsDone, unless a restored save already
     * set the counters.
     */
    private void syncStepIndex() {
        DrawState.strokePaths.clear();

        if (DrawState.stepsDone == stepTotal) {
            DrawState.strokeIndex = -1;
            DrawState.stepIndex = -1;
            PathView.isLastStroke = true;
        } else {
            if (!hasSavedDraw) {
                DrawState.stepIndex = DrawState.stepsDone;
            }
            PathView.isLastStroke = false;
        }

    }

    /**
     * Serves every listener made by createClickListener by comparing the clicked view with the
     * stored buttons; the next button has its own listener in onCreate. Tool and panel buttons
     * first send a back press to close an open panel, which the back callback handles before any
     * exit logic.
     */
    private void handleClick(View view) {
        if (view == backButton) {
            AppHelper.playClick(DrawActivity.this);
            getOnBackPressedDispatcher().onBackPressed();
        } else if (view == mirrorButton || view == flipButton) {
            if (view == mirrorButton)
                AppHelper.playClick(DrawActivity.this);
            // The tag holds "0" or "1" and is toggled first. Turning it on negates the current
            // scaleX, for example 1.2 to -1.2; turning it off takes the absolute value. The zoom
            // animations read the same tag to keep the sign, and flipButton toggles it without a
            // click sound.
            mirrorButton.setTag(mirrorButton.getTag().toString().equals("0") ? "1" : "0");
            if (!mirrorButton.getTag().toString().equals("1")) {
                stageLayout.setScaleX(Math.abs(stageLayout.getScaleX()));
            } else {
                stageLayout.setScaleX(-stageLayout.getScaleX());
            }

        } else if (view == finishButton) {
            if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L && this.clickedOnce) {
                return;
            }

            this.lastClickTime = SystemClock.elapsedRealtime();
            this.clickedOnce = true;
            AppHelper.playClick(DrawActivity.this);
            // An open panel is closed first; with a panel open, the back callback only closes it
            // and does not exit.
            if (sizePanel.getVisibility() == View.VISIBLE || colorPanel.getVisibility() == View.VISIBLE)
                getOnBackPressedDispatcher().onBackPressed();
            // With strokes present, EmptyCheckTask checks the rendered layer; with none, a toast
            // says nothing was drawn.
            if (LineDraw.paths.size() > 0)
                (new EmptyCheckTask(DrawActivity.this)).execute();
            else
                Toast.makeText(DrawActivity.this, StringIds.nothingDrawn, Toast.LENGTH_SHORT).show();
        } else {
            if (view == shareButton) {
                AppHelper.playClick(DrawActivity.this);
                DrawActivity.this.shareDrawing();
            } else if (view == prevButton) {
                AppHelper.playClick(DrawActivity.this);
                // The decrement comes first, so the amount taken off strokeIndex is that of the step
                // now shown; stepIndex must stay at least 0 for the get. The button hides once the
                // count reaches 1.
                DrawState.stepIndex--;
                DrawState.strokeIndex -= DrawState.stepStrokeCounts.get(DrawState.stepIndex);
                pageCounter.setVisibility(View.VISIBLE);
                pageCounter.setText(DrawState.stepIndex + "/" + DrawState.stepStrokeCounts.size());
                PathView.isLastStroke = false;
                if (DrawState.stepIndex <= 1) {
                    prevButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
                // The step picture loads asynchronously; the callback stores it as
                // DrawState.mainBitmap and shows it.
                pathView.loadImageAsync(DrawState.stepIndex, bitmap -> {
                    DrawState.mainBitmap = bitmap;
                    stepImage.setImageBitmap(bitmap);
                });
                // The reset press then runs silently to restore the transform and zoom back in.
                clickSoundEnabled = false;
                resetButton.callOnClick();
            } else if (view == eraserButton) {
                AppHelper.playClick(DrawActivity.this);
                if (sizePanel.getVisibility() == View.VISIBLE || colorPanel.getVisibility() == View.VISIBLE)
                    getOnBackPressedDispatcher().onBackPressed();
                // Eraser mode is a static LineDraw flag; the icons are swapped to show which tool
                // is active.
                LineDraw.eraseMode = true;
                penButton.setImageResource(ResStateDrawables.penOff);
                eraserButton.setImageResource(ResStateDrawables.eraserOn);
                lineDraw.invalidate();
            } else if (view == penButton) {
                AppHelper.playClick(DrawActivity.this);
                if (sizePanel.getVisibility() == View.VISIBLE || colorPanel.getVisibility() == View.VISIBLE)
                    getOnBackPressedDispatcher().onBackPressed();
                LineDraw.eraseMode = false;
                penButton.setImageResource(ResStateDrawables.penOn);
                eraserButton.setImageResource(ResStateDrawables.eraserOff);
                lineDraw.invalidate();
            } else if (view == sizeButton) {
                AppHelper.playClick(DrawActivity.this);
                // Only one panel is open at a time: an open color panel is closed first, then the
                // size panel toggles.
                if (colorPanel.getVisibility() == View.VISIBLE)
                    getOnBackPressedDispatcher().onBackPressed();
                if (sizePanel.getVisibility() == View.VISIBLE) {
                    getOnBackPressedDispatcher().onBackPressed();
                } else {
                    // Opening slides the panel in from 200 dp to the right over 500 ms, and the
                    // brush preview is redrawn 30 ms later to match the current size.
                    Animation animation = new TranslateAnimation((float) AppHelper.dpToPx(200), 0.0F, 0.0F, 0.0F);
                    animation.setDuration(500L);
                    sizePanel.startAnimation(animation);
                    sizePanel.setVisibility(View.VISIBLE);
                    sizeButton.setImageResource(ResStateDrawables.sizeOn);
                    (new Handler()).postDelayed(() -> sizePanel.clearAnimation(), 500L);
                    DrawActivity.this.refreshBrushPreviewDelayed();
                }
            } else if (view == sizeCloseButton) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (view == colorButton) {
                // Same toggle as the size panel, with the two panels' roles swapped.
                AppHelper.playClick(DrawActivity.this);
                if (sizePanel.getVisibility() == View.VISIBLE)
                    getOnBackPressedDispatcher().onBackPressed();
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    getOnBackPressedDispatcher().onBackPressed();
                } else {
                    Animation animation = new TranslateAnimation((float) AppHelper.dpToPx(200), 0.0F, 0.0F, 0.0F);
                    animation.setDuration(500L);
                    colorPanel.startAnimation(animation);
                    colorPanel.setVisibility(View.VISIBLE);
                    colorButton.setImageResource(ResStateDrawables.colorOn);
                    (new Handler()).postDelayed(() -> colorPanel.clearAnimation(), 500L);
                }
            } else if (view == exitButton) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (view == undoButton) {
                AppHelper.playClick(DrawActivity.this);
                if (sizePanel.getVisibility() == View.VISIBLE || colorPanel.getVisibility() == View.VISIBLE)
                    getOnBackPressedDispatcher().onBackPressed();
                lineDraw.undo();
            } else if (view == clearButton) {
                AppHelper.playClick(DrawActivity.this);
                if (sizePanel.getVisibility() == View.VISIBLE || colorPanel.getVisibility() == View.VISIBLE)
                    getOnBackPressedDispatcher().onBackPressed();
                lineDraw.clear();
            } else if (view == restartButton) {
                AppHelper.playClick(DrawActivity.this);
                // Confirmation dialog: close and negative only dismiss, and positive runs
                // confirmReset.
                Dialog dialog = new Dialog(DrawActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutIds.dialogConfirm);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ((TextView)dialog.findViewById(ViewIds.dialogTitle)).setText(StringIds.resetTitle);
                ((TextView)dialog.findViewById(ViewIds.dialogMessage)).setText(StringIds.resetMessage);
                ((ImageView)dialog.findViewById(ViewIds.dialogClose)).setOnClickListener(view1 -> cancelResetDialog(dialog, view1));
                ImageView button = (ImageView)dialog.findViewById(ViewIds.dialogNegative);
                button.setImageResource(DialogIconIds.cancelIcon);
                button.setOnClickListener(view1 -> closeResetDialog(dialog, view1));
                button = (ImageView)dialog.findViewById(ViewIds.dialogPositive);
                button.setImageResource(DialogIconIds.confirmIcon);
                button.setOnClickListener(view1 -> confirmReset(dialog, view1));
                dialog.show();
            } else if (view == resetButton) {
                // Stays silent when a previous action cleared clickSoundEnabled, as prevButton does;
                // the flag is then turned back on.
                if (clickSoundEnabled)
                    AppHelper.playClick(DrawActivity.this);
                clickSoundEnabled = true;
                // All nine transform values captured in loadStepData are restored, undoing any
                // pinch, drag or rotation.
                transformLayer.setPivotX(initialPivotX);
                transformLayer.setPivotY(initialPivotY);
                transformLayer.setScaleX(initialScaleX);
                transformLayer.setScaleY(initialScaleY);
                transformLayer.setTranslationX(initialTranslateX);
                transformLayer.setTranslationY(initialTranslateY);
                transformLayer.setRotation(initialRotation);
                transformLayer.setRotationX(initialRotationX);
                transformLayer.setRotationY(initialRotationY);
                transformLayer.invalidate();
                stageLayout.clearAnimation();
                lineDraw.setTranslationX(0.0F);
                inflatedView.setTranslationX(0.0F);
                inflatedView.setTranslationY(0.0F);
                inflatedView.invalidate();
                // The 1.2 zoom is stored in animatorSet with the mirror sign, for example -1.2 in
                // X when the tag is "1"; pathView.zoomIn is then asked to zoom.
                float scaleX = 1.2F;
                if ((mirrorButton.getTag().toString().equals("1"))) {
                    scaleX = -scaleX;
                }

                float scaleY = 1.2F;

                scaleXAnimator = ObjectAnimator.ofFloat(stageLayout, "scaleX", scaleX);
                scaleYAnimator = ObjectAnimator.ofFloat(stageLayout, "scaleY", scaleY);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                animatorSet.setDuration(1000L);
                pathView.zoomIn();
            }
        }
    }

    /**
     * The close and negative handlers behave alike: a click sound and a dismiss.
     */
    private void cancelResetDialog(Dialog dialog, View view) {
        AppHelper.playClick(DrawActivity.this);
        dialog.dismiss();
    }

    private void closeResetDialog(Dialog dialog, View view) {
        AppHelper.playClick(DrawActivity.this);
        dialog.dismiss();
    }

    /**
     * Restarts the drawing after confirmation. With no drawing at step 0 it only shows a toast.
     * Otherwise it zeroes the PathView bounds and all step counters, clears the step picture and
     * hides the preview, shows the pulsing next button with the icon for the current mode, asks
     * LineDraw to clear, and presses next silently to start from step 0 again.
     */
    private void confirmReset(Dialog dialog, View view) {
        AppHelper.playClick(DrawActivity.this);
        dialog.dismiss();

        // An open panel is closed before anything else.
        if (sizePanel.getVisibility() == View.VISIBLE
                || colorPanel.getVisibility() == View.VISIBLE) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        if (!lineDraw.hasDrawing() && DrawState.stepIndex == 0) {
            Toast.makeText(this, getString(StringIds.nothingToReset), Toast.LENGTH_SHORT).show();
            return;
        }

        previewImage.setVisibility(View.GONE);

        PathView.maxWidth = 0.0f;
        PathView.maxHeight = 0.0f;
        PathView.startX = 0.0f;
        PathView.startY = 0.0f;

        DrawState.strokeIndex = 0;
        DrawState.stepIndex = 0;
        DrawState.stepStrokesLeft = 0;
        PathView.isLastStroke = false;
        isFinished = false;

        stepImage.setImageBitmap(null);

        pageCounter.setText(DrawState.stepIndex + "/" + DrawState.stepStrokeCounts.size());
        pageCounter.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        if (getIntent().getBooleanExtra("isOnPaper", false)) {
            nextButton.setImageResource(DialogIconIds.nextPaperIcon);
            nextButton.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.pulse));
        } else {
            nextButton.setImageResource(DialogIconIds.nextDrawIcon);
            nextButton.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.pulse));
        }

        nextButton.setEnabled(true);

        // The clear is requested through a flag and then LineDraw is redrawn.
        lineDraw.clearRequested = true;
        lineDraw.invalidate();

        pathView.zoomIn();
        // The silent nextButton click then starts over from the reset counters. stepStrokesLeft is 0
        // here, so that click also clears the PathView bounds.
        clickSoundEnabled = false;
        DrawState.stepBitmap = null;
        nextButton.callOnClick();
    }

    /**
     * The player releases itself when the sound completes, so no reference is kept.
     */
    private void playSound() {
        MediaPlayer player = MediaPlayer.create(this, ResRaw.completeSound);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Runs when the one-loop completion GIF ends: the overlay is hidden and AnimationHelper.run is
     * called with 200.
     */
    private void onGifFrameDone(int loopNumber) {
        this.completeLayout.setVisibility(View.GONE);
        AnimationHelper.run(this, 200);
    }

    /**
     * Posted by showStep with a delay; hides the counter and navigation buttons, then starts the
     * zoom built there.
     */
    private void startAnimationSet() {
        this.pageCounter.setVisibility(View.GONE);
        this.nextButton.setVisibility(View.GONE);
        this.prevButton.setVisibility(View.GONE);
        this.animatorSet.start();
    }

    /**
     * Draws the brush dot for the size panel. A 47 px square gets a filled circle of radius brush
     * size times 1.5, for example 18 px for size 12. That square is copied into a 55 px square
     * through a circular mask of radius 23 centered at 27, which trims anything beyond the mask,
     * and a 3 px ring is stroked on the same circle. The color is fixed; only the size follows the
     * brush.
     */
    private void drawBrushPreview() {
        Bitmap dot = Bitmap.createBitmap(47, 47, Bitmap.Config.ARGB_8888);
        Canvas dotCanvas = new Canvas(dot);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#F4511E"));
        float center = 23;
        dotCanvas.drawCircle(center, center, lineDraw.getBrushSize() * 1.5F, fillPaint);
        int width = dot.getWidth();
        int height = dot.getHeight();
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        float radius = Math.min(halfHeight, halfWidth);
        Bitmap framed = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
        Paint framePaint = new Paint();
        framePaint.setAntiAlias(true);
        Canvas frameCanvas = new Canvas(framed);
        float centerX = halfWidth + 4;
        float centerY = halfHeight + 4;
        frameCanvas.drawCircle(centerX, centerY, radius, framePaint);
        // SRC_IN keeps the dot only where the mask circle was drawn.
        framePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        frameCanvas.drawBitmap(dot, 4.0F, 4.0F, framePaint);
        framePaint.setXfermode(null);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#F4511E"));
        framePaint.setStrokeWidth(3.0F);
        frameCanvas.drawCircle(centerX, centerY, radius, framePaint);
        this.brushPreview.setImageBitmap(framed);
    }

    /**
     * Moves the bitmap work and setImageBitmap onto the UI thread.
     */
    private void drawBrushPreviewOnUi() {
        runOnUiThread(() -> drawBrushPreview());
    }

    /**
     * Each call returns a new listener that forwards to handleClick.
     */
    @SuppressLint({"StaticFieldLeak"})
    private View.OnClickListener createClickListener() {

        return view -> handleClick(view);
    }

    /**
     * Also reads the drawing name. The colors go into a five-column grid; colorList must carry a
     * tag, since the adapter compares it with positions as strings.
     */
    private void setupColorList() {
        drawingName = this.getIntent().getStringExtra("data");
        this.colors = new ArrayList<>();
        int[] colorValues = this.getResources().getIntArray(ResArrays.brushColors);
        int count = colorValues.length;

        for(int index = 0; index < count; ++index) {
            this.colors.add(colorValues[index]);
        }

        colorList.setLayoutManager(new GridLayoutManager(this, 5));
        colorList.setAdapter(new ColorAdapter());
    }

    /**
     * Draws the preview 30 ms after the call, through drawBrushPreviewOnUi.
     */
    private void refreshBrushPreviewDelayed() {
        (new Handler()).postDelayed(() -> drawBrushPreviewOnUi(), 30L);
    }

    /**
     * Accessors used from the nested classes and listeners.
     */
    static String getImageId(DrawActivity activity) {
        return activity.imageId;
    }

    static Point getDisplaySize(DrawActivity activity) {
        return activity.displaySize;
    }

    // Cuts the bitmap down to the bounds of its non-transparent pixels
    Bitmap cropToContent(Bitmap bitmap) {
        // Any pixel value other than 0 counts as content. Each of the four scans stops at its
        // first hit, so a blank bitmap, the worst case, has every pixel read four times.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // -1 means "not found" for every bound. A fully transparent bitmap leaves all four at -1,
        // and createBitmap then throws for the negative position, which EmptyCheckTask counts as
        // empty.
        int left = -1;
        for (int x = 0; x < width && left == -1; x++) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    left = x;
                    break;
                }
            }
        }

        int right = -1;
        for (int x = width - 1; x >= 0 && right == -1; x--) {
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    right = x;
                    break;
                }
            }
        }

        int top = -1;
        for (int y = 0; y < height && top == -1; y++) {
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    top = y;
                    break;
                }
            }
        }

        int bottom = -1;
        for (int y = height - 1; y >= 0 && bottom == -1; y--) {
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    bottom = y;
                    break;
                }
            }
        }

        // right and bottom are the last non-blank column and row, and the crop includes them:
        // content spanning x 10..99 gives a width of 90.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of the requested size through a scale matrix
     * with bitmap filtering. Example: 200 by 100 to 100 by 100 scales X by 0.5 and Y by 1.
     * showStep passes the source's own size, so the scale is 1 and the result is a copy.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaled = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float scaleX = (float)newWidth / (float)bitmap.getWidth();
        float scaleY = (float)newHeight / (float)bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, 0.0F, 0.0F);
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * Advances the guided steps. When PathView.isLastStroke is set, the drawing is done: controls
     * hide, the completion sound and GIF play, and the stage zooms to the fit scale.
     * ResetAnimatorListener then sets both counters to -1, so the next nextButton press turns into
     * a finish. Otherwise the stage zooms to fit, controls are locked, and pathView.loadStep
     * starts the current step after the zoom.
     */
    public void showStep() {
        nextButton.clearAnimation();
        // The flag is read once; it was set by the previous showStep call or by syncStepIndex.
        boolean finished = PathView.isLastStroke;
        if (finished) {
            isFinished = true;
            pageCounter.setVisibility(View.GONE);
            transformLayer.setOnTouchListener(null);
            resetButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            mirrorButton.setVisibility(View.GONE);
            if (isEditable)
                resetButton.setVisibility(View.GONE);
            // finishButton is gone only in paper mode: there the outline hides and the stored
            // preview for imgPos, from filesDir/butterfly/preview, fades in; in drawing mode the
            // user's LineDraw layer is shown.
            if (finishButton.getVisibility() == View.GONE) {
                outlineImage.setVisibility(View.GONE);
                Bitmap preview = BitmapFactory.decodeFile((new File(this.getFilesDir(), "butterfly")).getAbsolutePath() + "/preview/" + this.getIntent().getIntExtra("imgPos", 0) + ".webp");
                stepImage.setImageBitmap(this.scaleBitmap(preview, preview.getWidth(), preview.getHeight()));
                stepImage.setAlpha(0.0F);
                stepImage.animate().alpha(1.0F);
            } else {
                lineDraw.setVisibility(View.VISIBLE);
            }
            // Share is offered only in paper mode, where the finish button is hidden.
            int shareVisibility;
            if (finishButton.getVisibility() == View.VISIBLE) {
                shareVisibility = View.GONE;
            } else
                shareVisibility = View.VISIBLE;
            shareButton.setVisibility(shareVisibility);
            completeLayout.setVisibility(View.VISIBLE);
            gifView = (GifImageView) this.findViewById(ViewIds.gifView);
            Handler handler = new Handler();
            try {
                // The completion sound starts 200 ms after the overlay appears.
                handler.postDelayed(this::playSound, 200L);
            } catch (Exception ignored) {
            }

            try {
                // The completion GIF plays once, and its end calls onGifFrameDone.
                GifDrawable drawable = new GifDrawable(getResources(), ResStateDrawables.completeGif);
                drawable.setLoopCount(1);
                gifView.setImageDrawable(drawable);
                drawable.addAnimationListener(this::onGifFrameDone);
            } catch (IOException e) {
                e.printStackTrace();
            }

            stageLayout.clearAnimation();
            lineDraw.setTranslationX(0.0F);
            inflatedView.setTranslationX(0.0F);
            inflatedView.setTranslationY(0.0F);
            inflatedView.invalidate();
            // Zooms back to fitScale over one second, keeping the mirror sign; the listener is
            // added after start and still receives the end.
            float scale = DrawState.fitScale;
            float scaleX = mirrorButton.getTag().toString().equals("1") ? -scale : scale;
            this.scaleXAnimator = ObjectAnimator.ofFloat(stageLayout, View.SCALE_X, scaleX);
            this.scaleYAnimator = ObjectAnimator.ofFloat(stageLayout, View.SCALE_Y, scale);
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            this.animatorSet.setDuration(1000L);
            this.animatorSet.start();
            this.animatorSet.addListener(new ResetAnimatorListener());
        } else {
            // Normal branch: the flags are reset for the new step, and LineDraw is disabled and
            // frozen below while the step animates.
            lineDraw.setEnabled(true);
            isFinished = false;
            DrawState.strokePaths.clear();
            // Only for the first step shown: a nonzero value for the current step becomes the
            // initial stepStrokesLeft.
            if (isFirstStep) {
                int firstCount = DrawState.stepStrokeCounts.get(DrawState.stepIndex);
                if (firstCount != 0) {
                    DrawState.stepStrokesLeft = firstCount;
                }

                isFirstStep = false;
            }

            // Flags the last step with stepStrokesLeft 1, so the following showStep takes the finished
            // branch.
            PathView.isLastStroke = stepTotal - 1 == DrawState.stepIndex && DrawState.stepStrokesLeft == 1;
            // Gestures are switched off while the step plays.
            transformLayer.setOnTouchListener(null);
            nextButton.setVisibility(View.GONE);
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            lineDraw.setEnabled(false);
            lineDraw.frozen = true;
            lineDraw.invalidate();
            pathView.setVisibility(View.GONE);
            float scale = DrawState.fitScale;
            float scaleX = mirrorButton.getTag().toString().equals("1") ? -scale : scale;
            this.scaleXAnimator = ObjectAnimator.ofFloat(stageLayout, View.SCALE_X, scaleX);
            this.scaleYAnimator = ObjectAnimator.ofFloat(stageLayout, View.SCALE_Y, scale);
            // Animating X and Y to the layout position undoes any drag translation, for example
            // translationX 40 goes to 0.
            ObjectAnimator moveX = ObjectAnimator.ofFloat(inflatedView, View.X, inflatedView.getLeft());
            ObjectAnimator moveY = ObjectAnimator.ofFloat(inflatedView, View.Y, inflatedView.getTop());
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playTogether(scaleXAnimator, scaleYAnimator, moveX, moveY);
            this.animatorSet.setDuration(500L);
            // When the stage is already at the target scale the animation lasts 1 ms, so the step
            // starts almost at once.
            if (stageLayout.getScaleX() == scaleX && stageLayout.getScaleY() == scale)
                this.animatorSet.setDuration(1L);
            Handler handler = new Handler();
            int delay = 0;
            // Adds a 200 ms pause before the zoom when stepStrokesLeft equals the current step's value.
            if (DrawState.stepStrokesLeft == DrawState.stepStrokeCounts.get(DrawState.stepIndex)) {
                delay = 200;
            }
            handler.postDelayed(this::startAnimationSet, delay);
            // When the zoom ends, pathView is shown again and HidePanelsRunnable is posted to run
            // after the current frame.
            this.animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    pathView.setVisibility(View.VISIBLE);
                    stageLayout.post(new HidePanelsRunnable());
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                // Locks the navigation and tool buttons, then asks PathView to load the step for
                // this image.
                class HidePanelsRunnable implements Runnable {
                    @Override
                    public void run() {
                        nextButton.setVisibility(View.GONE);
                        prevButton.setVisibility(View.GONE);
                        finishButton.setEnabled(false);
                        backButton.setEnabled(false);
                        undoButton.setEnabled(false);
                        clearButton.setEnabled(false);
                        restartButton.setEnabled(false);
                        resetButton.setEnabled(false);
                        pathView.loadStep(DrawActivity.getImageId(DrawActivity.this));
                    }
                }
            });
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }

    }

    /**
     * Only the brush size bar is handled. Each change maps the progress through AppHelper.mapRange
     * with 100 and the bounds 2 and 12, redraws LineDraw and queues a preview refresh 30 ms later.
     */
    public SeekBar.OnSeekBarChangeListener createBrushSizeListener() {

        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == DrawActivity.this.brushSizeSeekBar) {
                    lineDraw.setBrushSize(AppHelper.mapRange(100, progress, 2.0F, 12.0F));
                    lineDraw.invalidate();
                    DrawActivity.scheduleBrushPreview(DrawActivity.this);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Draws topBitmap at the origin over a copy of bottomBitmap, in the bottom's size and config,
     * so a larger top is clipped. Both inputs are recycled, so callers must pass bitmaps they no
     * longer need.
     */
    public Bitmap overlayBitmaps(Bitmap bottomBitmap, Bitmap topBitmap) {
        Bitmap resultBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), bottomBitmap.getConfig());

        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(bottomBitmap, new Matrix(), null);

        canvas.drawBitmap(topBitmap, 0, 0, null);

        bottomBitmap.recycle();
        topBitmap.recycle();

        return resultBitmap;
    }

    /**
     * Sets up a fullscreen, untitled window, binds views, wires listeners, builds the stage with
     * loadStepData and then configures paper or drawing mode from the isOnPaper extra.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(LayoutIds.activityDraw);
        instance = this;
        new AppHelper(this);
        // An empty VM policy is installed, so no VM policy violations are detected.
        StrictMode.VmPolicy.Builder policyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(policyBuilder.build());
        this.blockerImage = (ImageView)this.findViewById(ViewIds.blockerImage);
        // An empty listener makes the view clickable, so it absorbs taps instead of passing them
        // on.
        this.blockerImage.setOnClickListener(view -> {

        });
        isEditable = false;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        rootLayout = this.findViewById(ViewIds.rootLayout);
        rootLayout.setOnClickListener(view -> {

        });
        backButton = (ImageView)this.findViewById(ViewIds.backButton);
        mirrorButton = (ImageView)this.findViewById(ViewIds.mirrorButton);
        this.flipButton = (ImageView)this.findViewById(ViewIds.flipButton);
        finishButton = (ImageView)this.findViewById(ViewIds.finishButton);
        this.shareButton = (ImageView)this.findViewById(ViewIds.shareButton);
        this.completeLayout = (RelativeLayout)this.findViewById(ViewIds.completeLayout);
        prevButton = (ImageView)this.findViewById(ViewIds.prevButton);
        nextButton = (ImageView)this.findViewById(ViewIds.nextButton);
        pageCounter = (TextView)this.findViewById(ViewIds.pageCounter);
        this.toolsLayout = (LinearLayout)this.findViewById(ViewIds.toolsLayout);
        this.eraserButton = (ImageView)this.findViewById(ViewIds.eraserButton);
        this.penButton = (ImageView)this.findViewById(ViewIds.penButton);
        sizeButton = (ImageView)this.findViewById(ViewIds.sizeButton);
        this.sizeCloseButton = (ImageView)this.findViewById(ViewIds.sizeCloseButton);
        colorButton = (ImageView)this.findViewById(ViewIds.colorButton);
        exitButton = (ImageView)this.findViewById(ViewIds.exitButton);
        undoButton = (ImageView)this.findViewById(ViewIds.undoButton);
        clearButton = (ImageView)this.findViewById(ViewIds.clearButton);
        restartButton = (ImageView)this.findViewById(ViewIds.restartButton);
        resetButton = (ImageView)this.findViewById(ViewIds.resetButton);
        sizePanel = (LinearLayout)this.findViewById(ViewIds.sizePanel);
        this.brushSizeSeekBar = (SeekBar)this.findViewById(ViewIds.brushSizeSeekBar);
        this.brushPreview = (ImageView)this.findViewById(ViewIds.brushPreview);
        colorPanel = (LinearLayout)this.findViewById(ViewIds.colorPanel);
        this.colorList = (RecyclerView)this.findViewById(ViewIds.colorList);
        clickSoundEnabled = false;
        nextButton.callOnClick();
        // The pulse draws attention to next until a press clears it.
        nextButton.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.pulse));
        this.brushSizeSeekBar.setOnSeekBarChangeListener(this.createBrushSizeListener());
        backButton.setOnClickListener(this.createClickListener());
        mirrorButton.setOnClickListener(this.createClickListener());
        this.flipButton.setOnClickListener(this.createClickListener());
        finishButton.setOnClickListener(this.createClickListener());
        this.shareButton.setOnClickListener(this.createClickListener());
        prevButton.setOnClickListener(this.createClickListener());
        // Shared by user taps and silent callOnClick calls. stepStrokesLeft 0 marks a step boundary: the
        // PathView bounds are cleared and, in drawing mode, the step overlay is emptied. strokeIndex
        // -1, set after the finishing animation, turns the press into a finish; otherwise the next
        // step is shown and the counter reads stepIndex + 1.
        nextButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View view) {
                // Every press stops the pulse and hides the button.
                nextButton.clearAnimation();
                nextButton.setVisibility(View.GONE);
                if (DrawState.stepStrokesLeft == 0) {
                    if (clickSoundEnabled)
                        AppHelper.playClick(DrawActivity.this);
                    PathView.maxWidth = 0.0F;
                    PathView.maxHeight = 0.0F;
                    PathView.startX = 0.0F;
                    PathView.startY = 0.0F;
                    if (isEditable) {
                        DrawState.stepBitmap = null;
                        stepImage.setImageBitmap(DrawState.stepBitmap);
                    }
                }

                clickSoundEnabled = true;
                // In drawing mode a 1.3 zoom is stored in animatorSet, lasting 1 ms when scaleX
                // already matches.
                if (isEditable) {
                    float scaleX = mirrorButton.getTag().toString().equals("1") ? -1.3F : 1.3F;
                    scaleXAnimator = ObjectAnimator.ofFloat(stageLayout, "scaleX", scaleX);
                    scaleYAnimator = ObjectAnimator.ofFloat(stageLayout, "scaleY", 1.3F);
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                    animatorSet.setDuration(500L);
                    if (stageLayout.getScaleX() == scaleX)
                        animatorSet.setDuration(1L);
                }
                // With the drawing layer hidden in drawing mode, the press only shows a toast.
                if (isEditable && lineDraw.getVisibility() == View.GONE)
                    Toast.makeText(DrawActivity.this, StringIds.drawingHiddenMessage, Toast.LENGTH_SHORT).show();
                else {
                    // A gesture-changed scale is undone first; rotation is left as it is here.
                    if (transformLayer.getScaleX() != initialScaleX || transformLayer.getScaleY() != initialScaleY) {
                        transformLayer.setPivotX(initialPivotX);
                        transformLayer.setPivotY(initialPivotY);
                        transformLayer.setScaleX(initialScaleX);
                        transformLayer.setScaleY(initialScaleY);
                        transformLayer.setTranslationX(initialTranslateX);
                        transformLayer.setTranslationY(initialTranslateY);
                        transformLayer.invalidate();
                    }
                    if (DrawState.strokeIndex == -1) {
                        lineDraw.setEnabled(true);
                        // performClick goes through the finish handler, including its one-second
                        // debounce.
                        finishButton.performClick();
                    } else {
                        showStep();
                        // stepIndex + 1 is shown, for example 1/18 once step 0 starts.
                        pageCounter.setText(DrawState.stepIndex + 1 + "/" + DrawState.stepStrokeCounts.size());
                    }

                }
            }
        });
        this.eraserButton.setOnClickListener(this.createClickListener());
        this.penButton.setOnClickListener(this.createClickListener());
        sizeButton.setOnClickListener(this.createClickListener());
        this.sizeCloseButton.setOnClickListener(this.createClickListener());
        colorButton.setOnClickListener(this.createClickListener());
        exitButton.setOnClickListener(this.createClickListener());
        undoButton.setOnClickListener(this.createClickListener());
        clearButton.setOnClickListener(this.createClickListener());
        restartButton.setOnClickListener(this.createClickListener());
        resetButton.setOnClickListener(this.createClickListener());
        this.loadStepData();
        // Next stays disabled while AppHelper is not ready.
        if (!AppHelper.isReady())
            nextButton.setEnabled(false);
        // Runs once, after the first layout: the listener removes itself, the measured stage
        // replaces the display size, the views are laid out and the start step chosen, and 200 ms
        // later next is pressed silently to show that step. Both mode branches do the same.
        stageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                stageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenWidth = stageLayout.getWidth();
                screenHeight = stageLayout.getHeight();
                DrawActivity.relayoutDrawing(DrawActivity.this);
                DrawActivity.resetStepView(DrawActivity.this);
                if (getIntent().getBooleanExtra("isOnPaper", false)) {
                    (new Handler()).postDelayed(() -> {
                        clickSoundEnabled = false;
                        nextButton.callOnClick();
                    }, 200L);
                } else {
                    (new Handler()).postDelayed(() -> {
                        clickSoundEnabled = false;
                        nextButton.callOnClick();
                    }, 200L);
                }

            }
        });
        // Pinch and drag gestures go to transformLayer; showStep removes this listener while a
        // step plays.
        touchHandler = new ViewTransformListener();
        transformLayer.setOnTouchListener(touchHandler);
        prevButton.setVisibility(View.GONE);
        // Paper mode hides the drawing layer, finish, mirror and tools and shows reset. Drawing
        // mode shows tools and finish, enables and unfreezes LineDraw, and lowers
        // touchHandler.minScale to 0.2.
        if (this.getIntent().getBooleanExtra("isOnPaper", false)) {
            isEditable = false;
            finishButton.setVisibility(View.GONE);
            lineDraw.setEnabled(false);
            lineDraw.invalidate();
            lineDraw.setVisibility(View.GONE);
            mirrorButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
            this.toolsLayout.setVisibility(View.GONE);
        } else {
            this.toolsLayout.setVisibility(View.VISIBLE);
            isEditable = true;
            touchHandler.minScale = 0.2F;
            finishButton.setVisibility(View.VISIBLE);
            mirrorButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            lineDraw.setVisibility(View.VISIBLE);
            lineDraw.setEnabled(true);
            lineDraw.frozen = false;
            lineDraw.invalidate();
        }
        // Tied to this activity's lifecycle, so the callback is active only while the activity is
        // started.
        this.getOnBackPressedDispatcher().addCallback(this, this.backCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        try {
            File mediaDir = new File(this.getExternalMediaDirs()[0].getAbsolutePath());
            File tempDir = new File(mediaDir.getAbsolutePath() + "/" + this.getString(StringIds.appName) + "/temp");
            if (tempDir.exists()) {
                String[] names = tempDir.list();
                for (int index = 0, count = names.length; index < count; ++index) {
                    String name = names[index];
                    (new File(tempDir, name)).delete();
                }
            }
            AppHelper.deleteRecursive(new File(this.getFilesDir(), "step"));
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases PathView's static player only when it is playing; onStop repeats the same
     * check, and a paused player is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (PathView.player != null && PathView.player.isPlaying()) {
                PathView.player.stop();
                PathView.player.release();
                PathView.player = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (PathView.player != null && PathView.player.isPlaying()) {
                PathView.player.stop();
                PathView.player.release();
                PathView.player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attached to the finishing zoom in showStep. Being static, it reaches only static fields; at
     * the end it re-enables LineDraw and sets both counters to -1, which turns the next press of
     * the next button into a finish.
     */
    static class ResetAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationEnd(Animator animator) {
            lineDraw.setEnabled(true);
            DrawState.strokeIndex = -1;
            DrawState.stepIndex = -1;
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Recomputes stage geometry on each global layout of drawLayout. fitScale is the smaller of
     * the two stage-to-canvas ratios, so the whole 1150 by 590 canvas fits: a 1280 by 720 stage
     * gives min(1.113, 1.220) = 1.113. The surface offset centers pathView, 65 px each way for
     * that stage, using integer division.
     */
    class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            DrawState.viewCenterX = DrawActivity.stageLayout.getWidth() / 2;
            DrawState.viewCenterY = DrawActivity.stageLayout.getHeight() / 2;
            DrawState.displayCenterX = DrawActivity.getDisplaySize(DrawActivity.this).x / 2;
            DrawState.displayCenterY = DrawActivity.getDisplaySize(DrawActivity.this).y / 2;
            DrawState.canvasWidth = DrawActivity.stageLayout.getWidth();
            DrawState.canvasHeight = DrawActivity.stageLayout.getHeight();
            DrawState.surfaceOffsetX = DrawActivity.stageLayout.getWidth() / 2 - pathView.getWidth() / 2;
            DrawState.surfaceOffsetY = DrawActivity.stageLayout.getHeight() / 2 - pathView.getHeight() / 2;
            DrawState.fitScale = Math.min((float)DrawState.canvasWidth / (float)bitmapWidth, (float)DrawState.canvasHeight / (float)bitmapHeight);
        }
    }

    /**
     * Shows each brush color as a swatch. The selected position is kept as a string in colorList's
     * tag; tapping another swatch sets the brush color, queues a preview refresh, stores the new
     * position and rebinds every item so only that one shows its mark. Tapping the selected swatch
     * does nothing.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private ColorAdapter() {
        }

        private void selectColor(int position, View view) {
            if (!DrawActivity.this.colorList.getTag().toString().equals("" + position)) {
                lineDraw.setBrushColor(DrawActivity.this.colors.get(position));
                lineDraw.invalidate();
                DrawActivity.scheduleBrushPreview(DrawActivity.this);
                DrawActivity.this.colorList.setTag("" + position);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(ColorAdapter.ColorViewHolder holder, int position) {
            if (DrawActivity.this.colorList.getTag().toString().equals("" + position)) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            // The background is set on every bind and its current GradientDrawable recolored, so
            // recycled holders take their position's color. The cast needs the current drawable to
            // be a GradientDrawable.
            holder.colorSwatch.setBackgroundResource(DialogIconIds.colorSwatchBackground);
            ((GradientDrawable)holder.colorSwatch.getBackground().getCurrent()).setColor(DrawActivity.this.colors.get(position));
            holder.colorSwatch.setOnClickListener(view -> selectColor(position, view));
        }

        @Override
        public int getItemCount() {
            return DrawActivity.this.colors.size();
        }

        @Override
        public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout params from the item layout are not
            // applied.
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemColor, null));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView selectedMark;
            ImageView colorSwatch;

            ColorViewHolder(View itemView) {
                super(itemView);
                this.selectedMark = (ImageView)itemView.findViewById(ViewIds.selectedMark);
                this.colorSwatch = (ImageView)itemView.findViewById(ViewIds.colorSwatch);
            }
        }
    }
}
