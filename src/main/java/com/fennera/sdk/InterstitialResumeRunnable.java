/*
 * Reaches the dialog through the InterstitialShowRunnable that created it, so it sees whatever
 * mWebview holds when it runs rather than when it was posted.
 */
package com.fennera.sdk;

/**
 * Posted after the show step. It resumes the web view and lets it take focus, and does nothing if
 * mWebview is null.
 */
class InterstitialResumeRunnable implements Runnable {
        final InterstitialShowRunnable task;

        InterstitialResumeRunnable(InterstitialShowRunnable task) {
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
