/*
 * Starts AppServer, then resolves the launcher activity through the package manager and builds it
 * with an explicit intent, as the host would. After the main looper is idled, it draws the decor
 * view into a bitmap, writes it as a PNG under the build.dir system property (default "target"),
 * and prints every shown, non-empty text, walking the view tree depth first.
 */
package com.ralderex.dqc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the server stand-in behind the proxy setting, then the manifest's
 * launcher activity. Saves a picture of its screen to target/start.png and prints the texts on it.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving ACTION_MAIN with CATEGORY_LAUNCHER, limited to this package, picks the
        // activity the manifest marks as the launcher.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The class is loaded by name, so whichever activity the manifest names is the one
        // started, with the intent given its explicit component.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        // Runs work posted during setup, so the drawn screen and the texts reflect the settled
        // layout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("build.dir", "target") + "/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.activityInfo.name + "; screen saved to start.png");
        print(root);
    }

    /**
     * Visits in preorder; Button and EditText count because they extend TextView, and views not
     * shown are skipped but their children are still walked.
     */
    private static void print(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
