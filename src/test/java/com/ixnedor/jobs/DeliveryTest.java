package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.CustomDialog;
import com.ixnedor.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Food delivery (type 20 with the food-delivery id): search, menus, cart, checkout, order. */
public class DeliveryTest extends AppTest {

    /** Spinners tell their listener of a selection once laid out, as Android does (Robolectric's own way calls it at once, with no view). */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(1500);
        return next;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void shows(Activity a, String text) {
        assertTrue(texts(a), texts(a).contains(text));
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    /** Taps the latest dialog's button of that text. */
    private static void answer(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.custom_dialog_button1, R.id.custom_dialog_button2, R.id.custom_dialog_button3}) {
            TextView b = d.findViewById(id);
            if (b != null && text.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text + " on the dialog: " + message());
    }

    /** From the lobby (signed in as ann when asked): More services, Food delivery. */
    private static Activity startScreen(boolean signIn) throws Exception {
        Activity lobby = toLobby();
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
        tap(more, "Food delivery");
        return open(more);
    }

    /** The screen after the given ones are tapped in turn, each on the screen the one before opened. */
    private static Activity through(Activity a, String... taps) throws Exception {
        for (String t : taps) {
            tap(a, t);
            a = open(a);
        }
        return a;
    }

    /** Opens an item, picks its options and quantity, adds it to the cart: the details with its dialog open. */
    private static Activity add(Activity items, String item, int quantity, String... options) throws Exception {
        tap(items, item);
        Activity details = open(items);
        for (String o : options) {
            tap(details, o);
        }
        ((Spinner) details.findViewById(R.id.spinner_quantity)).setSelection(quantity - 1);
        idle(100);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(details, "Add to Cart");
        answered(details, before);
        return details;
    }

    /** Runs the app until it shows a message other than the one given or starts a screen, at most 10 s. */
    private static void answered(Activity a, Dialog before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (Dialog d = before; (d == before || !(d instanceof CustomDialog) || !d.isShowing()) && shadowOf(a).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; d = ShadowDialog.getLatestDialog()) {
            idle(20);
        }
    }

    /** Check out from the cart, accepting the vendor's terms when asked: the delivery details. */
    private static Activity checkout(Activity cart) throws Exception {
        tap(cart, "Check out");
        Intent next = nextStarted(cart, 10000);
        if (next.getComponent().getClassName().endsWith("TermsScreen")) {
            Activity terms = launch(next);
            shows(terms, "Orders are prepared by the restaurant");
            tap(terms, "I Agree");
            for (long end = System.currentTimeMillis() + 10000; !terms.isFinishing() && System.currentTimeMillis() < end; ) {
                idle(20);
            }
            shadowOf(cart).receiveResult(next, shadowOf(terms).getResultCode(), null);
            next = nextStarted(cart, 10000);
        }
        Activity details = launch(next);
        idle(1500);
        return details;
    }

    /** Phone and payment method (by its place in the list) on the delivery details, Continue. */
    private static Activity pay(Activity details, int method) throws Exception {
        type(details, R.id.edit_text_phone, "7165550111");
        ((Spinner) details.findViewById(R.id.spinner_payment_type)).setSelection(method);
        idle(100);
        tap(details, "Continue");
        return open(details);
    }

    @Test
    public void orderTwoDishesWithASavedCardAndATip() throws Exception {
        Activity start = startScreen(true);
        type(start, R.id.edit_text_zipcode, "90210");
        through(start, "Search");
        assertEquals("Sorry, we do not deliver to 5 Elm Street 90210.", message());

        type(start, R.id.edit_text_zipcode, "14000");
        Activity categories = through(start, "Search");
        shows(categories, "Pizza | Asian");
        assertTrue(!texts(categories).contains("Deli"));
        Activity items = through(categories, "Pizza", "Luigi's Pizzeria", "Dinner Menu", "Pizzas");
        header(items, "Pizzas");
        add(items, "Margherita Pizza  $12.50", 2, "Large 16 in  $3.00", "Mushrooms  $1.25");
        assertEquals("Your item was added to the cart", message());
        answer("Keep Shopping");
        Activity details = add(items, "Pepperoni Pizza  $14.00", 1);
        answer("Show Cart");
        Activity cart = open(details);
        // (12.50 + 3.00 + 1.25) x 2 + 14.00
        shows(cart, "2 | Margherita Pizza | ");
        shows(cart, "Remove | $33.50 | 1 | Pepperoni Pizza | Remove | $14.00 | Update | $47.50");

        Activity cards = pay(checkout(cart), 0);
        tap(cards, "ending in 4242");
        Activity code = open(cards);
        header(code, "Security Code");
        type(code, R.id.security_code_edit, "123");
        tap(code, "OK");
        Activity tip = open(code);
        tap(tip, "20% - $9.50");
        tap(tip, "Continue");
        Activity summary = open(tip);
        // fee 2.99, tax 8% 3.80, tip 9.50
        shows(summary, "$63.79");
        shows(summary, "Delivery Fee: | $2.99");
        tap(summary, "Place Order");
        Activity done = open(summary);
        shows(done, "FD100001 | $63.79 | 3 items from Luigi's Pizzeria to 5 Elm Street, 14000, TODAY ASAP, paid by cc");
        Map<String, String> order = server.store.rows("delivery", "Orders", Map.of()).get(0);
        assertEquals("ann.baker@mail.example", order.get("email"));
        assertTrue(server.store.rows("delivery", "CartLines", Map.of()).isEmpty());
    }

    /** Signed out: no saved card, so cash is the one method; it takes a tip, asked on the tip screen. */
    @Test
    public void aTipOnCashIsAskedBeforeTheSummary() throws Exception {
        Activity start = startScreen(false);
        type(start, R.id.edit_text_address1, "9 Oak Avenue");
        type(start, R.id.edit_text_zipcode, "14001");
        Activity items = through(through(start, "Search"), "Pizza", "Luigi's Pizzeria", "Dinner Menu", "Sides");
        Activity details = add(items, "Garlic Bread  $4.75", 4);
        answer("Show Cart");
        Activity tip = pay(checkout(open(details)), 0);
        tap(tip, "10% - $1.90");
        tap(tip, "Continue");
        Activity summary = open(tip);
        // 19.00, fee 2.99, tax 1.52, tip 1.90
        shows(summary, "$25.41");
        tap(summary, "Place Order");
        shows(open(summary), "FD100001 | $25.41 | 4 items from Luigi's Pizzeria to 9 Oak Avenue, 14001, TODAY ASAP, paid by cash");
        assertEquals("1.9", server.store.rows("delivery", "Orders", Map.of()).get(0).get("tip"));
    }

    /** Wine after the age warning, then a dish of another provider: the cart is cleared for it, and is below its minimum. */
    @Test
    public void oneProviderACartAndItsMinimumOrder() throws Exception {
        Activity start = startScreen(false);
        type(start, R.id.edit_text_zipcode, "14001");
        Activity categories = through(start, "Search");
        Activity details = add(through(categories, "Pizza", "Luigi's Pizzeria", "Drinks", "Wine"), "Chianti  $18.00", 1);
        Intent warning = nextStarted(details, 1000);
        Activity ask = launch(warning);
        shows(ask, "This item contains alcohol.");
        tap(ask, "I Agree");
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(details).receiveResult(warning, shadowOf(ask).getResultCode(), null);
        answered(details, before);
        answer("Keep Shopping");
        details = add(through(categories, "Asian", "Lotus Garden", "Menu", "Noodles"), "Pad Thai  $11.25", 1);
        assertEquals("You already have items in your cart from another provider. \nDo you want to clear the cart and add this item?", message());
        before = ShadowDialog.getLatestDialog();
        answer("Yes");
        answered(details, before);
        answer("Show Cart");
        Activity cart = open(details);
        shows(cart, "1 | Pad Thai | Remove | $11.25 | Update | $11.25 | The minimun order for this provider is $20.00");
        tap(cart, "Check out");
        assertEquals("The minimum order value for this provider is $20.0. Please add some more items to you cart.", message());
    }
}
