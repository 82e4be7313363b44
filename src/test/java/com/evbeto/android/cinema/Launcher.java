/*
 * One test with no assertions: everything it finds is printed for a person to read. Main is built
 * with setup(), then its decor view is sized, drawn and saved before the started activity and
 * dialog are looked up.
 */
package com.evbeto.android.cinema;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program the way Android does (create, start, post-create, resume, visible) on the
 * stand-in device, writes a screenshot of its screen as target/screenshots/main.png and prints
 * what the start opened beside it (the help pages on a first start, "What's new" after an upgrade).
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class, qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        StandInDevice.install();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        // The decor view has no size until it is measured and laid out. Both passes use the exact
        // 1280x720 of the bitmap; drawing without them would leave the image empty.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The folder can be moved with -Dscreenshot.dir, and mkdirs creates it on first use.
        File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), "main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // getNextStartedActivity returns null when the start opened nothing, hence the check.
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened: " + opened.getComponent().getClassName());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was already dismissed is not reported.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Showing: " + shadowOf(dialog).getTitle());
        }
    }
}
