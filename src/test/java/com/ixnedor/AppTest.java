package com.ixnedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.Order;
import com.galbenix.ui.LanguageSelectorActivity;
import com.galbenix.ui.LicenseActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.utils.CacheImage;
import com.galbenix.webservice.RequestParam;
import com.galbenix.webservice.WebServiceStub;
import com.ixnedor.ui.tools.CustomRadioGroupView;
import com.ixnedor.urbanairship.SplashActivity;

import server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the stand-in server on 127.0.0.1:8089 (the port the app's
 * settings name); {@link HostContextShadow} plays the system's part in binding the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Server server;

    @Before
    public void startHost() throws Exception {
        ShadowLog.stream = System.out;
        // Each test is a new process of the app: its singletons start empty (Robolectric keeps statics).
        for (Class<?> singleton : new Class<?>[] {WebServiceStub.class, RequestParam.class, HistoryFramePage.class,
                Order.class, CacheImage.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        for (String map : new String[] {"rgData", "elementDelegates"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(CustomRadioGroupView.class, map)).clear();
        }
        ReflectionHelpers.setStaticField(TC2Application.class, "user", null);
        TC2Application.welcomePage = null;
        TC2Application.leftMenus = null;
        TC2Application.rightMenus = null;
        server = Server.start(8089, Paths.get("stubs/server/data"));
    }

    @After
    public void stopHost() {
        HostContextShadow.stopServices();
        server.stop();
    }

    /**
     * The app's start as a first user makes it: the launcher, English, "I agree", the pre-cache
     * screen, to the lobby; the activities the lobby itself starts on its way up are started too.
     * Returns the lobby.
     */
    public static Activity toLobby() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(activity instanceof LobbyPageActivity)) {
            if (activity instanceof LanguageSelectorActivity) {
                tap(activity, "English");
                tap(activity, "Continue");
            } else if (activity instanceof LicenseActivity) {
                View agree = until(activity, "I agree", 20000);
                if (agree != null) {
                    agree.performClick();
                }
            }
            Intent next = nextStarted(activity, 20000);
            if (next == null) {
                throw new AssertionError("the start stopped on " + activity.getClass().getName() + ": " + texts(activity));
            }
            activity = launch(next);
        }
        for (Intent tray; (tray = nextStarted(activity, 1000)) != null; ) {
            launch(tray);
        }
        return activity;
    }

    /** Runs the main looper until a shown, enabled view acts on a tap as text; at most ms milliseconds. */
    public static View until(Activity activity, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            List<View> found = new ArrayList<>();
            find(activity.getWindow().getDecorView(), text, found);
            for (View v : found) {
                if (v.isEnabled() && v.hasOnClickListeners()) {
                    return v;
                }
            }
            tick();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main looper for about ms milliseconds while background work goes on. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            tick();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the activity (or the app) starts another, at most ms milliseconds. */
    public static Intent nextStarted(Activity from, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            tick();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(from.getApplication()).getNextStartedActivity();
            }
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
        }
    }

    /** 20 ms pass on the main looper's clock and in the background threads. */
    private static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Taps the shown view whose text is the given one, or its nearest clickable parent; of several
     * such views, the first that acts on a tap.
     */
    public static void tap(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        for (View v : found) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                v = (View) v.getParent();
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap as \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }

    /**
     * The view, once it is enabled and shows whole, with a size, inside the screen (tap() also taps
     * hidden, clipped and off-screen views).
     */
    public static <T extends View> T onScreen(T v) {
        Rect r = new Rect();
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        if (!v.isEnabled() || !v.isShown() || !v.getGlobalVisibleRect(r) || r.width() != v.getWidth() || r.height() != v.getHeight()
                || r.isEmpty() || r.left < 0 || r.top < 0 || r.right > screen.widthPixels || r.bottom > screen.heightPixels) {
            throw new AssertionError(v + " is not whole and enabled on the screen: " + r.toShortString() + " of " + v.getWidth() + "x" + v.getHeight());
        }
        return v;
    }

    /** Taps the tray icon: the one image the action bar shows, once it is whole on the screen. */
    public static void tapTrayIcon(Activity a) {
        ViewGroup bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        List<ImageView> icons = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null) {
                icons.add((ImageView) v);
            }
        }
        assertEquals("images in the action bar", 1, icons.size());
        onScreen(icons.get(0)).performClick();
    }

    /** The header shows the title, light on dark or dark on light. */
    public static void title(Activity a, String title) {
        TextView text = a.findViewById(R.id.default_header_text);
        assertTrue(texts(a), text.isShown() && title.contentEquals(text.getText()));
        View behind = text;
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        Drawable d = behind.getBackground();
        int colour = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
        assertTrue(title + " unreadable", Math.abs(light(text.getCurrentTextColor()) - light(colour)) > 0.5);
    }

    private static double light(int colour) {
        return (0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour)) / 255;
    }

    /**
     * The header shows the title (none when null) and Back and Home buttons on the screen that act
     * on a tap.
     */
    public static void header(Activity a, String title) throws InterruptedException {
        idle(100);
        if (title != null) {
            title(a, title);
        }
        for (int id : new int[] {R.id.default_header_left_button, R.id.default_header_right_button}) {
            View b = a.findViewById(id);
            onScreen(b);
            assertTrue(b.hasOnClickListeners());
        }
    }

    /** The button's word stands whole on one line inside it (measured under GraphicsMode NATIVE only). */
    public static void whole(TextView b) {
        Layout word = b.getLayout();
        assertTrue(b.getText() + " cut", word.getLineCount() == 1
                && word.getLineWidth(0) <= b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight()
                && word.getHeight() <= b.getHeight() - b.getTotalPaddingTop() - b.getTotalPaddingBottom());
    }

    protected static void find(View v, String text, List<View> found) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /** The texts the activity's window shows, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
