/*
 * Opens the URL from the launching intent's "link" extra as a view intent, three seconds after
 * this activity has already finished itself.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

public class ShortcutActivity extends Activity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final String link = this.getIntent().getStringExtra("link");
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // A missing "link" extra makes trim throw here, inside the delayed callback rather
                // than in onCreate.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
                // CLEAR_TASK only takes effect alongside NEW_TASK, emptying the task the viewer
                // starts in.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                ShortcutActivity.this.startActivity(intent);
            }
        }, 3000L);
        // Runs immediately, before the posted callback, which later starts the viewer from this
        // finished activity.
        this.finish();
    }
}
