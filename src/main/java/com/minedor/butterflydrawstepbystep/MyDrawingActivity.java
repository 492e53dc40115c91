/*
 * Shows the drawings saved in the app's folder under the first external media directory as a
 * two-column grid, newest first. The user can open, share or delete one drawing, or enter a
 * selection mode to share or delete many at once. loadDrawings lists the folder off the UI thread
 * and swaps in two parallel lists, filePaths and checkedStates, which every handler indexes by the
 * same position. Selection mode exists only as the selection toolbar being visible: the adapter's
 * binding, the back callback and onStart all test that visibility, so toolbars are switched before
 * the grid is refreshed. selectedCount and the select-all button's tag track the selection
 * alongside checkedStates.
 */
package com.minedor.butterflydrawstepbystep;

import res.DialogIconIds;
import res.ViewIds;
import res.LayoutIds;
import res.ResStateDrawables;
import res.StringIds;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyDrawingActivity extends AppCompatActivity {

    Toolbar mainToolbar;
    Toolbar selectionToolbar;
    ImageView backButton;
    ImageView selectButton;
    ImageView cancelButton;
    ImageView selectAllButton;
    ImageView deleteButton;
    ImageView shareButton;
    LinearLayout emptyView;
    RecyclerView recyclerView;
    TextView countText;


    /**
     * Paths of the listed files in grid order. checkedStates holds one flag per path at the same
     * index. loadDrawings replaces both lists together, and the delete handlers shrink them
     * together.
     */
    ArrayList<String> filePaths;
    ArrayList<Boolean> checkedStates;
    GalleryAdapter adapter;

    /**
     * Number of true entries in checkedStates. The select, select-all and toggle handlers keep it
     * in step instead of recounting, and updateSelectionStatus compares it with the list size.
     */
    int selectedCount = 0;
    /**
     * When false, the next cancel handling skips its click feedback once and then resets this to
     * true. It is set to false right before cancelButton.callOnClick() when code, not a tap,
     * leaves selection mode.
     */
    boolean clickSoundEnabled = true;

    /**
     * Reloads the grid in four steps. It shows a non-cancellable progress dialog, collects the
     * folder's file paths in the background, then back on the UI thread replaces both lists, sorts
     * them and attaches a fresh adapter. Finally it switches between the grid and the empty view.
     * Runs from onStart and after a multi-delete.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadDrawings() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = null;
            // Filled off the UI thread; the grid gets them only in onPostExecute
            ArrayList<String> loadedPaths;
            ArrayList<Boolean> loadedStates;

            @Override
            protected void onPreExecute() {
                // No dialog is created for a finishing activity, which is why onPostExecute checks
                // for null before dismissing.
                if (!isFinishing()) {
                    progressDialog = new ProgressDialog(MyDrawingActivity.this);
                    progressDialog.setMessage(getString(StringIds.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The folder is the first media directory plus the app name. For example, a media
                // dir of /m and an app name of Draw give /m/Draw.
                String rootPath = getExternalMediaDirs()[0].getAbsolutePath()
                        + "/" + getResources().getString(StringIds.app_name);
                loadedPaths = new ArrayList<>();
                loadedStates = new ArrayList<>();

                File folder = new File(rootPath);
                // A missing folder leaves both lists empty, which later shows the empty view.
                if (folder.exists()) {
                    for (String fileName : folder.list()) {
                        File file = new File(folder.getPath() + "/" + fileName);
                        // Skip temporary files
                        if (!file.getName().contains("temp")) {
                            // Each kept path gets an unchecked flag at the same index, so the two
                            // lists start equal in length.
                            loadedPaths.add(file.getPath());
                            loadedStates.add(false);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The adapter reads these fields directly, so they are swapped only here on the UI
                // thread, never from doInBackground.
                filePaths = loadedPaths;
                checkedStates = loadedStates;

                // Newest drawings first
                Collections.sort(filePaths, (path1, path2) ->
                        Long.compare(new File(path2).lastModified(),
                                new File(path1).lastModified()));

                // Only filePaths was sorted. It still lines up with checkedStates because every
                // freshly loaded flag is false. A new adapter is attached on each load.
                recyclerView.setLayoutManager(new GridLayoutManager(MyDrawingActivity.this, 2));
                adapter = new GalleryAdapter();
                recyclerView.setAdapter(adapter);

                // With files, the select button and grid appear. With none, the empty view
                // replaces them and the select button is hidden, so selection mode cannot be
                // entered.
                if (filePaths.size() > 0) {
                    selectButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    selectButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * This and the keep handler only run the click feedback and close the dialog; no file is
     * touched.
     */
    private void onCancelDeleteClicked(Dialog dialog, View view) {
        AppHelper.onUserClick(MyDrawingActivity.this);
        dialog.dismiss();
    }

    private void onKeepDeleteClicked(Dialog dialog, View view) {
        AppHelper.onUserClick(MyDrawingActivity.this);
        dialog.dismiss();
    }

    /**
     * Deletes every checked file that still exists and asks the media scanner to rescan its path
     * so media listings drop it. The lists are then emptied and selection mode is left through
     * cancelButton with its feedback suppressed, so AppHelper.onUserClick runs once for this tap.
     * loadDrawings then rebuilds the grid from disk.
     */
    private void onConfirmDeleteClicked(Dialog dialog, View view) {
        AppHelper.onUserClick(MyDrawingActivity.this);
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                File file = new File(filePaths.get(i));
                if (file.exists()) {
                    file.delete();
                    MediaScannerConnection.scanFile(MyDrawingActivity.this,
                            new String[]{file.getAbsolutePath()},
                            null, (path, uri) -> { });
                }
            }
        }
        // Clearing first leaves the grid empty until onPostExecute swaps in the reloaded lists,
        // and gives the cancel handler's reset loop nothing to iterate.
        filePaths.clear();
        checkedStates.clear();
        adapter.notifyDataSetChanged();
        selectButton.setVisibility(View.GONE);
        clickSoundEnabled = false;
        cancelButton.callOnClick();
        Toast.makeText(MyDrawingActivity.this, StringIds.deleted,
                Toast.LENGTH_SHORT).show();

        loadDrawings();
        dialog.dismiss();
    }

    /**
     * One listener serves all six toolbar buttons and branches on which view was clicked.
     */
    private void onToolbarClick(View view) {
        if (view == backButton) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            // Going through the dispatcher lets the callback registered in onCreate choose between
            // leaving selection mode and finishing.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (view == selectButton) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            mainToolbar.setVisibility(View.GONE);
            selectionToolbar.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            // Selection starts from zero. checkedStates is all false after a load or a cancel.
            selectedCount = 0;
            updateSelectionStatus();
            // Rebinding makes every cell show its toggle, because onBindViewHolder tests the
            // selection toolbar's visibility set just above.
            adapter.notifyDataSetChanged();
        } else if (view == cancelButton) {
            // The feedback is skipped once when the cancel comes from code (a back press or the
            // end of a multi-delete).
            if (clickSoundEnabled) {
                AppHelper.onUserClick(MyDrawingActivity.this);
            }
            clickSoundEnabled = true;
            selectionToolbar.setVisibility(View.GONE);
            mainToolbar.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
            // Tag "0" means not everything is selected, so the next select-all tap will select
            // all.
            selectAllButton.setTag("0");
            selectAllButton.setImageResource(ResStateDrawables.select_all_off);
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
            adapter.notifyDataSetChanged();
        } else if (view == selectAllButton) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            // The tag is read before updateSelectionStatus rewrites it: "0" selects all, anything
            // else clears. Example: with 4 files and tag "0", selectedCount becomes 4 and all
            // flags true. The tag then turns "1" and the counter reads 4/4.
            if (selectAllButton.getTag().toString().equals("0")) {
                selectedCount = filePaths.size();
            } else {
                selectedCount = 0;
            }
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, selectAllButton.getTag().toString().equals("0"));
            }
            updateSelectionStatus();
            adapter.notifyDataSetChanged();
        } else if (view == deleteButton) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            // The confirm dialog opens on the first checked flag found, and the method returns. If
            // no flag is checked, the loop falls through to the no-selection toast.
            for (Boolean state : checkedStates) {
                if (state) {
                    Dialog dialog = new Dialog(MyDrawingActivity.this);
                    // Outside taps do not close the dialog, so one of its three buttons must be
                    // used.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(LayoutIds.dialog_confirm);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    ((TextView) dialog.findViewById(ViewIds.title_text))
                            .setText(StringIds.delete_title);
                    ((TextView) dialog.findViewById(ViewIds.message_text))
                            .setText(StringIds.delete_message);

                    ((ImageView) dialog.findViewById(ViewIds.cancel_button))
                            .setOnClickListener(v -> onCancelDeleteClicked(dialog, v));

                    ImageView keepButton = dialog.findViewById(ViewIds.keep_button);
                    keepButton.setImageResource(DialogIconIds.keep_icon);
                    keepButton.setOnClickListener(v -> onKeepDeleteClicked(dialog, v));

                    ImageView confirmButton = dialog.findViewById(ViewIds.confirm_button);
                    confirmButton.setImageResource(DialogIconIds.confirm_icon);
                    confirmButton.setOnClickListener(v -> onConfirmDeleteClicked(dialog, v));

                    dialog.show();
                    return;
                }
            }
            Toast.makeText(MyDrawingActivity.this, StringIds.no_selected_images,
                    Toast.LENGTH_SHORT).show();
        } else if (view == shareButton) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            // Acts only if some flag is checked. It collects a content URI for each checked file
            // through the FileProvider authority built from the package name plus ".provider".
            // These go into one ACTION_SEND_MULTIPLE intent together with a share text.
            for (Boolean state : checkedStates) {
                if (state) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            Uri uri = FileProvider.getUriForFile(MyDrawingActivity.this,
                                    getPackageName() + ".provider",
                                    new File(filePaths.get(i)));
                            uris.add(uri);
                        }
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            getString(StringIds.share_template, getString(StringIds.app_name), getPackageName()));
                    shareIntent.setType("image/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    com.zipoapps.premiumhelper.b_2.b_3.a(
                            MyDrawingActivity.this,
                            shareIntent,
                            getString(StringIds.share_via)
                    );
                    return;
                }
            }
            Toast.makeText(MyDrawingActivity.this, StringIds.no_selected_images,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call returns a new listener bound to onToolbarClick; every one behaves the same.
     */
    private View.OnClickListener createClickListener() {
        return this::onToolbarClick;
    }

    /**
     * Syncs the select-all button and the counter with selectedCount. Tag "1" with the on icon
     * means everything is selected. For example, 2 of 5 selected gives tag "0" and text 2/5. With
     * an empty list, 0 equals 0, so the button shows as all selected.
     */
    private void updateSelectionStatus() {
        if (selectedCount == checkedStates.size()) {
            selectAllButton.setTag("1");
            selectAllButton.setImageResource(ResStateDrawables.select_all_on);
        } else {
            selectAllButton.setTag("0");
            selectAllButton.setImageResource(ResStateDrawables.select_all_off);
        }
        countText.setText(selectedCount + "/" + filePaths.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_my_drawing);
        // Installs a VM policy built with no checks or penalties set, replacing whatever policy
        // was in force.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mainToolbar = findViewById(ViewIds.main_toolbar);
        selectionToolbar = findViewById(ViewIds.selection_toolbar);
        backButton = findViewById(ViewIds.back_button);
        selectButton = findViewById(ViewIds.select_button);
        recyclerView = findViewById(ViewIds.recycler_view);
        emptyView = findViewById(ViewIds.empty_view);
        cancelButton = findViewById(ViewIds.cancel_button);
        selectAllButton = findViewById(ViewIds.select_all_button);
        deleteButton = findViewById(ViewIds.delete_selected_button);
        shareButton = findViewById(ViewIds.share_selected_button);
        countText = findViewById(ViewIds.count_text);

        backButton.setOnClickListener(createClickListener());
        selectButton.setOnClickListener(createClickListener());
        cancelButton.setOnClickListener(createClickListener());
        selectAllButton.setOnClickListener(createClickListener());
        deleteButton.setOnClickListener(createClickListener());
        shareButton.setOnClickListener(createClickListener());

        // In selection mode, back leaves selection mode without feedback instead of closing.
        // Otherwise the activity finishes.
        getOnBackPressedDispatcher().addCallback(
                MyDrawingActivity.this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (selectionToolbar.getVisibility() == View.VISIBLE) {
                            clickSoundEnabled = false;
                            cancelButton.callOnClick();
                        } else {
                            finish();
                        }
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only outside selection mode, so returning from another screen while selecting
        // keeps the current flags and count.
        if (mainToolbar.getVisibility() == View.VISIBLE) {
            loadDrawings();
        }
    }

    /**
     * Binds each path to a grid cell. It reads filePaths and checkedStates straight from the
     * activity and picks cell controls by selection mode.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemViewHolder> {

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            FrameLayout itemFrame;
            LinearLayout normalOverlay;
            ImageView thumbnail;
            ImageView checkedIcon;
            ImageView shareButton;
            ImageView deleteButton;
            ImageView selectToggle;

            ItemViewHolder(View itemView) {
                super(itemView);
                itemFrame = itemView.findViewById(ViewIds.item_frame);
                normalOverlay = itemView.findViewById(ViewIds.normal_overlay);
                thumbnail = itemView.findViewById(ViewIds.thumbnail);
                checkedIcon = itemView.findViewById(ViewIds.checked_icon);
                shareButton = itemView.findViewById(ViewIds.share_button);
                deleteButton = itemView.findViewById(ViewIds.delete_button);
                selectToggle = itemView.findViewById(ViewIds.select_toggle);
            }
        }

        /**
         * This and the keep handler of the single-delete dialog only close it.
         */
        private void onCancelSingleDelete(Dialog dialog, View view) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            dialog.dismiss();
        }

        private void onKeepSingleDelete(Dialog dialog, View view) {
            AppHelper.onUserClick(MyDrawingActivity.this);
            dialog.dismiss();
        }

        /**
         * Deletes the file at position and rescans its path. It then removes the entry from both
         * lists at that index so they stay aligned. Nothing is reloaded from disk: when the last
         * drawing goes, the grid and select button are hidden and the empty view shown directly.
         */
        private void onConfirmSingleDelete(Dialog dialog, int position, View view) {
            dialog.dismiss();
            AppHelper.onUserClick(MyDrawingActivity.this);
            File file = new File(filePaths.get(position));
            if (file.exists()) {
                file.delete();
                MediaScannerConnection.scanFile(MyDrawingActivity.this,
                        new String[]{file.getAbsolutePath()},
                        null, (path, uri) -> { });
            }
            filePaths.remove(position);
            checkedStates.remove(position);
            notifyDataSetChanged();
            if (filePaths.size() == 0) {
                selectButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getApplicationContext(), StringIds.deleted,
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Shared click handler for one cell. position is the value captured when the cell was last
         * bound.
         */
        private void onItemClick(ItemViewHolder holder, int position, View view) {
            if (view == holder.itemFrame) {
                // In selection mode, a tap anywhere on the cell acts like a tap on its toggle.
                // Otherwise it opens the preview with isFromEditor false, so that screen's back
                // and delete simply finish it.
                if (holder.selectToggle.getVisibility() == View.VISIBLE) {
                    holder.selectToggle.callOnClick();
                } else {
                    AppHelper.onUserClick(MyDrawingActivity.this);
                    Intent previewIntent = new Intent(MyDrawingActivity.this, PreviewActivity.class);
                    previewIntent.putExtra("path", filePaths.get(position));
                    previewIntent.putExtra("isFromEditor", false);
                    startActivity(previewIntent);
                }
            } else if (view == holder.shareButton) {
                AppHelper.onUserClick(MyDrawingActivity.this);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(StringIds.share_template, getString(StringIds.app_name), getPackageName()));
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(MyDrawingActivity.this,
                                getPackageName() + ".provider",
                                new File(filePaths.get(position))));
                // Sends this one file as a content URI from the app's FileProvider authority,
                // along with the same share text as the toolbar share.
                com.zipoapps.premiumhelper.b_2.b_3.a(
                        MyDrawingActivity.this,
                        shareIntent,
                        getString(StringIds.share_via)
                );
            } else if (view == holder.deleteButton) {
                AppHelper.onUserClick(MyDrawingActivity.this);
                Dialog dialog = new Dialog(MyDrawingActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutIds.dialog_confirm);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                ((TextView) dialog.findViewById(ViewIds.title_text))
                        .setText(StringIds.delete_title);
                ((TextView) dialog.findViewById(ViewIds.message_text))
                        .setText(StringIds.delete_message);

                ((ImageView) dialog.findViewById(ViewIds.cancel_button))
                        .setOnClickListener(v -> onCancelSingleDelete(dialog, v));

                ImageView keepButton = dialog.findViewById(ViewIds.keep_button);
                keepButton.setImageResource(DialogIconIds.keep_icon);
                keepButton.setOnClickListener(v -> onKeepSingleDelete(dialog, v));

                ImageView confirmButton = dialog.findViewById(ViewIds.confirm_button);
                confirmButton.setImageResource(DialogIconIds.confirm_icon);
                // The confirm lambda captures position, so the entry removed is the one bound when
                // this dialog was opened.
                confirmButton.setOnClickListener(v -> onConfirmSingleDelete(dialog, position, v));

                dialog.show();
            } else if (view == holder.selectToggle) {
                AppHelper.onUserClick(MyDrawingActivity.this);
                // Flips this cell's flag and moves selectedCount one step the same way. For
                // example, 2 selected plus a newly checked cell gives 3. The counter and
                // select-all state are then refreshed and all cells rebound.
                checkedStates.set(position, !checkedStates.get(position));
                if (checkedStates.get(position)) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                notifySelectionChanged(MyDrawingActivity.this);
                notifyDataSetChanged();
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_drawing, null));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            // The cell's look follows the selection toolbar. In selection mode it shows the
            // toggle, plus the check mark for checked entries. Otherwise it shows the normal
            // overlay and hides both.
            if (selectionToolbar.getVisibility() == View.VISIBLE) {
                holder.normalOverlay.setVisibility(View.GONE);
                holder.selectToggle.setVisibility(View.VISIBLE);
                holder.selectToggle.setImageResource(
                        checkedStates.get(position)
                                ? ResStateDrawables.item_checked
                                : ResStateDrawables.item_unchecked
                );
                holder.checkedIcon.setVisibility(
                        checkedStates.get(position)
                                ? View.VISIBLE
                                : View.GONE
                );
            } else {
                holder.selectToggle.setVisibility(View.GONE);
                holder.normalOverlay.setVisibility(View.VISIBLE);
                holder.checkedIcon.setVisibility(View.GONE);
            }

            // Glide loads the thumbnail from the file path into the recycled image view.
            Glide.with(MyDrawingActivity.this)
                    .load(filePaths.get(position))
                    .into(holder.thumbnail);

            // Listeners are set again on every bind so they carry the current position.
            View.OnClickListener clickListener = v -> onItemClick(holder, position, v);
            holder.itemFrame.setOnClickListener(clickListener);
            holder.shareButton.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);
            holder.selectToggle.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }
    }

    /**
     * Lets the inner adapter refresh the selection status of the given activity.
     */
    static void notifySelectionChanged(MyDrawingActivity activity) {
        activity.updateSelectionStatus();
    }
}
