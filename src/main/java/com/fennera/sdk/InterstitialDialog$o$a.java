package com.fennera.sdk;

/**
 * Posted after the show step. It resumes the web view and lets it take focus, and does nothing if
 * mWebview is null.
 */
class InterstitialDialog$o$a implements Runnable {
        final InterstitialDialog$o task;

        InterstitialDialog$o$a(InterstitialDialog$o task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task.dialog.mWebview != null) {
                task.dialog.mWebview.onResume();
                task.dialog.mWebview.setFocusable(true);
            }

        }
    }
