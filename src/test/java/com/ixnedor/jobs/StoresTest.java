/*
 * Robolectric tests that walk the app from its lobby to the store directory and check what it
 * lists and what its buttons start. The directory and details helpers rebuild that path from
 * toLobby for each test, and each screen is launched from the intent its predecessor started.
 * Clicks are checked through the intents they start rather than by opening every target screen.
 * The favourite test also reads the test server's stored preferences to confirm that the app wrote
 * them.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.directory.AirportDirectoryDetailsActivity;
import com.galbenix.ui.directory.DirectoryActivity;
import com.ixnedor.AppTest;
import com.ixnedor.ui.activities.ParseDeeplinkActivity;
import com.ixnedor.ui.directory.DirectoryDetailsActivity;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.ui.maps.MapScreen2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Stores: the mall directory, a store's details, offers and favourite, airport shops, the deep link. */
public class StoresTest extends AppTest {

    /** The lobby's "Directory" button, or the named one on the "More services" page. */
    private Activity directory(String button) throws Exception {
        // With a null button the lobby's own Directory button is tapped; otherwise the More
        // services page is opened first and the named button is tapped there.
        Activity page = toLobby();
        if (button != null) {
            tap(page, "More services");
            page = launch(nextStarted(page, 10000));
        }
        tap(page, button == null ? "Directory" : button);
        Activity dir = launch(nextStarted(page, 10000));
        // Gives the directory time to load its list before callers read texts.
        idle(1500);
        return dir;
    }

    /** The store's details, found in the directory by its name, as a user finds one in a full list. */
    private Activity details(String store) throws Exception {
        Activity dir = directory(null);
        ((EditText) dir.findViewById(R.id.search_edit_text)).setText(store);
        // Lets the search filter the list so that tap finds the store among the few remaining
        // rows.
        idle(300);
        tap(dir, store);
        return launch(nextStarted(dir, 5000));
    }

    /**
     * Clicks the view with the given id and returns the intent it started, so a test can check
     * extras without opening the target screen.
     */
    private static Intent click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return nextStarted(a, 3000);
    }

    /**
     * Matches entries by their toString text and selects the first match. The idle lets the list
     * refilter, and an entry that is missing fails the test.
     */
    private static void select(Activity a, int spinner, String item) throws Exception {
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i).toString())) {
                s.setSelection(i);
                idle(800);
                return;
            }
        }
        throw new AssertionError(item + " is not in the spinner");
    }

    /**
     * Collects the Value field of each row that the test server's store returns for the given
     * Kind, in the order returned.
     */
    private List<String> preferences(String kind) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> p : server.store.rows("service", "Preferences", Map.of(), "Kind", kind)) {
            values.add(p.get("Value"));
        }
        return values;
    }

    @Test
    public void directoryListsStoresFromAtoZByCategoryAndSearch() throws Exception {
        Activity dir = directory(null);
        // The expected text shows section headers (#, A, B) between the rows, and each store is
        // followed by its level and wing.
        assertTrue(texts(dir), texts(dir).startsWith("All Stores | # | 7th Street Gifts | Upper Level, North | A | Alder Shoes"
                + " | Upper Level, North | B |"));
        onScreen(dir.findViewById(R.id.directory_map)).performClick();
        assertEquals(MapScreen2.class.getName(), nextStarted(dir, 1000).getComponent().getClassName());
        EditText search = onScreen(dir.findViewById(R.id.search_edit_text));
        // The mixed-case query still finds Birch Denim, so the expected matches do not depend on
        // letter case.
        search.setText("bIR");
        idle(300);
        assertFalse(texts(dir), texts(dir).contains("Alder"));
        assertTrue(texts(dir).contains("Birch Denim"));
        search.setText("zzz");
        idle(300);
        assertFalse(texts(dir).contains("Birch"));
        // The search is cleared so that only the category decides which stores remain.
        search.setText("");
        select(dir, R.id.category_spinner, "Restaurants");
        assertTrue(texts(dir), texts(dir).contains("C | Cedar Grill | Food Court, East"));
        assertFalse(texts(dir).contains("Alder"));
    }

    @Test
    public void diningGuideListsOnlyDiningCategories() throws Exception {
        Activity dir = directory("Dining guide");
        Spinner categories = dir.findViewById(R.id.category_spinner);
        assertEquals("All Dining", categories.getSelectedItem());
        // The dining page offers three categories, with All Dining selected and Restaurants at
        // index 2.
        assertEquals(3, categories.getCount());
        assertEquals("Restaurants", categories.getItemAtPosition(2));
        assertTrue(texts(dir), texts(dir).contains("Cedar Grill"));
        assertFalse(texts(dir).contains("Alder"));
    }

    @Test
    public void storeDetailsOpenWebsiteCallMapAndCurrentOffers() throws Exception {
        Activity store = details("Alder Shoes");
        assertTrue(texts(store), texts(store).contains("Alder Shoes | Upper Level | Shoes and boots for the whole family.\n\nNext to entrance 2"));
        // The count of 2 matches the two offers listed further down.
        assertEquals("2", ((TextView) store.findViewById(R.id.sales_count)).getText().toString());
        assertEquals("http://www.alder-shoes.example", click(store, R.id.website_retailer).getStringExtra("url"));
        // The map button hands the store over as a DirectoryItem, and its id 101 is the same id
        // stored as a favourite in the favourites test.
        assertEquals("101", ((DirectoryItem) click(store, R.id.map_retailer).getParcelableExtra("TO_RETAILER")).getId());

        // The call button first asks for confirmation, so Yes must be tapped before the
        // ACTION_CALL intent is started.
        store.findViewById(R.id.call_retailer).performClick();
        tapDialog("Yes");
        Intent call = nextStarted(store, 3000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:716-555-0141"), call.getData());

        // Unlike the other buttons, the offers screen is launched so that its rows can be tapped.
        Activity offers = launch(click(store, R.id.offers_retailer));
        assertTrue(texts(offers), texts(offers).contains("20% off sneakers"));
        assertTrue(texts(offers).contains("Second pair half price"));
        tap(offers, "Second pair half price");
        assertEquals("Buy one pair, get the second at half price.", nextStarted(offers, 3000).getStringExtra("DESCRIPTION"));
    }

    @Test
    public void storeWhoseOffersEndedHasNoOffersButton() throws Exception {
        Activity store = details("Birch Denim");
        // A store with no current offers and no website gets disabled buttons and a hidden offer
        // count.
        assertFalse(store.findViewById(R.id.offers_retailer).isEnabled());
        assertFalse(store.findViewById(R.id.website_retailer).isEnabled());
        assertEquals(View.GONE, store.findViewById(R.id.sales_count).getVisibility());
    }

    @Test
    public void favouriteIsKeptOnTheServerAndListedUnderFavorites() throws Exception {
        Activity dir = directory(null);
        tap(dir, "Alder Shoes");
        Activity store = launch(nextStarted(dir, 5000));
        store.findViewById(R.id.button_add_favourites).performClick();
        // The favourite reaches the server after the click returns, so this polls up to 100 times,
        // 50 apart, and stops as soon as a Favorites row exists.
        for (int i = 0; i < 100 && preferences("Favorites").isEmpty(); i++) {
            idle(50);
        }
        assertEquals(List.of("101"), preferences("Favorites"));
        // The directory is still alive below the store screen, so its Favorites category already
        // includes the new favourite.
        select(dir, R.id.category_spinner, "Favorites");
        assertTrue(texts(dir), texts(dir).contains("Alder Shoes"));
        assertFalse(texts(dir).contains("Birch"));

        // A second click on the same button removes the favourite, and the loop waits until the
        // server holds none.
        store.findViewById(R.id.button_add_favourites).performClick();
        for (int i = 0; i < 100 && !preferences("Favorites").isEmpty(); i++) {
            idle(50);
        }
        assertEquals(List.of(), preferences("Favorites"));
    }

    @Test
    public void airportShopsFilterByTerminalTypeCategoryAndWalkingTime() throws Exception {
        toLobby();
        // Opens DirectoryActivity directly with a page extra instead of going through a lobby
        // button. The id chooses the airport shop page.
        Intent footer = new Intent(Intent.ACTION_MAIN).setClassName("com.fashionoutletsofniagarafalls", DirectoryActivity.class.getName())
                .putExtra(CustomFeatureActivity.EXTRA_PAGE, "20ca5e4b-00f5-11e2-8026-866b845727bf");
        Activity shops = launch(footer);
        idle(1000);
        assertTrue(texts(shops), texts(shops).contains("C | Currency Exchange | A2"));
        select(shops, R.id.retailer_spinner, "Shops");
        assertTrue(texts(shops), texts(shops).contains("G | Gate Books | A4"));
        assertFalse(texts(shops).contains("Currency"));
        // Choosing terminal B removes Gate Books, which is an A4 shop.
        shops.findViewById(R.id.terminal_b_radio).performClick();
        idle(800);
        assertFalse(texts(shops).contains("Gate Books"));
        shops.findViewById(R.id.terminal_a_radio).performClick();
        // Back on terminal A, the five-minute filter and location A4 together keep Gate Books and
        // Skyline Cafe but drop Currency Exchange.
        shops.findViewById(R.id.within_5_mins_radio).performClick();
        select(shops, R.id.locations_spinner, "A4");
        assertTrue(texts(shops), texts(shops).contains("Gate Books") && texts(shops).contains("Skyline Cafe"));
        assertFalse(texts(shops).contains("Currency"));

        tap(shops, "Gate Books");
        Activity shop = launch(nextStarted(shops, 3000));
        assertTrue(texts(shop), texts(shop).contains("Gate Books | Gate A4"));
        Intent miles = click(shop, R.id.btn_enroll_for_miles);
        // The enroll button's screen is launched, and its url extra must point at a page on the
        // test server.
        assertEquals(server.base() + "pages/miles.html", launch(miles).getIntent().getStringExtra("url"));
    }

    @Test
    public void deepLinkOpensTheDirectory() throws Exception {
        toLobby();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fashionoutletsofniagarafalls://DirectoryList"));
        // The link goes to ParseDeeplinkActivity, built here with the VIEW intent, which then
        // starts the directory list checked below.
        Activity parser = Robolectric.buildActivity(ParseDeeplinkActivity.class, link).setup().get();
        Activity dir = launch(nextStarted(parser, 3000));
        idle(1500);
        assertTrue(dir instanceof DirectoryListActivity);
        assertTrue(texts(dir), texts(dir).contains("Alder Shoes"));
    }

    /** Taps the shown dialog's button whose text, trimmed, is the given one. */
    private static void tapDialog(String text) {
        // Searches the latest dialog's view tree breadth first. The list acts as a queue that
        // grows with each group's children while i walks it, so every view is visited once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // Text is trimmed because button labels may carry padding. isShown skips views that
            // are hidden or whose parent is hidden.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && v.isShown()) {
                v.performClick();
                return;
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        // Reached only when no visible text view in the dialog matches.
        throw new AssertionError("no " + text + " in the dialog");
    }
}
