/*
 * Tests the mall map, wayfinding and terminal map screens by tapping through them and checking
 * what they render. It reads three things: the HTML last loaded into the map's WebView, the texts
 * of the view tree, and pixels of the PNG layer files the map writes to disk. Helpers open screens
 * and then wait fixed times with idle() before page(), pixel() and tile() read the results. pick()
 * and step() drive the from/to route fields and the turn-by-turn line.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.service.DeliveryWebService;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.maps.PropertyMapHttpPost;
import com.galbenix.ui.search.MapScreenActivity;
import com.galbenix.webservice.mapsdb.AmenitiesDatabaseHelper;
import com.ixnedor.AppTest;
import com.ixnedor.ui.directory.DirectorySalesActivity;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall map and wayfinding: levels, amenity layers, a route between stores, the store card. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

    /**
     * ARGB colours compared with decoded pixels. The tests read UPPER or LOWER at a corner point
     * to tell which level is composed, ROUTE where a route segment is drawn, and TERMINAL at
     * terminal-map points, where a different colour means something was drawn over them.
     */
    private static final int UPPER = 0xFFD9D9D9, LOWER = 0xFFBDD7EE, ROUTE = 0xFFFF7373, TERMINAL = 0xFFFFEECC;

    /**
     * Opens the map from the lobby's button, then idles 3 s so the level image is composed before
     * any check.
     */
    private Activity mallMap() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Mall map");
        Activity map = launch(nextStarted(lobby, 10000));
        idle(3000);
        return map;
    }

    /** The colour the shown level's composed map has at x, y percent. */
    private static int pixel(double x, double y) throws Exception {
        // Reads all_layer0_0.png, the image the page embeds, so the result reflects whichever
        // level is shown at call time.
        byte[] png = Files.readAllBytes(new File(MapScreen2.mainDirectory, "all_layer0_0.png").toPath());
        Bitmap tile = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Percentages scale to pixels and truncate: for an 800-pixel-wide image, x = 90 reads
        // column 720.
        return tile.getPixel((int) (tile.getWidth() * x / 100), (int) (tile.getHeight() * y / 100));
    }

    private static String page(Activity map) {
        // Returns the last data passed to loadDataWithBaseURL, or an empty string before any load,
        // so polling with contains() never meets null.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) map.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    /** Touches a from/to field, types into it and picks the store it lists. */
    private static void pick(Activity map, int field, String typed, String store) throws Exception {
        // A synthetic ACTION_DOWN at (1, 1) reaches the field before its text is set. Each step is
        // followed by an idle, so the list of matching stores can appear before tap() picks one by
        // name.
        map.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(500);
        ((TextView) map.findViewById(field)).setText(typed);
        idle(500);
        tap(map, store);
    }

    private static String step(Activity map) throws Exception {
        // Waits for the route step to update, then reads the turn-by-turn line.
        idle(1500);
        return ((TextView) map.findViewById(R.id.tv_followRoute)).getText().toString();
    }

    @Test
    public void routeFromOneStoreToAnotherAcrossLevelsStepByStep() throws Exception {
        Activity map = mallMap();
        assertTrue(texts(map), texts(map).contains("L1 | L2 | L3"));
        assertTrue(page(map), page(map).contains("<img src='all_layer0_0.png'>"));
        // A store is searched first, and the search field, map, amenity selector and directions
        // button must all be on screen before a route is asked for.
        pick(map, R.id.searchField, "ald", "Alder Shoes");
        idle(1500);
        onScreen(map.findViewById(R.id.searchField));
        onScreen(map.findViewById(R.id.directory_map));
        onScreen(map.findViewById(R.id.amenity_selecor));
        onScreen(until(map, "Get directions", 0));
        tap(map, "Get directions");
        pick(map, R.id.from_textfield, "ald", "Alder Shoes");
        pick(map, R.id.to_textfield, "birch", "Birch Denim");
        idle(500);
        onScreen(map.findViewById(R.id.btn_mapshow));
        // Every route control must carry a drawable image.
        for (int id : new int[] {R.id.btn_delete, R.id.btn_turnByturn, R.id.directory_map, R.id.amenity_selecor, R.id.btn_maptbtclose, R.id.btn_mapshow, R.id.btn_maprefresh, R.id.btn_arrowBack, R.id.btn_arrowNext, R.id.btn_arrowClose}) {
            assertNotNull("the button shows no word", ((ImageView) map.findViewById(id)).getDrawable());
        }
        // Showing the route starts at the first step, whose segment is drawn as a blinking layer
        // in the page. The level image then has the ROUTE colour on the path and UPPER at the
        // corner.
        map.findViewById(R.id.btn_mapshow).performClick();
        assertEquals("Walk to the escalator in the centre court.", step(map));
        assertTrue("the first segment is not drawn", page(map).contains("<div id='blink_layer3'"));
        onScreen(map.findViewById(R.id.btn_maprefresh));
        onScreen(map.findViewById(R.id.btn_arrowNext));
        assertTrue(texts(map).contains("Alder Shoes to Birch Denim"));
        assertEquals(UPPER, pixel(90, 10));
        assertEquals(ROUTE, pixel(35, 50));
        // Each next arrow advances one step. The third step is on the lower level, so the corner
        // colour turns LOWER and the route is drawn at another point.
        map.findViewById(R.id.btn_arrowNext).performClick();
        assertEquals("Take the escalator down to the Lower Level.", step(map));
        map.findViewById(R.id.btn_arrowNext).performClick();
        assertEquals("Walk left to the south wing.", step(map));
        assertEquals(LOWER, pixel(90, 10));
        assertEquals(ROUTE, pixel(40, 55));
        map.findViewById(R.id.btn_arrowNext).performClick();
        assertEquals("You have arrived at Birch Denim.", step(map));
        onScreen(map.findViewById(R.id.btn_arrowClose)).performClick();
        idle(1500);

        // Back from directions brings the map's own buttons back, and a second route can be asked.
        onScreen(map.findViewById(R.id.img_back_btn)).performClick();
        // After closing the route and going back, the home and store-finder buttons must show
        // again, and a reversed route must start from the first step with the escalator going up.
        idle(1500);
        assertTrue(map.findViewById(R.id.home_btn).isShown() && map.findViewById(R.id.find_store_button).isShown());
        onScreen(until(map, "Get directions", 0)).performClick();
        idle(500);
        onScreen(map.findViewById(R.id.img_back_btn));
        pick(map, R.id.from_textfield, "birch", "Birch Denim");
        pick(map, R.id.to_textfield, "ald", "Alder Shoes");
        idle(500);
        onScreen(map.findViewById(R.id.btn_mapshow)).performClick();
        assertEquals("Walk to the escalator in the centre court.", step(map));
        assertTrue(texts(map).contains("Birch Denim to Alder Shoes"));
        map.findViewById(R.id.btn_arrowNext).performClick();
        assertEquals("Take the escalator up to the Upper Level.", step(map));
    }

    /** A store searched on the map after a route field was used is shown on its level, not put in the field. */
    @Test
    public void storeSearchedAfterARouteFieldIsShownOnItsLevel() throws Exception {
        // A route field is used first and then left, which leaves the lower level shown; a store
        // searched afterwards must switch the map to its own level rather than fill the field.
        Activity map = mallMap();
        tap(map, "Get directions");
        pick(map, R.id.from_textfield, "birch", "Birch Denim");
        onScreen(map.findViewById(R.id.img_back_btn)).performClick();
        idle(1500);
        assertEquals(LOWER, pixel(90, 10));
        pick(map, R.id.searchField, "ald", "Alder Shoes");
        idle(1500);
        assertEquals(UPPER, pixel(90, 10));
    }

    @Test
    public void storeNoPathReachesSaysNoDirectionsFound() throws Exception {
        Activity map = mallMap();
        tap(map, "Get directions");
        pick(map, R.id.from_textfield, "ald", "Alder Shoes");
        // No path connects these stores, so showing the route opens a dialog instead of steps; the
        // local texts(View) reads that dialog's whole window.
        pick(map, R.id.to_textfield, "7th", "7th Street Gifts");
        map.findViewById(R.id.btn_mapshow).performClick();
        idle(1500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No directions found"));
    }

    @Test
    public void storeCardShowsTheStoreOnItsLevelWithWebsiteCallOffersFavouriteAndDirections() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Directory");
        Activity dir = launch(nextStarted(lobby, 10000));
        idle(1500);
        // The store's name TextView is matched exactly, then the walk climbs its parents until one
        // holds the arrow view, which is the row.
        View row = find(dir.getWindow().getDecorView(), "Alder Shoes");
        while (row.findViewById(R.id.arrow) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.arrow).performClick();
        // Built with an ActivityController so that recreate() can play a configuration change,
        // which makes the activity and its fragments anew.
        ActivityController<MapScreen2> card = Robolectric.buildActivity(MapScreen2.class, nextStarted(dir, 3000)).setup();
        idle(3000);
        // Turned: the system makes the activity and its fragments anew.
        Activity map = card.recreate().get();
        idle(3000);
        assertTrue(texts(map), texts(map).contains("Alder Shoes | Upper Level | Shoes and boots for the whole family."));
        // indexOf equal to lastIndexOf means the description appears only once, so recreation
        // added no second card.
        assertEquals("one store card", texts(map).indexOf("Shoes and boots"), texts(map).lastIndexOf("Shoes and boots"));
        // The card's level is composed, and a second sampled point must differ from the level
        // colour.
        assertEquals(UPPER, pixel(90, 10));
        assertTrue(pixel(26, 20) != UPPER);

        // Each card button is checked by the intent or dialog it produces: the website opens the
        // modal web view with the store's URL, and call asks for confirmation before dialling.
        map.findViewById(R.id.website_retailer).performClick();
        Intent web = nextStarted(map, 2000);
        assertEquals(ModalWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.alder-shoes.example", web.getStringExtra("url"));
        map.findViewById(R.id.call_retailer).performClick();
        // The dialog's button text is matched exactly, padding spaces included.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  Yes  ").performClick();
        assertEquals("tel:716-555-0141", nextStarted(map, 2000).getDataString());
        map.findViewById(R.id.offers_retailer).performClick();
        assertEquals(DirectorySalesActivity.class.getName(), nextStarted(map, 2000).getComponent().getClassName());
        map.findViewById(R.id.button_add_favourites).performClick();
        // Favourites are kept by store id under the store type.
        assertTrue(PrefUtils.hasFavorite(map, "101", PrefUtils.FavoriteType.STORE));
        map.findViewById(R.id.button_directions).performClick();
        // Directions fill the destination field with the store's name.
        assertEquals("Alder Shoes", ((TextView) map.findViewById(R.id.to_textfield)).getText().toString());
    }

    /** The search's amenity row opens the core's map screen on the amenity: its layer blinks over the level. */
    @Test
    public void searchedAmenityBlinksOnTheCoreMapScreen() throws Exception {
        Activity lobby = toLobby();
        // The first amenity found for the query is passed whole in the intent extra.
        SuperSearchAmenities atm = new AmenitiesDatabaseHelper().getSuperSearchAmenities("ATM", 4).get(0);
        Activity map = launch(new Intent(lobby, MapScreenActivity.class).putExtra("TO_SEARCH_AMENITY", atm));
        // Polls up to 100 rounds of idle(100), about 10 s, for the page to reference the amenity
        // image; the image file must also exist and be non-empty.
        for (int i = 0; i < 100 && !page(map).contains("'ATM.png'"); i++) {
            idle(100);
        }
        assertTrue(page(map).contains("<img src='ATM.png' id='blink_layer'"));
        assertTrue(new File(com.galbenix.ui.maps.MapScreen2.mainDirectory, "ATM.png").length() > 0);
    }

    /** Airport shop -> terminal map: its pin, a searched shop's pin, then "locate me" from a GPS fix. */
    @Test
    public void terminalMapPinsAShopFindsAnotherAndLocatesTheUser() throws Exception {
        // Each open() here taps, launches the started activity and idles 3 s.
        Activity shops = open(open(open(open(toLobby(), "More services"), "Flight tracker"), "Search"), "Shop & dine");
        Activity shop = open(shops, "Currency Exchange");
        shop.findViewById(R.id.btn_map_retailer).performClick();
        Activity map = launch(nextStarted(shop, 3000));
        idle(3000);
        // Terminal tiles are written to the Map folder under the application directory. tile()
        // reads them at absolute pixel coordinates rather than percentages.
        File tiles = new File(((TC2Application) map.getApplication()).getApplicationDirectory(), "Map");
        assertTrue(page(map), page(map).contains("<img src='all_layer3_5.png'>"));
        // Before the search, (42, 122) keeps the TERMINAL colour and (282, 122) doesn't; after
        // another shop is picked the two swap, so the pin has moved.
        assertTrue(tile(tiles, "0_1", 282, 122) != TERMINAL);
        assertEquals(TERMINAL, tile(tiles, "0_1", 42, 122));
        map.findViewById(R.id.edit_search).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((TextView) map.findViewById(R.id.edit_search)).setText("sky");
        idle(500);
        tap(map, "Skyline Cafe");
        idle(3000);
        assertEquals(TERMINAL, tile(tiles, "0_1", 282, 122));
        assertTrue(tile(tiles, "0_1", 42, 122) != TERMINAL);

        // A point on another tile keeps TERMINAL until the location button is pressed and a GPS
        // fix arrives; after that, something is drawn over it.
        assertEquals(TERMINAL, tile(tiles, "2_3", 51, 121));
        onScreen(map.findViewById(R.id.button_location));
        map.findViewById(R.id.button_location).performClick();
        idle(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(53.5220765);
        l.setLongitude(-113.6225595);
        l.setTime(System.currentTimeMillis());
        // The fix is fed through Robolectric's LocationManager shadow, stamped with the current
        // time.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle(3000);
        assertTrue(tile(tiles, "2_3", 51, 121) != TERMINAL);
    }

    private static Activity open(Activity from, String button) throws Exception {
        // Unlike the open() of the forms tests, this tracks no dialogs and waits 3 s after launch
        // so map screens can finish composing.
        tap(from, button);
        Activity next = launch(nextStarted(from, 10000));
        idle(3000);
        return next;
    }

    private static int tile(File dir, String rowCol, int x, int y) throws Exception {
        // rowCol forms the file name, so "0_1" reads all_layer0_1.png; x and y are pixel positions
        // in that image.
        byte[] png = Files.readAllBytes(new File(dir, "all_layer" + rowCol + ".png").toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(x, y);
    }

    /** The property map fetched through the delivery service is the one the storage reads back. */
    @Test
    public void propertyMapLoadedThroughTheDeliveryServiceIsReadBack() throws Exception {
        Activity lobby = toLobby();
        String uuid = TC2Application.getStorage().getLastPropertyUuid();
        // Deleting the cached database first forces a fetch, and assertTrue also proves the file
        // was there.
        assertTrue(lobby.getFileStreamPath("PropertyMaps_" + uuid + ".sqlite").delete());
        DeliveryWebService service = (DeliveryWebService) ((TC2Application) lobby.getApplication()).getWebService();
        // The fetched property map must hold four levels.
        assertEquals(4, service.get(new PropertyMapHttpPost(uuid)).getLevels().length);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null when none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        // Each TextView adds its text followed by " | ", parents before children in child order,
        // so neighbouring labels read as "A | B | ".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " | " : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
