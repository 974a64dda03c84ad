package com.fennera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

/**
 * Opens the "link" extra three seconds after launch. The activity finishes at once and the posted
 * runnable still runs.
 */
public class ShortcutActivity extends Activity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final String link = this.getIntent().getStringExtra("link");
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link.trim()));
                // 32768 is FLAG_ACTIVITY_CLEAR_TASK and 268435456 is FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(32768);
                intent.addFlags(268435456);
                intent.setAction("android.intent.action.VIEW");

                ShortcutActivity.this.startActivity(intent);
            }
        }, 3000L);
        this.finish();
    }
}
