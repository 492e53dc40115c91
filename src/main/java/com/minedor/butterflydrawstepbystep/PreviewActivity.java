/*
 * Shows one saved drawing full size, from the file path passed as the "path" extra, and lets the
 * user share or delete it. DrawActivity.saved is a static flag read in onCreate and cleared in
 * onDestroy; it picks between a portrait layout and a landscape full-screen one. The
 * "isFromEditor" extra decides what leaving does. When true, both back and a confirmed delete
 * finish SelectionListActivity.instance and open MyDrawingActivity before this screen finishes.
 * Otherwise the screen just finishes.
 */
package com.minedor.butterflydrawstepbystep;

import res.DialogIconIds;
import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import util.AppHelper;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Path taken from the "path" extra in onCreate and used for decoding, sharing and deleting.
     */
    String filePath;

    ImageView backButton;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView previewImage;

    /**
     * This and the keep handler only run the click feedback and close the dialog; the file stays.
     */
    private void onCancelDeleteClicked(Dialog dialog, View view) {
        AppHelper.onUserClick(PreviewActivity.this);
        dialog.dismiss();
    }

    private void onKeepDeleteClicked(Dialog dialog, View view) {
        AppHelper.onUserClick(PreviewActivity.this);
        dialog.dismiss();
    }

    /**
     * Deletes the file if present and asks the media scanner to rescan the path, then shows a
     * toast. When the preview came from the editor, the selection list is finished and the gallery
     * started before this screen closes, so the user lands on MyDrawingActivity.
     */
    private void onConfirmDeleteClicked(Dialog dialog, View view) {
        AppHelper.onUserClick(PreviewActivity.this);
        dialog.dismiss();

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            MediaScannerConnection.scanFile(PreviewActivity.this,
                    new String[]{file.getAbsolutePath()},
                    null, (path, uri) -> { });
        }
        Toast.makeText(getApplicationContext(), StringIds.deleted,
                Toast.LENGTH_SHORT).show();

        if (getIntent().getBooleanExtra("isFromEditor", false)) {
            SelectionListActivity.instance.finish();
            startActivity(new Intent(PreviewActivity.this, MyDrawingActivity.class));
        }
        finish();
    }

    /**
     * One listener for back, share and delete. Back goes through the dispatcher so the callback
     * from onCreate applies the isFromEditor rule.
     */
    private void onToolbarClick(View view) {
        if (view == backButton) {
            AppHelper.onUserClick(PreviewActivity.this);
            getOnBackPressedDispatcher().onBackPressed();

        } else if (view == shareButton) {
            AppHelper.onUserClick(PreviewActivity.this);
            // Shares the single file as a content URI from the FileProvider authority built from
            // the package name plus ".provider", along with a share text naming the app and
            // package.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(StringIds.share_template,
                            getString(StringIds.app_name),
                            getPackageName()));
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(PreviewActivity.this,
                            getPackageName() + ".provider",
                            new File(filePath)));
            com.zipoapps.premiumhelper.b_2.b_3.a(
                    PreviewActivity.this,
                    shareIntent,
                    getString(StringIds.share_via)
            );

        } else if (view == deleteButton) {
            AppHelper.onUserClick(PreviewActivity.this);
            Dialog dialog = new Dialog(PreviewActivity.this);
            // Outside taps do not close the dialog. Its message is delete_preview_message, unlike
            // the gallery's delete_message.
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_confirm);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            ((TextView) dialog.findViewById(ViewIds.title_text)).setText(
                    StringIds.delete_title
            );
            ((TextView) dialog.findViewById(ViewIds.message_text)).setText(
                    StringIds.delete_preview_message
            );

            ((ImageView) dialog.findViewById(ViewIds.cancel_button))
                    .setOnClickListener(v -> onCancelDeleteClicked(dialog, v));

            ImageView keepButton = dialog.findViewById(ViewIds.keep_button);
            keepButton.setImageResource(DialogIconIds.keep_icon);
            keepButton.setOnClickListener(v -> onKeepDeleteClicked(dialog, v));

            ImageView confirmButton = dialog.findViewById(ViewIds.confirm_button);
            confirmButton.setImageResource(DialogIconIds.confirm_icon);
            confirmButton.setOnClickListener(v -> onConfirmDeleteClicked(dialog, v));

            dialog.show();
        }
    }

    private View.OnClickListener createClickListener() {
        return this::onToolbarClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_preview);
        // Installs a VM policy built with no checks or penalties set, replacing any policy already
        // in force.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        LinearLayout toolbar = findViewById(ViewIds.toolbar_layout);
        TextView titleView = findViewById(ViewIds.title_text);

        // When saved is false, the toolbar gets a solid color, white title text and a portrait
        // lock. When true, the screen goes landscape and full screen, with a different toolbar
        // color and title color.
        if (!DrawActivity.saved) {
            toolbar.setBackgroundColor(Color.parseColor("#012665"));
            titleView.setTextColor(Color.WHITE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            toolbar.setBackgroundColor(Color.parseColor("#00012665"));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titleView.setTextColor(Color.parseColor("#012665"));
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        backButton = findViewById(ViewIds.back_button);
        shareButton = findViewById(ViewIds.share_button);
        deleteButton = findViewById(ViewIds.delete_button);
        previewImage = findViewById(ViewIds.preview_image);

        backButton.setOnClickListener(createClickListener());
        shareButton.setOnClickListener(createClickListener());
        deleteButton.setOnClickListener(createClickListener());

        filePath = getIntent().getStringExtra("path");
        // Decoded on the UI thread. If BitmapFactory cannot decode the path, it returns null and
        // the view is left without a bitmap.
        previewImage.setImageBitmap(BitmapFactory.decodeFile(filePath));

        getOnBackPressedDispatcher().addCallback(PreviewActivity.this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Same exit rule as a confirmed delete: from the editor, the selection
                        // list is closed and the gallery opened first.
                        if (getIntent().getBooleanExtra("isFromEditor", false)) {
                            SelectionListActivity.instance.finish();
                            startActivity(new Intent(
                                    PreviewActivity.this,
                                    MyDrawingActivity.class
                            ));
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag means the next preview uses the portrait layout unless
        // DrawActivity.saved is set again beforehand.
        DrawActivity.saved = false;
    }
}
