/*
 * Adapts View.OnClickListener so that subclasses implement onClicked, which receives every click
 * unchanged.
 */
package util;

import android.view.View;

/** A click listener whose clicks arrive in onClicked. */
public abstract class ClickCallback implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        onClicked(view);
    }

    public abstract void onClicked(View view);
}
