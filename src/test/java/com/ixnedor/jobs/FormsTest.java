/*
 * Drives the app's sign-in, visitors, contact form, date picker, feedback and list screens through
 * Robolectric. It checks the dialogs those screens show, the activities they start and the rows
 * the test server stores. Each test reaches its page by tapping named buttons from the lobby, then
 * reads errors and confirmations through message(), which scans the shown-dialog list from the
 * static index seen. open() sets seen just before a step, so only that step's dialogs count, and
 * each message() call moves seen past the dialog it returns. Sign-in state is cleared before and
 * after every test.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.ui.DatetimePickerActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.SettingsActivity;
import com.galbenix.ui.VisitorsActivity;
import com.galbenix.ui.tools.MyRadioButton;
import com.galbenix.webservice.RequestParam;
import com.ixnedor.AppTest;
import com.ixnedor.urbanairship.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, visitors and the forms of the stand-in mall: CMS survey, date field, feedback, third-party list. */
public class FormsTest extends AppTest {

    /**
     * The lobby most recently reached; signIn replaces it each time it runs.
     */
    private Activity lobby;
    /** Dialogs shown before the step under test (the lobby's welcome alert among them). */
    private static int seen;
    /**
     * The dialog message() last found, kept so a test can press its buttons or dismiss it; it is
     * reset to null at the start of each message() call.
     */
    private static Dialog shownDialog;

    /** A new process holds no signed-in user: none is taken from or left to other tests in the app's statics. */
    @Before
    @After
    public void noSignedInUser() {
        // Clears both the application's authenticated flag and the user id held by the
        // RequestParam singleton, since both live in state that outlives one test; running after
        // as well keeps a failing test from passing its session on.
        TC2Application app = (TC2Application) RuntimeEnvironment.getApplication();
        app.setAuthenticated(false);
        RequestParam.getInstance(app).setUserUuid(null);
    }

    /** The lobby's button (or the page it leads to), opened. */
    private Activity open(Activity from, String button) throws Exception {
        // Recording the dialog count first makes message() ignore every dialog shown before this
        // tap, such as the lobby's welcome alert.
        seen = ShadowDialog.getShownDialogs().size();
        tap(from, button);
        // The tap must start an activity within the wait; that intent is then launched and its
        // activity returned.
        return launch(nextStarted(from, 10000));
    }

    /** Fills the Sign in page and taps its button; returns the page. */
    private Activity signIn(String user, String password, boolean remember) throws Exception {
        // Starts from a fresh lobby, so each call walks the whole path from the lobby to the Sign
        // in page.
        lobby = toLobby();
        Activity login = open(lobby, "Sign in");
        header(login, "Sign in");
        ((TextView) login.findViewById(R.id.login_content_user_edit)).setText(user);
        ((TextView) login.findViewById(R.id.login_content_password_edit)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_content_remember_checkbox)).setChecked(remember);
        // Only submits; the caller checks the outcome, either the started lobby or an error dialog
        // read with message().
        login.findViewById(R.id.login_content_commit).performClick();
        return login;
    }

    /** The message of the first message dialog shown since the last step, waiting up to 5 s for one. */
    private static String message() throws Exception {
        shownDialog = null;
        // Polls up to 100 rounds of idle(50), about 5 s. Only dialogs at index seen or later that
        // hold the custom message view count; other dialogs are passed over without moving seen.
        for (int i = 0; i < 100 && shownDialog == null; i++) {
            idle(50);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int d = seen; d < shown.size() && shownDialog == null; d++) {
                if (shown.get(d).findViewById(R.id.custom_dialog_message) != null) {
                    shownDialog = shown.get(d);
                    // Moving seen past the match lets the next message() call return a later
                    // dialog rather than this one again.
                    seen = d + 1;
                }
            }
        }
        // If no such dialog appeared, shownDialog is still null here, so the call throws a
        // NullPointerException and the test fails.
        return ((TextView) shownDialog.findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInOpensTheUsersLobbyAndTheNextStartSignsInAgain() throws Exception {
        Activity login = signIn("ann", "river123", true);
        whole(login.findViewById(R.id.default_header_left_button));
        whole(login.findViewById(R.id.default_header_right_button));
        Intent next = nextStarted(login, 10000);
        assertEquals(LobbyPageActivity.class.getName(), next.getComponent().getClassName());
        String shown = texts(launch(next));
        assertTrue(shown, shown.contains("My account") && !shown.contains("Sign in"));

        // A newly built splash screen plays the next app start: with remember set at sign-in, it
        // must go straight to the user's lobby, with auto-login on and the account's user id
        // stored.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next = nextStarted(splash, 15000);
        assertEquals(LobbyPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TC2Application.getStorage().isAutoLogin());
        assertEquals("0b5e8a3c-1111-4a6e-9c21-000000000001", TC2Application.getStorage().getLastUserUuid());
        assertTrue(texts(launch(next)).contains("My account"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndAnEmptyOneIsRefusedByTheApp() throws Exception {
        Activity login = signIn("ann", "river999", false);
        // The server's own error text is shown, and the 500 ms wait confirms that no page was
        // started.
        assertEquals("Invalid user name or password.", message());
        assertNull(nextStarted(login, 500));

        // The first dialog is dismissed before retrying. Since seen already points past it, the
        // next message() waits for the new refusal, whose text comes from the app's string
        // resource rather than the server.
        shownDialog.dismiss();
        ((TextView) login.findViewById(R.id.login_content_password_edit)).setText("");
        login.findViewById(R.id.login_content_commit).performClick();
        assertEquals(login.getString(R.string.invalid_credentials_message), message());
    }

    @Test
    public void aPasswordWithAnAmpersandSignsIn() throws Exception {
        // The ampersand must reach the server unchanged; a started lobby shows that the
        // credentials matched.
        Intent next = nextStarted(signIn("carl", "annex&456", false), 10000);
        assertEquals(LobbyPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutInSettingsForgetsTheLoginSoTheNextStartIsSignedOut() throws Exception {
        lobby = launch(nextStarted(signIn("ann", "river123", true), 10000));
        Activity account = open(lobby, "My account");
        // The account page's right footer button leads to settings.
        account.findViewById(R.id.default_footer_right_button).performClick();
        Activity settings = launch(nextStarted(account, 5000));
        assertTrue(settings instanceof SettingsActivity);
        tap(settings, "Sign out");
        assertEquals(settings.getString(R.string.settings_confirmation), message());
        // Button1 of the confirmation dialog accepts the sign-out. The app then returns to the
        // lobby with auto-login off, the stored user name emptied and the authenticated flag
        // cleared.
        shownDialog.findViewById(R.id.custom_dialog_button1).performClick();
        assertEquals(LobbyPageActivity.class.getName(), nextStarted(settings, 5000).getComponent().getClassName());
        assertFalse(TC2Application.getStorage().isAutoLogin());
        assertEquals("", TC2Application.getStorage().getUsername());
        assertFalse(((TC2Application) settings.getApplication()).isAuthenticated());
    }

    @Test
    public void visitorsListTheSignedInUsersGuestsAndContractors() throws Exception {
        lobby = launch(nextStarted(signIn("ann", "river123", false), 10000));
        Activity visitors = open(open(lobby, "My account"), "Visitors");
        assertTrue(visitors instanceof VisitorsActivity);
        // shows() waits until the first guest appears, so the list has loaded before its contents
        // are checked.
        String shown = shows(visitors, "Dana");
        assertTrue(shown, shown.contains("Dana") && !shown.contains("Frank") && !shown.contains("Gina"));
        // Switching to contractors reloads the list; after a short idle the guests must be gone
        // and only the contractor shown.
        visitors.findViewById(R.id.visitors_contractors).performClick();
        idle(200);
        shown = texts(visitors);
        assertTrue(shown, shown.contains("Frank") && !shown.contains("Dana"));
    }

    @Test
    public void visitorsWithoutSignInShowTheServersRefusal() throws Exception {
        // Reached through More services without signing in, the visitors page gets the server's
        // refusal and lists nobody.
        Activity visitors = open(open(toLobby(), "More services"), "Visitors");
        assertEquals("Please sign in.", message());
        assertFalse(texts(visitors).contains("Dana"));
    }

    @Test
    public void contactUsSurveySendsTheChosenAnswer() throws Exception {
        Activity contact = open(toLobby(), "Contact us");
        List<View> radios = new ArrayList<>();
        find(contact.getWindow().getDecorView(), MyRadioButton.class, radios);
        // find() collects shown radios in layout order, so index 1 is the second of the three
        // answers. The stored row records the field id, the option id and a DataSource joining
        // field, label and option.
        assertEquals(3, radios.size());
        radios.get(1).performClick();
        tap(contact, "Send");
        assertEquals("Thank you, your form was sent.", message());
        // Exactly one submission must be stored, so one tap sends one row.
        List<Map<String, String>> sent = server.store.table("service", "FormSubmissions").rows;
        assertEquals(1, sent.size());
        assertEquals("q-visit", sent.get(0).get("Field"));
        assertEquals("o-good", sent.get(0).get("Value"));
        assertEquals("q-visit:q-visit,Good,o-good", sent.get(0).get("DataSource"));
    }

    @Test
    public void dateFieldTakesThePickedDateAndRefusesOneOutOfRangeThenTheFormIsSent() throws Exception {
        Activity contact = open(toLobby(), "Contact us");
        List<View> buttons = new ArrayList<>();
        find(contact.getWindow().getDecorView(), Button.class, buttons);
        // The date field is found by its hint among all shown buttons; get() throws if none
        // matches.
        Button date = (Button) buttons.stream().filter(b -> "Date of your visit".equals(String.valueOf(((Button) b).getHint())))
                .findFirst().get();
        date.performClick();
        Intent pick = nextStarted(contact, 5000);
        Activity picker = launch(pick);
        assertTrue(picker instanceof DatetimePickerActivity);
        DatePicker dp = picker.findViewById(R.id.datetime_picker_date);
        // DatePicker months are zero-based and the string is built without padding, so the middle
        // number is the month index.
        assertEquals("the field's default date", "2024-11-1", dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDayOfMonth());
        // This choice lies outside the field's allowed range, so the picker shows the error and
        // stays open.
        dp.updateDate(2023, 5, 1);
        picker.findViewById(R.id.datetime_picker_commit).performClick();
        assertEquals("Date should be in min/max range.", message());
        assertFalse(picker.isFinishing());

        dp.updateDate(2025, 2, 14);
        picker.findViewById(R.id.datetime_picker_commit).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not hand the picker's result back on its own, so it is delivered to the
        // form here; the button must then show the picked day.
        shadowOf(contact).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(date.getText().toString(), date.getText().toString().contains("14"));

        List<View> radios = new ArrayList<>();
        find(contact.getWindow().getDecorView(), MyRadioButton.class, radios);
        // With the date set, picking the second answer and sending still stores a row whose value
        // is that answer's option id.
        radios.get(1).performClick();
        tap(contact, "Send");
        assertEquals("Thank you, your form was sent.", message());
        assertEquals("o-good", server.store.table("service", "FormSubmissions").rows.get(0).get("Value"));
    }

    @Test
    public void feedbackIsSentWithItsRatingFeaturesAndEmailAndNeedsARating() throws Exception {
        Activity feedback = open(open(toLobby(), "More services"), "Feedback");
        // Submitting before a rating is chosen is refused in the app with a prompt, which is
        // dismissed before continuing.
        tap(feedback, "Submit");
        assertEquals("Please select a rating", message());
        shownDialog.dismiss();

        // Tapping the text "4" selects that rating; the stored row carries it as the string "4".
        tap(feedback, "4");
        ((CheckBox) feedback.findViewById(R.id.flight_tracker)).setChecked(true);
        ((TextView) feedback.findViewById(R.id.email)).setText("ann.baker@mail.example");
        ((TextView) feedback.findViewById(R.id.note)).setText("Great food court");
        tap(feedback, "Submit");
        assertEquals("Thank you", message());
        Map<String, String> kept = server.store.table("service", "Feedback").rows.get(0);
        assertEquals("4", kept.get("Rating"));
        // Comments join the typed note and, after a line break, the checked features under a
        // "Features:" prefix.
        assertEquals("Great food court\nFeatures: Flight Tracker", kept.get("Comments"));
        assertEquals("ann.baker@mail.example", kept.get("Email"));
    }

    @Test
    public void feedbackSentAfterARefusedSubmitListsEachFeatureOnce() throws Exception {
        Activity feedback = open(open(toLobby(), "More services"), "Feedback");
        ((CheckBox) feedback.findViewById(R.id.airport_guide)).setChecked(true);
        // The feature is checked before a refused submit. After the retry, Comments must list it
        // once and, with no note typed, start with the prefix.
        tap(feedback, "Submit");
        assertEquals("Please select a rating", message());
        shownDialog.dismiss();

        tap(feedback, "5");
        tap(feedback, "Submit");
        assertEquals("Thank you", message());
        assertEquals("Features: Airport Guide", server.store.table("service", "Feedback").rows.get(0).get("Comments"));
    }

    @Test
    public void lostAndFoundListsTheEntriesOfItsDataSource() throws Exception {
        Activity list = open(open(toLobby(), "More services"), "Lost & found");
        // shows() waits for the first entry; each entry is expected as its title, a colon and its
        // text.
        String shown = shows(list, "Blue umbrella");
        assertTrue(shown, shown.contains("Blue umbrella: found at the food court on December 2.")
                && shown.contains("Car keys (Ford): found in parking lot B on December 3."));
    }

    @Test
    public void anUnknownDataSourceIsShownAsTheServersErrorAndClosesTheList() throws Exception {
        // The list is opened straight from an intent naming a data source the server doesn't know.
        Intent intent = new Intent(toLobby(), com.galbenix.ui.DynamicListActivity.class);
        intent.putExtra("dataSourceUuid", "ds-gone");
        // Here the dialog comes from launching, not from a tap, so seen is set by hand before
        // launch.
        seen = ShadowDialog.getShownDialogs().size();
        Activity list = launch(intent);
        assertEquals("Unknown data source.", message());
        // Confirming the error dialog must finish the list activity.
        shownDialog.findViewById(R.id.custom_dialog_button1).performClick();
        assertTrue(list.isFinishing());
    }

    /** The activity's texts once they hold the given one, or after 10 s. */
    private static String shows(Activity activity, String text) throws Exception {
        // Polls up to 200 rounds of idle(50), about 10 s, and returns the texts whether or not the
        // wanted one appeared, so callers assert on the result.
        for (int i = 0; i < 200 && !texts(activity).contains(text); i++) {
            idle(50);
        }
        return texts(activity);
    }

    /**
     * Depth-first walk that adds each shown view of the given type, parents before children, so
     * list order follows the layout; views not shown are left out.
     */
    private static void find(View v, Class<?> type, List<View> found) {
        if (type.isInstance(v) && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }
}
