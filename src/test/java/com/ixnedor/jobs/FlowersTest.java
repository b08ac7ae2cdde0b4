/*
 * Walks the flowers screens from the lobby: categories, products and tiers, delivery choices,
 * recipient details, a message, a saved card with its security code, and the purchase.
 * flowersMain() optionally signs in first, details() opens a product through any main button and
 * list, and buy() picks a price tier. pick() answers one delivery picker by hand. checkout() fills
 * the rest, including a first attempt refused for a missing phone number. Tests check the shown
 * summary, the dialogs and the purchases kept in server.store.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.AppTest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** Flowers: browse the flowers vendor's products (type 20) and send flowers with a saved card. */
public class FlowersTest extends AppTest {

    /**
     * The field ids are in the same order as the values array in checkout(), which is filled index
     * by index.
     */
    private static final int[] RECIPIENT = {R.id.flower_recipient_info_first_name, R.id.flower_recipient_info_last_name,
        R.id.flower_recipient_info_email, R.id.flower_recipient_info_phone, R.id.flower_recipient_info_address_1,
        R.id.flower_recipient_info_city, R.id.flower_recipient_info_state, R.id.flower_recipient_info_zip};

    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(1000);
        return next;
    }

    /** The message of the dialog shown last, once it shows one (at most 10 s). */
    private static String message() throws InterruptedException {
        // Polls every 20 ms for up to 10 s of wall-clock time. It returns the message of the
        // latest dialog once that dialog is showing with non-empty text, or an empty string if
        // none appears in time.
        long end = System.currentTimeMillis() + 10000;
        do {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.custom_dialog_message);
            if (text != null && text.length() > 0) {
                return text.getText().toString();
            }
            idle(20);
        } while (System.currentTimeMillis() < end);
        return "";
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the lobby (signed in as ann when asked): More services, Flowers. */
    private static Activity flowersMain(boolean signIn) throws Exception {
        Activity lobby = toLobby();
        // Without sign-in the test stays on the lobby, which is used by the check that buying
        // requires an account.
        if (signIn) {
            tap(lobby, "Sign in");
            Activity login = open(lobby);
            type(login, R.id.login_content_user_edit, "ann");
            type(login, R.id.login_content_password_edit, "river123");
            tap(login, "Sign in");
            lobby = open(login);
        }
        tap(lobby, "More services");
        Activity more = open(lobby);
        tap(more, "Flowers");
        return open(more);
    }

    /** Main button, then list entry, then product: its details screen. */
    private static Activity details(Activity main, String button, String entry, String product) throws Exception {
        tap(main, button);
        Activity list = open(main);
        tap(list, entry);
        Activity products = open(list);
        tap(products, product);
        return open(products);
    }

    /**
     * `tier` is the child index in the details list. In these tests 0 is the Standard tier and 1
     * is the Deluxe tier.
     */
    private static Activity buy(Activity details, int tier) throws Exception {
        ((ViewGroup) details.findViewById(R.id.flower_product_details_list)).getChildAt(tier)
                .findViewById(R.id.flower_product_buy_button).performClick();
        return open(details);
    }

    /** Opens one of the delivery screen's pickers, taps its first choice and hands the result back. */
    private static void pick(Activity delivery, String field) throws Exception {
        tap(delivery, field);
        Intent asked = nextStarted(delivery, 1000);
        Activity list = launch(asked);
        ((ListView) list.findViewById(R.id.flower_delivery_list)).getChildAt(0).performClick();
        shadowOf(delivery).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Recipient (phone number forgotten first: refused), message, card ending in 4242, code, Buy: the order summary. */
    private static Activity checkout(Activity delivery) throws Exception {
        tap(delivery, "Continue");
        Activity info = open(delivery);
        // The phone number at index 3 is left empty so that the first Continue is refused, and it
        // is typed afterwards.
        String[] values = {"Jo", "Lee", "jo@mail.example", "", "12 Pine Road", "Springfield", "NY", "14000"};
        for (int i = 0; i < values.length; i++) {
            type(info, RECIPIENT[i], values[i]);
        }
        tap(info, "Continue");
        assertEquals("Please enter the recipient's phone number.", message());
        assertNull(nextStarted(info, 300));
        type(info, R.id.flower_recipient_info_phone, "716-555-0199");
        tap(info, "Continue");
        Activity note = open(info);
        type(note, R.id.flower_recipient_message, "Happy birthday!");
        tap(note, "Continue");
        Activity cards = open(note);
        tap(cards, "ending in 4242");
        Activity security = open(cards);
        type(security, R.id.security_code_edit, "123");
        tap(security, "OK");
        Activity pre = open(security);
        // The summary shows the Deluxe tier's price, $49.99.
        assertTrue(texts(pre).contains("Dozen Red Roses | $49.99"));
        tap(pre, "Buy");
        return open(pre);
    }

    @Test
    public void sendRosesForABirthdayWithASavedCard() throws Exception {
        Activity main = flowersMain(true);
        tap(main, "Occasions");
        Activity occasions = open(main);
        assertTrue(texts(occasions).contains("Birthday | Anniversary | Get Well | Sympathy"));
        tap(occasions, "Birthday");
        Activity products = open(occasions);
        assertTrue(texts(products).contains("Birthday Brights | $54.99 | Dozen Red Roses | $49.99 | Tangerine Dream Bouquet | $44.99"));
        tap(products, "Dozen Red Roses");
        Activity details = open(products);
        assertTrue(texts(details).contains("Standard | $39.99 | Buy | Deluxe | $49.99 | Buy | Premium | $64.99 | Buy"));

        Activity delivery = buy(details, 1);
        pick(delivery, "Delivery date");
        pick(delivery, "Occasion");
        pick(delivery, "Delivery location");
        Activity done = checkout(delivery);
        LocalDate day = LocalDate.now().plusDays(1);
        // The expected delivery date is tomorrow, moved to Monday when tomorrow is a Sunday; for
        // example, a run on a Saturday expects Monday.
        day = day.getDayOfWeek() == DayOfWeek.SUNDAY ? day.plusDays(1) : day;
        // $49.99 and the residence's $9.99 delivery fee.
        assertTrue(texts(done).contains("1 x Dozen Red Roses (Deluxe) for Birthday, to Jo Lee, Springfield (Residence) on "
                + day.format(DateTimeFormatter.ofPattern("M/d/yyyy")) + " | $59.98 | FF100001"));
        assertEquals("Happy birthday!", server.store.rows("flowers", "Purchases", Map.of()).get(0).get("msg"));

        // Turning the device builds the screen again: it shows the same order and buys nothing more.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(done, state);
        // Rebuilds the order screen from its intent and saved state, as a rotation would. The
        // one-row check shows that nothing is bought twice.
        Activity turned = Robolectric.buildActivity(done.getClass(), done.getIntent()).setup(state).get();
        idle(1000);
        assertTrue(texts(turned).contains("$59.98 | FF100001"));
        assertEquals(1, server.store.rows("flowers", "Purchases", Map.of()).size());
    }

    @Test
    public void withoutADeliveryDateTheServerRefusesThePurchase() throws Exception {
        Activity main = flowersMain(true);
        tap(main, "Add to favorites");
        idle(1000);
        assertEquals("Flowers added to Favorites.", message());

        Activity delivery = buy(details(main, "Colors", "Red", "Dozen Red Roses"), 1);
        pick(delivery, "Occasion");
        pick(delivery, "Delivery location");
        checkout(delivery);
        // With no delivery date picked, the refusal comes back after Buy, and no purchase row is
        // stored.
        assertEquals("Please choose one of the delivery dates offered.", message());
        assertTrue(server.store.rows("flowers", "Purchases", Map.of()).isEmpty());
    }

    @Test
    public void priceRangesKeepTheTiersInRangeAndBuyingNeedsASignedInUser() throws Exception {
        Activity main = flowersMain(false);
        tap(main, "Prices");
        Activity prices = open(main);
        tap(prices, "Under $40");
        Activity products = open(prices);
        // Products are listed at their usual price, even though the range filter admits them.
        assertTrue(texts(products).contains("Dozen Red Roses | $49.99 | Tangerine Dream Bouquet | $44.99 | White Peace Lily | $29.99"));
        assertFalse(texts(products), texts(products).contains("Birthday Brights"));
        // The price check re-sorts the same products by ascending price.
        products.findViewById(R.id.flower_products_footer_price_check).performClick();
        assertTrue(texts(products).contains("White Peace Lily | $29.99 | Tangerine Dream Bouquet | $44.99 | Dozen Red Roses | $49.99"));
        tap(products, "Dozen Red Roses");
        Activity details = open(products);
        // Under the range, the details screen offers only the Standard tier at $39.99, and it
        // shows no zero price.
        assertTrue(texts(details), texts(details).contains("Dozen Red Roses | Standard | $39.99 | Buy") && !texts(details).contains("Deluxe") && !texts(details).contains("$0.0"));

        Activity plants = details(main, "Products", "Plants", "White Peace Lily");
        ((ViewGroup) plants.findViewById(R.id.flower_product_details_list)).getChildAt(0)
                .findViewById(R.id.flower_product_buy_button).performClick();
        idle(1000);
        // When not signed in, the buy button only shows this message and starts no screen.
        assertEquals("Please sign in.", message());
        assertNull(nextStarted(plants, 300));
    }
}
