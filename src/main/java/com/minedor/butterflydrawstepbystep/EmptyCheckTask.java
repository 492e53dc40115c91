/*
 * Checks whether the user drew anything before saving. onPreExecute shows a progress dialog and
 * renders LineDraw on the UI thread; doInBackground crops the render to its content; onPostExecute
 * dismisses the dialog and then shows a toast when the result counts as empty, asks for
 * confirmation when the drawing is not finished, or saves at once when it is. Saving goes through
 * DrawActivity.saveDrawingFromDialog.
 */
package com.minedor.butterflydrawstepbystep;

import res.LayoutIds;
import res.ViewIds;
import res.DialogIconIds;
import res.StringIds;

import util.AppHelper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

class EmptyCheckTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog progressDialog;
    final DrawActivity drawActivity;
    /**
     * Reset to false once an empty result has been reported.
     */
    boolean isEmpty = false;
    Bitmap lineBitmap;

    EmptyCheckTask(DrawActivity activity) {
        this.drawActivity = activity;
    }

    private void onCloseWarning(Dialog dialog, View view) {
        AppHelper.playClick(drawActivity);
        dialog.dismiss();
    }

    private void onDismissWarning(Dialog dialog, View view) {
        AppHelper.playClick(drawActivity);
        dialog.dismiss();
    }

    /**
     * Only the positive button saves; close and negative just dismiss.
     */
    private void onConfirmSave(Dialog dialog, View view) {
        AppHelper.playClick(drawActivity);
        dialog.dismiss();
        DrawActivity.saveDrawingFromDialog(drawActivity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Bitmap cropped = drawActivity.cropToContent(lineBitmap);

            // Content 20 rows tall or less counts as empty whatever its width, for example a wide
            // stroke only 15 px tall.
            isEmpty = cropped.getHeight() <= 20;
        } catch (Exception e) {
            // Any exception during the crop counts as empty.
            isEmpty = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (isEmpty) {
            isEmpty = false;
            Toast.makeText(drawActivity, StringIds.nothingDrawn, Toast.LENGTH_SHORT).show();
        } else if (!drawActivity.isFinished) {
            Dialog dialog = new Dialog(drawActivity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialogConfirm);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ((TextView) dialog.findViewById(ViewIds.dialogTitle)).setText(StringIds.saveTitle);
            ((TextView) dialog.findViewById(ViewIds.dialogMessage)).setText(StringIds.saveMessage);

            ((ImageView) dialog.findViewById(ViewIds.dialogClose)).setOnClickListener(view -> {
                onCloseWarning(dialog, view);
            });

            ImageView keepBtn = (ImageView) dialog.findViewById(ViewIds.dialogNegative);
            keepBtn.setImageResource(DialogIconIds.cancelIcon);
            keepBtn.setOnClickListener(view -> {
                onDismissWarning(dialog, view);
            });

            ImageView confirmBtn = (ImageView) dialog.findViewById(ViewIds.dialogPositive);
            confirmBtn.setImageResource(DialogIconIds.confirmIcon);
            confirmBtn.setOnClickListener(view -> {
                onConfirmSave(dialog, view);
            });

            dialog.show();
        } else {
            DrawActivity.saveDrawingFromDialog(drawActivity);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.drawActivity);
        this.progressDialog.setMessage(this.drawActivity.getString(StringIds.checkingMessage));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // Rendered here, on the UI thread; doInBackground only crops it.
        lineBitmap = AppHelper.viewToBitmap(DrawActivity.lineDraw);
    }
}
