package com.valmenix.inine;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * The application: gives static access to itself and the folder where edited frames are kept.
 */
public class App extends Application {

    private static App instance;

    /** The running application. */
    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // utilcode's own initializer lives in its library manifest, which this build does not merge.
        Utils.init(this);
    }

    /** Absolute path of {@code <cacheDir>/temp}, created when missing. */
    public String getTempDir() {
        File dir = new File(getCacheDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
