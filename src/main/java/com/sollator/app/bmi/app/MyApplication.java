/*
 * Sets itself as the static instance when the process starts, then builds the request header map
 * and starts Fresco with the app's pipeline config. Screens register through addActivity and leave
 * through removeActivity, and findActivity looks one up by exact class. getHeaders returns the
 * live map rather than a copy, so a change made through it, such as a new access token, reaches
 * every later reader.
 */
package com.sollator.app.bmi.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import app.bmi.cache.ImagePipelineConfigHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: keeps the list of open screens, the request headers sent with every API call,
 * and sets up Fresco. Reached as {@code instance}.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so nothing may read it before the Application is created.
     */
    public static MyApplication instance;

    private final List<Activity> activities = new ArrayList<>();
    private final HashMap<String, Object> headers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        headers.put("X-Device-Id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        headers.put("App-Channel", channel());
        headers.put("App-Version", versionName());
        headers.put("App-Access-Token", "");
        Fresco.initialize(this, ImagePipelineConfigHolder.Companion.createImagePipelineConfig(this));
    }

    private String channel() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Returns an empty string when the package has no meta-data at all.
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String versionName() {
        try {
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Takes the screen off the list and closes it, unless it is already closing.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) return;
        activities.remove(activity);
        if (!activity.isFinishing()) activity.finish();
    }

    public Activity findActivity(Class<? extends Activity> cls) {
        for (Activity activity : activities) {
            // Compares exact classes, so a subclass of cls does not match; the first registered
            // match is returned.
            if (activity.getClass() == cls) return activity;
        }
        return null;
    }
}
