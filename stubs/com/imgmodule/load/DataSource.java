/*
 * Stand-in for the SDK's outside image module: a small loader on OkHttp and BitmapFactory.
 */
package com.imgmodule.load;

/**
 * Where a loaded image came from: the app's resources (LOCAL) or the network (REMOTE).
 */
public enum DataSource {
    LOCAL,
    REMOTE
}
