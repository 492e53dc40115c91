/*
 * Home screen that wires three buttons to the design grid, the gallery and the settings. Before
 * that, it copies the bundled design art into app storage. placeDesignArt runs on every onCreate
 * but writes only files that are missing, so the copies under files/butterfly stay as first
 * written.
 */
package com.minedor.butterflydrawstepbystep;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Home screen: opens the design grid, the gallery and the settings. On start it places the design
 * art that the screens read from files/butterfly.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the listeners are set, so the art is in place by the time any of the three
        // screens can be opened.
        placeDesignArt();
        findViewById(R.id.start_button).setOnClickListener(view -> startActivity(new Intent(this, SelectionListActivity.class)));
        findViewById(R.id.gallery_button).setOnClickListener(view -> startActivity(new Intent(this, MyDrawingActivity.class)));
        findViewById(R.id.settings_button).setOnClickListener(view -> startActivity(new Intent(this, SettingsActivity.class)));
    }

    /**
     * Copies each assets/butterfly/<i>.webp that is not there yet to files/butterfly/thumb/<i>.webp
     * (the grid rows) and files/butterfly/preview/<i>.webp (the finished design in paper mode).
     */
    private void placeDesignArt() {
        File artDir = new File(getFilesDir(), "butterfly");
        byte[] buffer = new byte[8192];
        try {
            for (String name : getAssets().list("butterfly")) {
                // Every asset is written twice, once per folder, and each copy reads the asset
                // afresh.
                for (String folder : new String[]{"thumb", "preview"}) {
                    File target = new File(artDir, folder + "/" + name);
                    // An existing file is kept as is, so only the first launch pays for the copy,
                    // and a later change to the asset does not reach it.
                    if (target.exists()) {
                        continue;
                    }
                    // Creates thumb or preview on first use, because FileOutputStream needs the
                    // parent folder to exist.
                    target.getParentFile().mkdirs();
                    try (InputStream in = getAssets().open("butterfly/" + name);
                         OutputStream out = new FileOutputStream(target)) {
                        // read returns -1 at the end of the asset, which ends the loop; each pass
                        // writes only the bytes read, at most 8192.
                        for (int read; (read = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // One IOException stops all remaining copies, including the second folder of the same
            // name. The error is only printed, and the screen still opens.
            e.printStackTrace();
        }
    }
}
