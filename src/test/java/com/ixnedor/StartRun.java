package com.ixnedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.galbenix.ui.LanguageSelectorActivity;
import com.galbenix.ui.LicenseActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.ixnedor.urbanairship.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start as a first user makes it (mvn -B test -Dtest=StartRun): the launcher, a language,
 * "I agree", to the lobby; then the mall's own licence. Each screen reached is printed with its
 * texts and saved as target/screens/NN-Activity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTest {

    private int shown;

    @Test
    public void startReachesTheLobby() throws Exception {
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(a instanceof LobbyPageActivity)) {
            Intent next = nextStarted(a, 10000);
            show(a);
            if (next == null && a instanceof LanguageSelectorActivity) {
                tap(a, "English");
                tap(a, "Continue");
                next = nextStarted(a, 10000);
            } else if (next == null && a instanceof LicenseActivity) {
                agreeOnce(a);
                next = nextStarted(a, 10000);
            }
            if (next == null) {
                throw new AssertionError("the start stopped on " + a.getClass().getName());
            }
            a = launch(next);
        }
        for (Intent tray; (tray = nextStarted(a, 3000)) != null; ) {
            launch(tray);
        }
        show(a);
        assertTrue(texts(a).contains("Welcome to Riverside Outlet Mall"));

        // The mall's own licence (its splash's "View" when the language is fixed) agrees too.
        a = Robolectric.buildActivity(com.ixnedor.urbanairship.LicenseActivity.class).setup().get();
        idle(500);
        show(a);
        agreeOnce(a);
        assertNotNull(nextStarted(a, 10000));
    }

    /** The licence's title reads and it shows one "I agree", on the screen and enabled; it is tapped. */
    private static void agreeOnce(Activity a) {
        title(a, "License Agreement");
        List<View> agree = new ArrayList<>();
        find(a.getWindow().getDecorView(), "I agree", agree);
        assertEquals(texts(a), 1, agree.size());
        onScreen(agree.get(0));
        agree.get(0).performClick();
    }

    private void show(Activity a) throws Exception {
        String name = String.format("%02d-%s", ++shown, a.getClass().getSimpleName());
        System.out.println("== " + a.getClass().getName() + "\n   " + texts(a));
        DisplayMetrics m = a.getResources().getDisplayMetrics();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, m.widthPixels, m.heightPixels);
        Bitmap b = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
