/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package com.pelmedex;

import android.app.Application;

public class KooApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
