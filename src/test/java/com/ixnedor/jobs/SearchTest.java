/*
 * Tests search features: the super search from a centre's lobby, the tray's search entry, voice
 * search with a scripted microphone, shopping lists and the jobs list. express() goes from the
 * lobby through Our centres into a centre and follows the started screens to a LobbyPageActivity,
 * whose search bar search() fills and submits through the Done editor action. Results open in
 * their own activity, and later searches use that screen's bar. The voice tests install an
 * AudioRecord source before the voice screen opens, so the app reads samples the test controls.
 * The jobs tests wait in a loop for the list to load before they filter and sort it.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.tray.Leftmenu;
import com.galbenix.ui.LobbyPageActivity;
import com.ixnedor.AppTest;
import com.ixnedor.ui.directory.DirectoryDetailsActivity;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.ui.supersearch.SuperSearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: the super search and its products, voice search, shopping lists and jobs. */
public class SearchTest extends AppTest {

    /**
     * Taps the button and launches what it starts. No idle follows, so callers idle when the new
     * screen's content must load.
     */
    private static Activity open(Activity from, String button) throws Exception {
        tap(from, button);
        return launch(nextStarted(from, 10000));
    }

    private static String started(Activity from) throws Exception {
        Intent next = nextStarted(from, 5000);
        // Class name of the next started activity, or null when nothing was started, so tests can
        // also assert that no screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The table lobby of the centre "Riverside Outlet Express", with its search bar. */
    private static Activity express() throws Exception {
        // Opening a centre starts a chain of screens. The loop follows them until a lobby, or
        // until nothing more is started, in which case the last activity is returned as it is.
        Activity a = open(open(toLobby(), "Our centres"), "Riverside Outlet Express");
        Intent next;
        while (!(a instanceof LobbyPageActivity) && (next = nextStarted(a, 10000)) != null) {
            a = launch(next);
        }
        return a;
    }

    private static void search(Activity a, String text) throws Exception {
        EditText entry = a.findViewById(R.id.SuperSearch_text_entry);
        entry.setText(text);
        // The query is submitted through the editor action, as pressing Done on the keyboard
        // would.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Results come from the server; the idle lets them arrive.
        idle(2000);
    }

    @Test
    public void superSearchFindsStoresSalesAndProductsAndOpensThem() throws Exception {
        Activity lobby = express();
        open(lobby, "Directory");
        idle(1500);
        search(lobby, "express");
        // Submitting from the lobby starts a separate results activity.
        Activity found = launch(nextStarted(lobby, 5000));
        idle(2000);
        // The results begin with the query, then a STORES section, then PRODUCTS with prices, in
        // that order.
        assertTrue(texts(found), texts(found).startsWith("express | STORES | Express Cafe | Concourse | PRODUCTS | Espresso beans | $12.50"));
        assertTrue(texts(found).contains("Express travel mug | $18.00"));
        tap(found, "Express Cafe");
        // A store row opens the directory details screen.
        assertEquals(DirectoryDetailsActivity.class.getName(), started(found));

        tap(found, "Express travel mug");
        Activity product = launch(nextStarted(found, 3000));
        assertTrue(texts(product), texts(product).contains("Keeps coffee hot for six hours."));
        // The same product is added twice: the first add confirms it and the second reports that
        // it is already there.
        product.findViewById(R.id.shopping_add).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("succesfully added"));
        product.findViewById(R.id.shopping_add).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("already added"));

        search(found, "pastr");
        assertTrue(texts(found), texts(found).startsWith("pastr | SALES | Pastry week | 20% off every pastry before 11 am. | PRODUCTS | Pastry box"));
        // No store matches pastr, so the STORES section is left out altogether.
        assertFalse(texts(found).contains("STORES"));
        tap(found, "Pastry week");
        // A sale row starts an intent that carries its text in a DESCRIPTION extra.
        assertEquals("20% off every pastry before 11 am.", nextStarted(found, 3000).getStringExtra("DESCRIPTION"));
        tap(found, "Show more products");
        Activity more = launch(nextStarted(found, 3000));
        idle(1500);
        // The full product list also names the store that sells each product.
        assertTrue(texts(more), texts(more).contains("Pastry box | $9.00 | Express Cafe"));

        search(found, "umbrella");
        // Only the query and the Search label remain. The trailing separator is stripped before
        // comparing.
        assertEquals("umbrella | Search", texts(found).replaceAll(" \\|$", ""));
        // The empty result is also reported with a toast.
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void traySearchOpensTheSearchWithItsHelpHint() throws Exception {
        Activity lobby = express();
        tapTrayIcon(lobby);
        Intent next;
        // The tray icon can start other screens first. They are launched until the left menu's
        // intent comes, and the loop ends on null if it never does.
        while ((next = nextStarted(lobby, 5000)) != null && !next.getComponent().getClassName().equals(Leftmenu.class.getName())) {
            launch(next);
        }
        Activity tray = launch(next);
        ExpandableListView list = tray.findViewById(R.id.leftlist);
        // The search entry sits in group 0's header view, which is built from the adapter directly
        // rather than found among the list's children.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.tray_super_search).performClick();
        Intent search = nextStarted(tray, 3000);
        assertTrue(search.getBooleanExtra(SuperSearchActivity.EXTRA_ENABLE_HELP_HINT, false));
        Activity found = launch(search);
        idle(500);
        // The help hint is a popup window, found through the application's shadow rather than the
        // activity.
        View hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Type a store, product or service and press Done to search.", ((android.widget.TextView) hint).getText().toString());
        search(found, "beans");
        // Submitting a search dismisses the hint.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(texts(found), texts(found).contains("Espresso beans"));
    }

    /** The microphone gives the test's number of samples, then silence. */
    private static Activity speak(Activity lobby, int samples) throws Exception {
        // Shared count of samples still to deliver. Each read takes at most size of them, and once
        // the count reaches 0 every read returns 0 samples.
        AtomicInteger left = new AtomicInteger(samples);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                int n = Math.min(size, left.get());
                left.addAndGet(-n);
                for (int i = 0; i < n; i++) {
                    // Samples alternate between +8000 and -8000, so the app gets loud input rather
                    // than quiet.
                    audio[offset + i] = (short) (i % 2 == 0 ? 8000 : -8000);
                }
                return n;
            }
        });
        // The source is already set when the voice screen starts reading.
        lobby.findViewById(R.id.voice_right_button).performClick();
        Activity voice = launch(nextStarted(lobby, 3000));
        idle(500);
        // Pressing done ends recording and lets the app act on what it got.
        voice.findViewById(R.id.press_when_done).performClick();
        return voice;
    }

    @Test
    public void voiceCommandOpensItsScreenOrSearches() throws Exception {
        Activity lobby = express();
        // With 2400 samples the app opens the directory list and finishes the voice screen. With
        // one sample more it starts a search for the word it recognised instead.
        Activity voice = speak(lobby, 2400);
        assertEquals(DirectoryListActivity.class.getName(), started(voice));
        assertTrue(voice.isFinishing());

        voice = speak(lobby, 2401);
        Intent search = nextStarted(voice, 5000);
        assertEquals("espresso", search.getStringExtra(SuperSearchActivity.EXTRA_SEARCH_STRING));
    }

    @Test
    public void silenceIsNotUnderstoodAndOffersToSearchAgain() throws Exception {
        Activity voice = speak(express(), 0);
        idle(2000);
        // With no samples, no screen is started; the retry controls show and the voice screen
        // stays open.
        assertNull(started(voice));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.search_again).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.what_was_that).getVisibility());
        assertFalse(voice.isFinishing());
    }

    @Test
    public void shoppingListKeepsTheChosenStoresAndSharesThemByText() throws Exception {
        Activity lists = open(toLobby(), "Shopping list");
        lists.findViewById(R.id.shopping_add).performClick();
        // The stores picker is started for a result. The test launches it itself and later hands
        // the result back for this same intent.
        Intent add = nextStarted(lists, 3000);
        Activity stores = launch(add);
        idle(1500);
        tap(stores, "Birch Denim");
        tap(stores, "Alder Shoes");
        ((EditText) stores.findViewById(R.id.search_edit_text)).setText("Saturday");
        stores.findViewById(R.id.add_item).performClick();
        // With a name and stores chosen, add_item finishes the picker.
        assertTrue(stores.isFinishing());
        // The result is delivered to the list by hand, matched to the intent that started the
        // picker.
        shadowOf(lists).receiveResult(add, Activity.RESULT_OK, null);
        idle(300);
        // Alder Shoes comes before Birch Denim even though it was tapped second.
        assertTrue(texts(lists), texts(lists).contains("Saturday | Alder Shoes | Birch Denim"));

        lists.findViewById(R.id.share).performClick();
        // Choosing text in the share dialog starts an ACTION_SEND intent whose text includes the
        // stores.
        lists.findViewById(R.id.btnText).performClick();
        Intent sms = nextStarted(lists, 3000);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra(Intent.EXTRA_TEXT).contains("Alder Shoes"));
    }

    @Test
    public void shoppingListWithoutANameIsNotKept() throws Exception {
        Activity lists = open(toLobby(), "Shopping list");
        lists.findViewById(R.id.shopping_add).performClick();
        Activity stores = launch(nextStarted(lists, 3000));
        idle(1500);
        tap(stores, "Alder Shoes");
        stores.findViewById(R.id.add_item).performClick();
        // Without a name, add_item keeps the picker open and shows a dialog instead.
        assertFalse(stores.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jobsAreListedSearchedSortedAndShared() throws Exception {
        Activity jobs = open(open(toLobby(), "More services"), "Jobs");
        // The list is shown as loaded; the spinner's first "Date" callback may come before the load.
        for (long end = System.currentTimeMillis() + 10000; !texts(jobs).contains("Cashier") && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        EditText search = jobs.findViewById(R.id.etJobSearch);
        search.setText("CASH");
        idle(300);
        // The filter ignores case: CASH matches Cashier. The sort label, the search text and the
        // title frame that single row.
        assertEquals("Date | CASH | Cashier | Birch Denim | Mar. 2 | Jobs |", texts(jobs));
        search.setText("zzz");
        idle(300);
        // A search with no match leaves only the fixed texts.
        assertEquals("Date | zzz | Jobs |", texts(jobs));
        // Clearing the search restores every row before the sorting checks.
        search.setText("");
        Spinner sort = jobs.findViewById(R.id.spinner_job);
        // Position 1 sorts by job type, 2 by retailer and 0 goes back to date; each order is
        // checked by its first rows.
        sort.setSelection(1);
        idle(300);
        assertTrue(texts(jobs), texts(jobs).startsWith("Job Type | Cashier | Birch Denim | Mar. 2 | Guest services desk | Feb. 25 | Line cook"));
        sort.setSelection(2);
        idle(300);
        assertTrue(texts(jobs), texts(jobs).startsWith("Retailer | Sales associate | Alder Shoes | Mar. 12 | Cashier | Birch Denim | Mar. 2 | Line cook | Cedar Grill"));
        sort.setSelection(0);
        idle(300);
        // Date order shows Feb. 25, then Mar. 2, then Mar. 12, so the oldest job comes first.
        assertTrue(texts(jobs), texts(jobs).startsWith("Date | Guest services desk | Feb. 25 | Cashier | Birch Denim | Mar. 2 | Sales associate | Alder Shoes"));

        tap(jobs, "Cashier");
        Activity job = launch(nextStarted(jobs, 3000));
        // The detail text keeps both paragraphs of the job description.
        assertTrue(texts(job), texts(job).contains("Run the tills on weekends.\n\nMail jobs@birch.example."));
        job.findViewById(R.id.btnMail).performClick();
        Intent mail = nextStarted(job, 3000);
        // The mail intent has a bare mailto: address and the retailer as its subject.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Birch Denim", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        job.findViewById(R.id.btnText).performClick();
        // The text message body holds only the description's first paragraph.
        assertEquals("Run the tills on weekends.", nextStarted(job, 3000).getStringExtra("sms_body"));
    }

    @Test
    public void aJobFoundBySearchOpensItsOwnDetails() throws Exception {
        Activity jobs = open(open(toLobby(), "More services"), "Jobs");
        for (long end = System.currentTimeMillis() + 10000; !texts(jobs).contains("Cashier") && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        ((EditText) jobs.findViewById(R.id.etJobSearch)).setText("cook");
        idle(300);
        // The row is tapped after filtering, so it must open its own job and not the row that held
        // that position before.
        tap(jobs, "Line cook");
        Activity job = launch(nextStarted(jobs, 3000));
        assertTrue(texts(job), texts(job).contains("Grill station, evenings."));
    }

    /**
     * Joins the texts of every TextView in the dialog's window.
     */
    private static String texts(android.app.Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            // Each text is followed by " | ", so the result ends with a separator. Buttons are
            // TextViews and count too.
            sb.append(((android.widget.TextView) v).getText()).append(" | ");
        }
        // Children come after their parent's text, which gives depth-first order.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }
}
