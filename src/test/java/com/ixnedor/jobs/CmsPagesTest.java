/*
 * Runs the app's CMS-driven screens under Robolectric and checks what each one shows and starts,
 * using the helpers inherited from AppTest. Every test begins at the lobby and walks forward with
 * open, which taps a labelled button and launches the activity that tap started. The two views
 * overloads search the live view tree for widgets of a given class, so tests can reach galleries,
 * maps, web views, forms and radio groups without knowing their ids. Assertions compare shown
 * text, the extras of started intents, widget state and rows the test server stored.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.FullScreenGalleryActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.tools.MyImageView;
import com.galbenix.ui.tools.MyFrameView;
import com.galbenix.ui.tools.MyGoogleMap;
import com.galbenix.ui.tools.MyImageWithZoomView;
import com.galbenix.ui.tools.MyMovieView;
import com.galbenix.ui.tools.MySpaceView;
import com.galbenix.ui.tools.MyWebView;
import com.galbenix.utils.CustomHorizontalScrollView;
import com.ixnedor.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CMS pages: the mall guide's links, frames and lists, its media elements, and a centre's table lobby. */
public class CmsPagesTest extends AppTest {

    /**
     * Taps the labelled button on from, then launches the intent it started, waiting up to 10 s
     * for that start. The screen it returns is the new one, so calls chain, as
     * open(open(toLobby(), ...), ...).
     */
    private Activity open(Activity from, String button) throws Exception {
        tap(from, button);
        return launch(nextStarted(from, 10000));
    }

    /**
     * Collects matching views depth-first, in pre-order, so v itself comes before its children and
     * get(0) is the first match in layout order. The cast is checked by isInstance first. The loop
     * condition ends at once for a view that is not a ViewGroup, so leaves need no special case.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add((T) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Starts from the window's decor view rather than the content view, so matches anywhere in the
     * window are found.
     */
    private static <T extends View> List<T> views(Activity a, Class<T> type) {
        return views(a.getWindow().getDecorView(), type, new ArrayList<>());
    }

    @Test
    public void guideResetsLinksSwitchFramesGoBackAndOpenListedPages() throws Exception {
        Activity guide = open(toLobby(), "Mall guide");
        // Start over must bring the guide back to its opening text before the sub-pages are opened
        // from it.
        tap(guide, "Start over");
        assertTrue(texts(guide).contains("Everything about the mall in one place"));

        Activity floors = open(guide, "Floor plan");
        assertTrue(texts(floors).contains("Upper level: fashion"));
        tap(floors, "Lower level");
        idle(500);
        assertTrue(texts(floors).contains("Lower level: sports"));
        assertFalse(texts(floors).contains("Upper level: fashion"));
        // The back key is sent to the activity directly. The frame is expected to step back to the
        // upper level while the screen stays open.
        floors.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertTrue(texts(floors).contains("Upper level: fashion"));

        // The store page is opened from the guide, not from floors, since open launches whatever
        // the tapped button starts.
        Activity store = open(guide, "Harbour Shoes");
        assertEquals("p1-store-b", store.getIntent().getStringExtra("puuid"));
        assertTrue(texts(store).contains("Lower level, by the west entrance"));
    }

    @Test
    public void photosPageShowsImagesTextPhoneLinkSpaceStripGalleryAndCarousel() throws Exception {
        Activity guide = open(toLobby(), "Mall guide");
        Activity photos = open(guide, "Photos & info");
        String shown = texts(photos);
        assertTrue(shown.contains("The mall opened in 1998"));
        assertTrue(shown.contains("Winter sale: up to 70% off") && shown.contains("Late nights: open until 11 pm"));
        assertEquals(1, views(photos, MySpaceView.class).size());
        assertFalse(views(photos, MyImageView.class).isEmpty());
        assertEquals(1, views(photos, CustomHorizontalScrollView.class).size());
        // The strip's gallery holds two images, the same count the full-screen gallery is handed
        // below.
        assertEquals(2, views(photos, Gallery.class).get(0).getAdapter().getCount());
        assertTrue(shown.contains("Guest services 716-555-0100"));

        tap(photos, "Mall website");
        Intent web = nextStarted(photos, 2000);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.base() + "pages/hours.html", web.getDataString());

        tap(photos, "Full screen");
        Intent full = nextStarted(photos, 2000);
        assertEquals(FullScreenGalleryActivity.class.getName(), full.getComponent().getClassName());
        // The gallery travels as a Parcelable extra, so the full-screen screen gets the whole
        // image list in the intent.
        assertEquals(2, ((DynamicGallery) full.getParcelableExtra("gallery")).getImageList().size());
        launch(full);

        Activity plan = open(guide, "Site plan");
        assertEquals(1, views(plan, MyImageWithZoomView.class).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void centreWithTableLobbyShowsItsRowsFacebookPostsAndLinks() throws Exception {
        Activity a = open(open(toLobby(), "Our centres"), "Riverside Outlet Express");
        Intent next;
        // A centre can pass through intermediate screens before its lobby. The loop launches each
        // next start until a LobbyPageActivity shows, or until nothing starts within 10 s.
        while (!(a instanceof LobbyPageActivity) && (next = nextStarted(a, 10000)) != null) {
            a = launch(next);
        }
        String shown = texts(a);
        assertTrue(shown, shown.contains("Directory | Visitor info"));
        assertTrue(shown.contains("Fresh coffee and 20% off pastries") && shown.contains("Gift wrapping is free"));
        assertTrue(shown.contains("Riverside Outlet Express: 30 stores by the train station"));
        List<CustomHorizontalScrollView> carousel = views(a, CustomHorizontalScrollView.class);
        assertEquals(2, ((ViewGroup) carousel.get(0).getChildAt(0)).getChildCount());
        // The mall's image loads in the background.
        for (long end = System.currentTimeMillis() + 10000; !views(a, MyImageView.class).stream().anyMatch(i -> i.getBackground() != null
                && i.getDataModel() != null && (server.base() + "images/mall.png").equals(i.getDataModel().getImageUrl())); ) {
            // The wait ends only when some MyImageView has a background and a data model whose URL
            // is the mall image. Otherwise it fails after 10 s.
            assertTrue("the mall's image is not shown", System.currentTimeMillis() < end);
            idle(100);
        }

        tap(a, "Fresh coffee and 20% off pastries at the Express cafe all week.");
        Intent post = nextStarted(a, 2000);
        assertEquals(ModalWebViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(server.base() + "pages/post-101.html", post.getStringExtra("url"));
        // The refresh button must be on screen and wholly visible in the post's modal web view.
        Button refresh = launch(post).findViewById(com.fashionoutletsofniagarafalls.R.id.button_refresh);
        idle(100);
        onScreen(refresh);
        whole(refresh);

        // Setting the text alone must start the search screen, with no tap, carrying the word as
        // SEARCH_STRING.
        views(a, EditText.class).get(0).setText("shoes");
        Intent search = nextStarted(a, 2000);
        assertEquals(com.ixnedor.ui.supersearch.SuperSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("shoes", search.getStringExtra("SEARCH_STRING"));

        Activity info = open(a, "Visitor info");
        assertTrue(info instanceof DynamicPageActivity);
        assertTrue(texts(info).contains("a five-minute walk from the station"));
    }

    @Test
    public void aroundTheMallShowsWeatherWebViewMovieMapAndThirdPartyFrame() throws Exception {
        Activity live = open(open(toLobby(), "Mall guide"), "Around the mall");
        // Gives the weather and other background loads time to fill the page before its text is
        // read.
        idle(1500);
        String shown = texts(live);
        assertTrue(shown, shown.contains("Sunny") && shown.contains("16°F"));
        assertEquals(server.base() + "pages/hours.html", shadowOf(views(live, MyWebView.class).get(0)).getLastLoadedUrl());
        ShadowVideoView movie = shadowOf(views(live, MyMovieView.class).get(0));
        assertEquals(server.base() + "media/tour.mp4", movie.getVideoURIString());
        assertEquals(ShadowVideoView.START, movie.getCurrentVideoState());
        MyGoogleMap map = views(live, MyGoogleMap.class).get(0);
        // E6 coordinates are degrees times one million, so 43108900 is 43.1089°. The first POI
        // sits at 43.1092°, so the map centre is not simply that POI's position.
        assertEquals(43108900, map.getMapCenter().getLatitudeE6());
        assertEquals(43.1092, map.getDataModel().getPOIList().get(0).getLatitude(), 1e-9);
        // The map is laid out at 320 by 200 before drawing, so it draws at a non-zero size; the
        // test only needs draw not to throw.
        map.layout(0, 0, 320, 200);
        map.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
        // The third-party frame is recognised by its tag, the page id it was built for.
        assertEquals("p1-lost", views(live, MyFrameView.class).get(0).getTag());
        assertTrue(shown.contains("Lost something? Tell the desk"));
    }

    @Test
    public void zipFormOpensItsPageOnlyForFiveCharacters() throws Exception {
        Activity live = open(open(toLobby(), "Mall guide"), "Around the mall");
        EditText zip = views(live, EditText.class).get(0);
        zip.setText("140");
        tap(live, "Continue");
        // Three characters are refused: nothing starts within 1 s and a toast explains the rule.
        assertNull(nextStarted(live, 1000));
        assertEquals("Please provide a zipcode (a 5-digit number).", ShadowToast.getTextOfLatestToast());
        zip.setText("14000");
        tap(live, "Continue");
        Intent store = nextStarted(live, 2000);
        assertEquals("p1-store-a", store.getStringExtra("puuid"));
        // A valid zipcode is also saved on the application's user object, not only passed to the
        // next page.
        assertEquals("14000", ((com.galbenix.TC2Application) live.getApplication()).getUser_2().getZipcode());
        assertTrue(texts(launch(store)).contains("Upper level, next to the food court"));
    }

    @Test
    public void choiceShowsRadioOptionsAndSendsThePickedOne() throws Exception {
        Activity contact = open(toLobby(), "Contact us");
        RadioGroup group = views(contact, RadioGroup.class).get(0);
        // The view-rooted overload searches inside the group only, so options elsewhere on the
        // page are not counted.
        List<RadioButton> options = views(group, RadioButton.class, new ArrayList<>());
        assertEquals(3, options.size());
        // Picking the second of three options must submit its id, o-good, for the question
        // q-visit.
        options.get(1).performClick();
        tap(contact, "Send");
        idle(1500);
        // The submission is checked in the server's stored FormSubmissions rows, after the idle
        // lets the send finish.
        assertTrue(server.store.table("service", "FormSubmissions").rows.stream()
                .anyMatch(f -> "q-visit".equals(f.get("Field")) && "o-good".equals(f.get("Value"))));
    }
}
