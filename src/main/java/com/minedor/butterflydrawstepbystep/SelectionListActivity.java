/*
 * Shows a two-column grid of butterfly designs and opens the drawing screen for the one picked.
 * onCreate loads the design names and saved-drawing previews on a background task behind a
 * progress dialog, and installs the grid adapter only after that, so the adapter never reads lists
 * that are not built yet. Each cell reads its completed step count from DrawStore under the
 * "drawapp" store, keyed by the design index as a string, and compares it with total_stepsId to
 * draw a progress bar. Tapping a cell opens an options dialog, and each launch button resets the
 * static DrawState fields, sets the design index and passes the index and name to DrawActivity as
 * Intent extras.
 */
package com.minedor.butterflydrawstepbystep;

import util.AppHelper;
import util.DrawStore;

import app.icons.DrawState;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minedor.butterflydrawstepbystep.common.ButtonProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectionListActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so it refers to the most recently created instance.
     */
    public static SelectionListActivity instance;
    /**
     * One entry per saved-drawing slot 0 to 19, built by loadItems: a cropped, half-size preview
     * of the saved drawing, or null when none exists or loading it failed. onBindViewHolder reads
     * it by design index to decide whether the completion preview is shown.
     */
    ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Uptime in milliseconds, from SystemClock.elapsedRealtime, of the last accepted cell tap; a
     * cell tap within 1000 ms of it is ignored, and every launch path also refreshes it.
     */
    long lastClickTime = 0;
    /**
     * The options dialog opened by the most recent cell tap; the start-new and continue handlers
     * dismiss it through this field after starting DrawActivity.
     */
    Dialog dialog;


    /**
     * Replaced in loadItems by a copy of itemIds.
     */
    List<Object> selectionIds = new ArrayList<>();


    /**
     * Written by every ItemViewHolder constructor, so it holds the relative_layout of whichever
     * cell was inflated last.
     */
    public static RelativeLayout root_layout;
    ImageView iv_back;

    RecyclerView recyclerView;

    /**
     * Display names in design order, filled in loadItems; the entry at index i is the name passed
     * as the "data" extra for design i.
     */
    ArrayList<String> itemNames;
    /**
     * Design indexes 0 to 19, matching itemNames position for position.
     */
    ArrayList<Integer> itemIds;

    /**
     * Total step count per design index, 19 entries covering indexes 0 to 18. A design counts as
     * complete when its stored step count equals this value, and its progress is the stored count
     * times 100 divided by it.
     */
    int[] total_stepsId = {18, 18, 21, 23, 25, 23, 20, 26, 22, 28, 41, 44, 25, 19, 15, 19, 17, 21, 7};

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_list);
        new AppHelper(this);
        // Assigned before the views are looked up and the load task starts.
        instance = this;
        iv_back = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recyclerView);

        iv_back.setOnClickListener(createBackListener());

        // Builds the list data off the main thread. onPreExecute shows a loading dialog,
        // doInBackground runs loadItems, and onPostExecute, back on the main thread, dismisses the
        // dialog and installs the layout manager and adapter.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;

            @Override
            protected Void doInBackground(Void... voids) {
                // Decodes, crops and scales every saved drawing, which is why it runs here and not
                // on the main thread.
                loadItems();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Any exception from dismissing the dialog is swallowed so the grid setup below
                // still runs.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                // Two cells per row.
                recyclerView.setLayoutManager(new GridLayoutManager(SelectionListActivity.this, 2));
                // Set only after loadItems has run, because getItemCount reads itemNames.
                recyclerView.setAdapter(new ItemAdapter());

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SelectionListActivity.this);
                progressDialog.setMessage(getString(R.string.loading));
                // Not cancelable, so the user cannot close it before the items finish loading.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute();
        setupBackNavigation();
    }

    private void setupBackNavigation() {
        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling itself first makes the re-dispatched press below skip this callback
                // and reach the default handling, which finishes the activity; without it the
                // dispatch would land back in this method.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    private View.OnClickListener createBackListener() {
        // Every click on the back icon goes through onBackClicked.
        return view -> onBackClicked(view);
    }

    private void onBackClicked(View view) {
        // Ignores clicks from any view other than the back icon.
        if (view == iv_back) {
            AppHelper.handleClick(this);
            // Routed through the dispatcher so the icon and the system back press end in the same
            // callback.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Binds one cell per itemNames entry. It reads the stored step count, the thumb image and the
     * saved preview for the design index derived from the adapter position, and wires the tap
     * handler that opens the options dialog.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ItemViewHolder(inflater.inflate(R.layout.item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            // 20 once loadItems has run.
            return itemNames.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // Adapter positions above 3 are shifted down by one to get the design index used for
            // the store key, total_stepsId and file names, while positions 0 to 3 use the position
            // unchanged. For example, position 6 reads key "5" and total_stepsId[5], which is 23.
            if (position > 3) {
                // The label reads done/total, for example 9/18 when 9 steps of an 18-step design
                // are stored; 0 is the default when the key has never been written.
                holder.progressBar.setText(DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0) + "/" + total_stepsId[position - 1]);
                // An integer percentage rounded down: 9 of 18 gives 900 / 18 = 50, and 7 of 21
                // gives 700 / 21 = 33.
                holder.progressBar.setProgress((DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0) * 100) / total_stepsId[position - 1]);

                // Thumbs are read from filesDir/butterfly/thumb, named by design index with a
                // .webp extension.
                File dir = new File(SelectionListActivity.this.getFilesDir(), "butterfly");
                String path = dir.getAbsolutePath();
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, which leaves the thumb view with no image.
                holder.thumb.setImageBitmap(BitmapFactory.decodeFile(path + "/thumb/" + (position - 1) + ".webp"));
            } else {
                // Same as above, with the position itself as the design index: position 2 reads
                // key "2" and total_stepsId[2], which is 21.
                holder.progressBar.setText(DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0) + "/" + total_stepsId[position]);
                holder.progressBar.setProgress((DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0) * 100) / total_stepsId[position]);

                File dir = new File(SelectionListActivity.this.getFilesDir(), "butterfly");
                String path = dir.getAbsolutePath();
                holder.thumb.setImageBitmap(BitmapFactory.decodeFile(path + "/thumb/" + position + ".webp"));
            }

            // The bar gets one background color when the stored count equals the design's total,
            // and the other color in every other case, including a count of 0.
            if (position > 3) {
                if (DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0) == total_stepsId[position - 1])
                    holder.progressBar.setBackgroundColor(Color.parseColor("#0E9F2B"));
                else
                    holder.progressBar.setBackgroundColor(Color.parseColor("#165BCF"));
            } else {
                if (DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0) == total_stepsId[position])
                    holder.progressBar.setBackgroundColor(Color.parseColor("#0E9F2B"));
                else
                    holder.progressBar.setBackgroundColor(Color.parseColor("#165BCF"));
            }

            // The completion preview shows only when loadItems produced a bitmap for this design
            // index. The draw button later checks this visibility to decide whether to offer
            // continuing.
            if (position > 3) {
                if (thumbnails.get(position - 1) != null) {
                    holder.iv_complete.setVisibility(View.VISIBLE);
                    holder.iv_complete.setImageBitmap(thumbnails.get(position - 1));
                } else
                    holder.iv_complete.setVisibility(View.GONE);
            } else {
                if (thumbnails.get(position) != null) {
                    holder.iv_complete.setVisibility(View.VISIBLE);
                    holder.iv_complete.setImageBitmap(thumbnails.get(position));
                } else
                    holder.iv_complete.setVisibility(View.GONE);
            }
            // Tap handler for the whole cell; it captures position and holder from this bind.
            holder.itemLayout.setOnClickListener(view -> {
                // Drops taps that arrive less than 1000 ms after the last accepted one, which
                // keeps a quick double tap from opening two dialogs.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                AppHelper.handleClick(SelectionListActivity.this);

                // Stored in the field so the nested start-new and continue handlers can dismiss
                // this options dialog after launching.
                dialog = new Dialog(SelectionListActivity.this);
                // Touches outside the dialog do not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_draw_option);
                (dialog.findViewById(R.id.iv_close)).setOnClickListener(view1 -> {
                    AppHelper.handleClick(SelectionListActivity.this);
                    dialog.dismiss();
                });
                (dialog.findViewById(R.id.iv_draw)).setOnClickListener(view1 -> {
                    // Draw button. A completed design starts again from step 0, an unfinished one
                    // with a saved preview asks whether to start new or continue, and an
                    // unfinished one without a preview starts from step 0 directly.
                    AppHelper.handleClick(SelectionListActivity.this);
                    if (position > 3) {
                        // Complete when the stored count equals total_stepsId for this design
                        // index; such a design is reopened from the beginning.
                        if (DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0) == total_stepsId[position - 1]) {
                            Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                            lastClickTime = SystemClock.elapsedRealtime();
                            // DrawState fields are static and outlive this screen, so every launch
                            // path clears the bitmaps and counters before setting the design
                            // index.
                            DrawState.mainBitmap = null;
                            DrawState.maskBitmap = null;
                            DrawState.stepStrokesLeft = 0;
                            DrawState.strokeIndex = 0;
                            DrawState.stepIndex = 0;
                            if (position > 3) {
                                DrawState.designIndex = position - 1;
                                // The extras carry the design index twice, as a String under
                                // image_id and as an int under imgPos, plus the display name under
                                // data.
                                gotoCatOption.putExtra("image_id", "" + (position - 1));
                                gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                gotoCatOption.putExtra("imgPos", position - 1);
                            } else {
                                DrawState.designIndex = position;
                                gotoCatOption.putExtra("image_id", "" + position);
                                gotoCatOption.putExtra("data", itemNames.get(position));
                                gotoCatOption.putExtra("imgPos", position);
                            }
                            startActivity(gotoCatOption);
                            dialog.dismiss();
                        } else {
                            // Reads the visibility set in onBindViewHolder, so it reflects the
                            // thumbnails list as loaded when this activity was created.
                            if (holder.iv_complete.getVisibility() == View.VISIBLE) {
                                // A saved drawing exists: ask whether to start over or continue
                                Dialog dialog = new Dialog(SelectionListActivity.this);
                                // This local dialog shadows the field, so plain dialog below means
                                // the start/continue dialog, while
                                // SelectionListActivity.this.dialog is the options dialog under
                                // it.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_start);
                                // A transparent window background lets the dialog_start layout
                                // show without the default window frame behind it.
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                ((TextView) dialog.findViewById(R.id.txt_con_des)).setText(R.string.finish_this_design);
                                ((TextView) dialog.findViewById(R.id.txt_cancel)).setText(R.string.cancel_txt);
                                (dialog.findViewById(R.id.iv_close)).setOnClickListener(view12 -> {
                                    AppHelper.handleClick(SelectionListActivity.this);
                                    dialog.dismiss();
                                });
                                // Start-new button: resets every DrawState counter to 0, exactly
                                // like a first launch.
                                ImageView new_design = dialog.findViewById(R.id.iv_new);
                                new_design.setImageResource(R.drawable.ic_dialog_new);
                                new_design.setOnClickListener(view13 -> {
                                    AppHelper.handleClick(SelectionListActivity.this);
                                    dialog.dismiss();
                                    // Both dialogs close on this path: the start/continue one
                                    // here, and the options dialog after startActivity.
                                    Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    DrawState.mainBitmap = null;
                                    DrawState.maskBitmap = null;
                                    DrawState.stepStrokesLeft = 0;
                                    DrawState.strokeIndex = 0;
                                    DrawState.stepIndex = 0;
                                    if (position > 3) {
                                        DrawState.designIndex = position - 1;
                                        gotoCatOption.putExtra("image_id", "" + (position - 1));
                                        gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                        gotoCatOption.putExtra("imgPos", position - 1);
                                    } else {
                                        DrawState.designIndex = position;
                                        gotoCatOption.putExtra("image_id", "" + position);
                                        gotoCatOption.putExtra("data", itemNames.get(position));
                                        gotoCatOption.putExtra("imgPos", position);
                                    }
                                    startActivity(gotoCatOption);
                                    SelectionListActivity.this.dialog.dismiss();
                                });
                                // Shown before the continue button is wired; the listener still
                                // takes effect because the view already exists once setContentView
                                // has run.
                                dialog.show();
                                ImageView continue_design = dialog.findViewById(R.id.iv_continue);
                                continue_design.setImageResource(R.drawable.ic_dialog_continue);
                                continue_design.setOnClickListener(view14 -> {
                                    AppHelper.handleClick(SelectionListActivity.this);
                                    dialog.dismiss();
                                    Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    // stepIndex is not cleared here because both branches below
                                    // overwrite it, along with strokeIndex, from the store.
                                    DrawState.mainBitmap = null;
                                    DrawState.maskBitmap = null;
                                    DrawState.stepStrokesLeft = 0;
                                    DrawState.strokeIndex = 0;

                                    if (position > 3) {
                                        // Continuing resumes at the saved step: the stroke and step
                                        // indexes both start at the stored step count.
                                        DrawState.strokeIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0);
                                        // Both indexes take the stored count: a design with 12
                                        // completed steps resumes with strokeIndex and stepIndex
                                        // at 12, while stepStrokesLeft stays 0.
                                        DrawState.stepIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0);
                                        DrawState.designIndex = position - 1;
                                        gotoCatOption.putExtra("image_id", "" + (position - 1));
                                        gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                        gotoCatOption.putExtra("imgPos", position - 1);
                                    } else {
                                        DrawState.strokeIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0);
                                        DrawState.stepIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0);
                                        DrawState.designIndex = position;
                                        gotoCatOption.putExtra("image_id", "" + position);
                                        gotoCatOption.putExtra("data", itemNames.get(position));
                                        gotoCatOption.putExtra("imgPos", position);
                                    }
                                    startActivity(gotoCatOption);
                                    // Closes the options dialog held in the field; the
                                    // start/continue dialog was already closed at the top of this
                                    // handler.
                                    SelectionListActivity.this.dialog.dismiss();
                                });
                            } else {
                                // No saved preview, so the design launches from step 0 without
                                // asking.
                                Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                                lastClickTime = SystemClock.elapsedRealtime();
                                DrawState.mainBitmap = null;
                                DrawState.maskBitmap = null;
                                DrawState.stepStrokesLeft = 0;
                                DrawState.strokeIndex = 0;
                                DrawState.stepIndex = 0;
                                if (position > 3) {
                                    DrawState.designIndex = position - 1;
                                    gotoCatOption.putExtra("image_id", "" + (position - 1));
                                    gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                    gotoCatOption.putExtra("imgPos", position - 1);
                                } else {
                                    DrawState.designIndex = position;
                                    gotoCatOption.putExtra("image_id", "" + position);
                                    gotoCatOption.putExtra("data", itemNames.get(position));
                                    gotoCatOption.putExtra("imgPos", position);
                                }
                                startActivity(gotoCatOption);
                                dialog.dismiss();
                            }
                        }
                    } else {
                        // Positions 0 to 3 repeat the same flow with the position itself as the
                        // design index.
                        if (DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0) == total_stepsId[position]) {
                            Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                            lastClickTime = SystemClock.elapsedRealtime();
                            DrawState.mainBitmap = null;
                            DrawState.maskBitmap = null;
                            DrawState.stepStrokesLeft = 0;
                            DrawState.strokeIndex = 0;
                            DrawState.stepIndex = 0;
                            if (position > 3) {
                                DrawState.designIndex = position - 1;
                                gotoCatOption.putExtra("image_id", "" + (position - 1));
                                gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                gotoCatOption.putExtra("imgPos", position - 1);
                            } else {
                                DrawState.designIndex = position;
                                gotoCatOption.putExtra("image_id", "" + position);
                                gotoCatOption.putExtra("data", itemNames.get(position));
                                gotoCatOption.putExtra("imgPos", position);
                            }
                            startActivity(gotoCatOption);
                            dialog.dismiss();
                        } else {
                            // The same choice between start-new and continue as above, for
                            // positions 0 to 3.
                            if (holder.iv_complete.getVisibility() == View.VISIBLE) {
                                // A saved drawing exists: ask whether to start over or continue
                                Dialog dialog = new Dialog(SelectionListActivity.this);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_start);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                ((TextView) dialog.findViewById(R.id.txt_con_des)).setText(R.string.finish_this_design);
                                ((TextView) dialog.findViewById(R.id.txt_cancel)).setText(R.string.cancel_txt);
                                ((ImageView) dialog.findViewById(R.id.iv_close)).setOnClickListener(view12 -> {
                                    AppHelper.handleClick(SelectionListActivity.this);
                                    dialog.dismiss();
                                });
                                ImageView new_design = dialog.findViewById(R.id.iv_new);
                                new_design.setImageResource(R.drawable.ic_dialog_new);
                                new_design.setOnClickListener(view13 -> {
                                    AppHelper.handleClick(SelectionListActivity.this);
                                    dialog.dismiss();
                                    Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    DrawState.mainBitmap = null;
                                    DrawState.maskBitmap = null;
                                    DrawState.stepStrokesLeft = 0;
                                    DrawState.strokeIndex = 0;
                                    DrawState.stepIndex = 0;
                                    if (position > 3) {
                                        DrawState.designIndex = position - 1;
                                        gotoCatOption.putExtra("image_id", "" + (position - 1));
                                        gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                        gotoCatOption.putExtra("imgPos", position - 1);
                                    } else {
                                        DrawState.designIndex = position;
                                        gotoCatOption.putExtra("image_id", "" + position);
                                        gotoCatOption.putExtra("data", itemNames.get(position));
                                        gotoCatOption.putExtra("imgPos", position);
                                    }
                                    startActivity(gotoCatOption);
                                    SelectionListActivity.this.dialog.dismiss();
                                });
                                dialog.show();
                                ImageView continue_design = dialog.findViewById(R.id.iv_continue);
                                continue_design.setImageResource(R.drawable.ic_dialog_continue);
                                continue_design.setOnClickListener(view14 -> {
                                    AppHelper.handleClick(SelectionListActivity.this);
                                    dialog.dismiss();
                                    Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                                    lastClickTime = SystemClock.elapsedRealtime();
                                    DrawState.mainBitmap = null;
                                    DrawState.maskBitmap = null;
                                    DrawState.stepStrokesLeft = 0;
                                    DrawState.strokeIndex = 0;

                                    if (position > 3) {
                                        DrawState.strokeIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0);
                                        DrawState.stepIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + (position - 1), 0);
                                        DrawState.designIndex = position - 1;
                                        gotoCatOption.putExtra("image_id", "" + (position - 1));
                                        gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                        gotoCatOption.putExtra("imgPos", position - 1);
                                    } else {
                                        DrawState.strokeIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0);
                                        DrawState.stepIndex = DrawStore.getInt(SelectionListActivity.this, "drawapp", "" + position, 0);
                                        DrawState.designIndex = position;
                                        gotoCatOption.putExtra("image_id", "" + position);
                                        gotoCatOption.putExtra("data", itemNames.get(position));
                                        gotoCatOption.putExtra("imgPos", position);
                                    }
                                    startActivity(gotoCatOption);
                                    SelectionListActivity.this.dialog.dismiss();
                                });
                            } else {
                                // No saved preview for a position 0 to 3, so it launches from step
                                // 0 directly.
                                Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);

                                lastClickTime = SystemClock.elapsedRealtime();
                                DrawState.mainBitmap = null;
                                DrawState.maskBitmap = null;
                                DrawState.stepStrokesLeft = 0;
                                DrawState.strokeIndex = 0;
                                DrawState.stepIndex = 0;
                                if (position > 3) {
                                    DrawState.designIndex = position - 1;
                                    gotoCatOption.putExtra("image_id", "" + (position - 1));
                                    gotoCatOption.putExtra("data", itemNames.get(position - 1));
                                    gotoCatOption.putExtra("imgPos", position - 1);
                                } else {
                                    DrawState.designIndex = position;
                                    gotoCatOption.putExtra("image_id", "" + position);
                                    gotoCatOption.putExtra("data", itemNames.get(position));
                                    gotoCatOption.putExtra("imgPos", position);
                                }
                                startActivity(gotoCatOption);
                                dialog.dismiss();
                            }
                        }
                    }
                });

                (dialog.findViewById(R.id.iv_paper)).setOnClickListener(view1 -> {
                    // Paper button: starts from step 0 whatever the stored progress is, and adds
                    // isOnPaper=true to the same extras the draw paths send.
                    Intent gotoCatOption = new Intent(SelectionListActivity.this, DrawActivity.class);
                    gotoCatOption.putExtra("isOnPaper", true);
                    lastClickTime = SystemClock.elapsedRealtime();

                    AppHelper.handleClick(SelectionListActivity.this);
                    DrawState.mainBitmap = null;
                    DrawState.maskBitmap = null;
                    DrawState.stepStrokesLeft = 0;
                    DrawState.strokeIndex = 0;
                    DrawState.stepIndex = 0;
                    if (position > 3) {
                        DrawState.designIndex = position - 1;
                        gotoCatOption.putExtra("image_id", "" + (position - 1));
                        gotoCatOption.putExtra("data", itemNames.get(position - 1));
                        gotoCatOption.putExtra("imgPos", position - 1);
                    } else {
                        DrawState.designIndex = position;
                        gotoCatOption.putExtra("image_id", "" + position);
                        gotoCatOption.putExtra("data", itemNames.get(position));
                        gotoCatOption.putExtra("imgPos", position);
                    }
                    startActivity(gotoCatOption);
                    dialog.dismiss();
                });
                // The options dialog opens only after all three of its buttons are wired.
                dialog.show();
            });
        }
    }

    /**
     * Holds the views of one grid cell, looked up once when the cell is inflated.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The LinearLayout with id isCovered; a click on it opens the options dialog.
         */
        LinearLayout itemLayout;
        ImageView thumb, iv_complete;
        ButtonProgressBar progressBar;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Writes the static field on every construction, so its value changes each time the
            // grid inflates a new cell.
            root_layout = itemView.findViewById(R.id.relative_layout);
            itemLayout = itemView.findViewById(R.id.isCovered);
            thumb = itemView.findViewById(R.id.thumb);
            iv_complete = itemView.findViewById(R.id.iv_complete);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


    /**
     * Runs on the load task's background thread. It builds the parallel name and index lists, then
     * one preview slot for each index 0 to 19, so thumbnails.get(i) lines up with design i.
     */
    private void loadItems() {
        itemNames = new ArrayList<>();
        itemIds = new ArrayList<>();

        // List order is the design index: the name added at position i is sent as the data extra
        // for design i.
        itemNames.add("Comma");
        itemIds.add(0);
        itemNames.add("Common Blue");
        itemIds.add(1);
        itemNames.add("Large Pink");
        itemIds.add(2);
        itemNames.add("Holly Pink");
        itemIds.add(3);

        itemNames.add("Monarch");
        itemIds.add(4);
        itemNames.add("Neon Green");
        itemIds.add(5);
        itemNames.add("Ringlet");
        itemIds.add(6);
        itemNames.add("Small Copper");
        itemIds.add(7);
        itemNames.add("Dingy Skipper");
        itemIds.add(8);
        itemNames.add("Orange Tip");
        itemIds.add(9);
        itemNames.add("Holly Blue");
        itemIds.add(10);

        itemNames.add("Large Orange");
        itemIds.add(11);
        itemNames.add("Mountain Ringlet");
        itemIds.add(12);

        itemNames.add("Red Admiral");
        itemIds.add(13);
        itemNames.add("Ringlet");
        itemIds.add(14);

        itemNames.add("Small Heath");
        itemIds.add(15);
        itemNames.add("Wall");
        itemIds.add(16);


        itemNames.add("Large Blue");
        itemIds.add(17);
        itemNames.add("Purple Emperor");
        itemIds.add(18);
        itemNames.add("Swallowtail");
        itemIds.add(19);


        // Copies the indexes into a list of plain Objects sized to hold them.
        selectionIds = new ArrayList<>(itemIds.size());
        selectionIds.addAll(itemIds);
        // Rebuilt from empty so it holds exactly 20 slots after the loop.
        thumbnails = new ArrayList<>();
        // One slot for each design index 0 to 19 in itemNames.
        for (int i = 0; i < 20; i++) {
            // Saved drawings are read from filesDir/Saved Draw/<index>/DRAW.png.
            File file = new File(getFilesDir() + "/Saved Draw/" + i + "/DRAW.png");
            if (file.exists()) {
                try {
                    Bitmap thumbnail = BitmapFactory.decodeFile(getFilesDir() + "/Saved Draw/" + i + "/DRAW.png");
                    // Cropping to the non-transparent area first makes the preview show only the
                    // drawn part.
                    Bitmap croppedThumbnail = cropTransparentBorders(thumbnail);
                    // Halves both sides with integer division, so a 301 by 200 crop becomes 150 by
                    // 100; the false flag turns off filtering during the scale.
                    Bitmap scaledDown = Bitmap.createScaledBitmap(croppedThumbnail, croppedThumbnail.getWidth() / 2, croppedThumbnail.getHeight() / 2, false);
                    thumbnails.add(scaledDown);
                } catch (Exception e) {
                    thumbnails.add(null);
                }
            } else
                thumbnails.add(null);
        }
    }

    /**
     * Returns the part of the bitmap inside its outermost pixels whose value is not exactly 0,
     * that is, not fully transparent black. Each edge is found by scanning whole columns or rows
     * with getPixel, so the cost grows with width times height. A bitmap with no such pixel leaves
     * all bounds at -1, and the negative position makes createBitmap throw, which loadItems turns
     * into a null slot.
     */
    Bitmap cropTransparentBorders(Bitmap bitmap) {
        // -1 is the "not found" value for every bound.
        int left = -1, right = -1, top = -1, bottom = -1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Find the leftmost non-transparent pixel
        for (int x = 0; x < width; x++) {
            // Scans columns from the left; the first column holding any nonzero pixel is the left
            // edge, and the outer loop stops there.
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    left = x;
                    break;
                }
            }
            if (left != -1) {
                break;
            }
        }

        // Find the rightmost non-transparent pixel
        for (int x = width - 1; x >= 0; x--) {
            // Mirror of the left scan, starting at the last column and moving inward.
            for (int y = 0; y < height; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    right = x;
                    break;
                }
            }
            if (right != -1) {
                break;
            }
        }

        // Find the topmost non-transparent pixel
        for (int y = 0; y < height; y++) {
            // Scans rows from the top in the same way to find the first row with a drawn pixel.
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    top = y;
                    break;
                }
            }
            if (top != -1) {
                break;
            }
        }

        // Find the bottommost non-transparent pixel
        for (int y = height - 1; y >= 0; y--) {
            // Scans rows upward from the last one. For example, a 100 by 80 bitmap drawn only in
            // columns 10 to 89 and rows 5 to 74 gives left 10, right 89, top 5 and bottom 74, so
            // the crop is 80 by 70 starting at (10, 5).
            for (int x = 0; x < width; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    bottom = y;
                    break;
                }
            }
            if (bottom != -1) {
                break;
            }
        }

        // Crop the bitmap based on the detected boundaries
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

}
