/*
 * Renders MainActivity under Robolectric's native graphics. The main looper is drained, other
 * threads get half a second of real time, and the looper is drained again. Then the visible texts
 * of the screen and of any showing dialog are printed, and the window is drawn into a 480×800 PNG.
 */
package com.sollator.app.bmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sollator.app.bmi.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (surefire's default includes skip it): the start command's session. Boots
 * MyApplication, launches MainActivity as Android does, prints the texts on the screen and writes
 * target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== MainActivity");
        texts(activity.getWindow().getDecorView());
        // Only the latest dialog is examined; an earlier one that is still showing is not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            texts(dialog.getWindow().getDecorView());
        }
        shot(activity.getWindow().getDecorView(), "target/screenshots/main.png");
    }

    static void texts(View v) {
        // A hidden view cuts off its whole subtree, and TextViews with empty text are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }

    static void shot(View root, String path) throws Exception {
        // The view is measured and laid out at a fixed 480×800 px whatever the configured screen,
        // matching the bitmap so the draw fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(path);
        // Parent folders are created first; the path is relative to the working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("wrote " + out);
    }
}
