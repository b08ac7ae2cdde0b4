/*
 * Places a dining reservation from details passed in intent extras and shows its outcome. onCreate
 * builds the screen, restores any reservation kept in saved state and, on first creation with
 * every extra present, runs LoadDataTask. That task sends the request with a progress dialog
 * showing, stores the returned Reservation and fills the text views through updateGUI. The
 * reservation is written to saved state so a recreated screen shows it again without resending.
 * The commit button either cancels the just-placed reservation when the connection state is DEV,
 * or returns to the dining main screen.
 */
package com.galbenix.ui.dining;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.dining.Reservation;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.RequestParam;
import com.galbenix.webservice.WebServiceStub;

public class ConfirmationActivity extends DefaultGeneralActivity
{
  /** Reservation information provided by previous screen. */
  private String             location;

  private Reservation        reservation;
  private long               date;
  private String             time;
  private int                partySize;
  private int                restaurantID;
  private String             firstName;
  private String             lastName;
  private String             phoneNumber;
  private String             email;
  private String             specialRequests;
  private String             securityKey;
  private String             resultKey;
  private String             restaurantName;

  /**
   * Abbreviated weekday, abbreviated month, two-digit day and four-digit year, separated by
   * spaces.
   */
  private static final CharSequence DATE_FORMAT = "EEE MMM dd yyyy"; 

  @Override
  protected void onCreate (Bundle icicle)
  {
    super.onCreate(icicle);
    setContentResource(R.layout.dining_confirmation);
    initGUI();
    // The reservation is sent only when every extra is present, and only on the first creation so
    // that a recreated screen does not send it again but shows the one already placed. Otherwise
    // the screen stays without data.
    if (icicle != null)
      reservation = icicle.getParcelable("reservation");
    if (loadExtras() && icicle == null)
      loadData();
    else if (reservation != null)
      updateGUI();
  }

  @Override
  protected void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Kept so onCreate can show the placed reservation after recreation; null is stored while none
    // has been placed.
    outState.putParcelable("reservation", reservation);
  }

  private boolean loadExtras ()
  {
    // False if any extra is missing. For example, an intent with every extra but email gives
    // false, so onCreate neither sends nor fills the screen unless a saved reservation exists.
    boolean valid = true;
    Intent params = getIntent();

    if (params != null)
    {
      // -1 marks a missing numeric extra, so a real value of -1 also counts as missing; with no
      // intent, date stays 0 while the strings stay null, which still fails the check.
      date = params.getLongExtra("date", -1);
      time = params.getStringExtra("time");
      partySize = params.getIntExtra("partySize", -1);
      restaurantID = params.getIntExtra("restaurantID", -1);
      firstName = params.getStringExtra("firstName");
      lastName = params.getStringExtra("lastName");
      phoneNumber = params.getStringExtra("phoneNumber");
      email = params.getStringExtra("email");
      specialRequests = params.getStringExtra("specialRequests");
      securityKey = params.getStringExtra("securityKey");
      resultKey = params.getStringExtra("resultKey");
      restaurantName = params.getStringExtra("restaurantName");
      location = params.getStringExtra("locationName");
    }
    if (date == -1 || time == null ||
        partySize == -1 | restaurantID == -1 || firstName == null ||
        lastName == null || phoneNumber == null || email == null ||
        specialRequests == null || securityKey == null ||
        resultKey == null || restaurantName == null || location == null)
      valid = false;

    return valid;
  }

  private void initGUI ()
  {
    setDefaultHeader("Dining Confirmation", true, true);
    getContent().setBackgroundDrawable
      (DrawableSelector.getStaticBackground(this));

    // One drawable instance is shared by all four panels.
    Drawable drawable = DrawableSelector.getVendorListItem(this);
    View panel = findViewById(R.id.dining_confirmation_panel_1);
    panel.setBackgroundDrawable(drawable);
    panel = findViewById(R.id.dining_confirmation_panel_2);
    panel.setBackgroundDrawable(drawable);
    panel = findViewById(R.id.dining_confirmation_panel_3);
    panel.setBackgroundDrawable(drawable);
    panel = findViewById(R.id.dining_confirmation_panel_4);
    panel.setBackgroundDrawable(drawable);

    View commitButton = findViewById(R.id.dining_confirmation_commit);
    commitButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick (View view)
      {
        RequestParam userParam = RequestParam.getInstance(getApplicationContext());

        if (userParam.getApplicationState() == RequestParam.ConnectionType.DEV)
        {
          // With no reservation placed yet, a click in DEV mode does nothing.
          if (reservation != null)
          {
            // in development mode, cancel the reservation just placed
            final Reservation placed = reservation;
            // placed captures the reservation as it was at click time, so the task and its
            // messages refer to that one even if the field later changes.
            new AsyncTask<Void, Void, Object>()
            {
              @Override
              protected Object doInBackground (Void... params)
              {
                try
                {
                  WebService webService = WebServiceStub.getInstance
                    (getApplicationContext());
                  // The result type is Object so that either the cancel result or the caught
                  // exception can be handed to onPostExecute, which runs on the main thread where
                  // dialogs can be shown.
                  return webService.cancelDiningReservation
                    (placed.getConfirmationNumber());
                }
                catch (ResponseException e)
                {
                  return e;
                }
              }

              @Override
              protected void onPostExecute (Object result)
              {
                // Three outcomes: an exception reports the server message, a Reservation reports
                // both confirmation numbers and the summary, and null reports that nothing was
                // cancelled.
                if (result instanceof ResponseException)
                {
                  showMessageDialog(getResources().getString(R.string.error),
                      ((ResponseException)result).getSmpkStatusMessage() +
                      ". Try to cancel reservation manually.");
                }
                else if (result != null)
                {
                  Reservation cancelReservation = (Reservation)result;
                  showMessageDialog("Cancel Reservation", "Reservation " +
                      placed.getConfirmationNumber()
                      + " was cancelled (confirmation=" +
                      cancelReservation.getConfirmationNumber() + ", summary=" +
                      cancelReservation.getMessage() + ").");
                }
                else
                {
                  showMessageDialog(getResources().getString(R.string.error),
                      "Reservation " + placed.getConfirmationNumber() +
                      " was not cancelled! Try to cancel manually.");
                }
              }
            }.execute((Void[])null);
          }
        }
        else
          returnToVendorMainScreen();
      }
    });
  }

  @Override
  public void onDialogFinished (DialogInterface dialog, int which)
  {
    super.onDialogFinished(dialog, which);
    // Only which == 1 leads back to the dining main screen.
    if (which == 1)
      returnToVendorMainScreen();
  }

  private void returnToVendorMainScreen ()
  {
    Intent intent = new Intent(this, DiningMainActivity.class);
    // CLEAR_TOP removes the activities above an existing DiningMainActivity in the task instead of
    // stacking a new one on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private void loadData ()
  {
    new LoadDataTask().execute((Void[])null);
  }

  private void updateGUI ()
  {
    TextView result;

    // Vendor
    result = (TextView)findViewById(R.id.dining_confirmation_restaurant);
    result.setText(restaurantName);

    // Date & Time
    result = (TextView)findViewById(R.id.dining_confirmation_date);
    // date is in milliseconds, formatted with DATE_FORMAT, and the time string is appended as it
    // was passed in.
    result.setText(DateFormat.format(DATE_FORMAT, date) + " " + time);

    // Party Size
    result = (TextView)findViewById(R.id.dining_confirmation_party_size);
    result.setText(Integer.toString(partySize));

    // Confirmation Number
    result = (TextView)findViewById(R.id.dining_confirmation_code);
    result.setText(reservation.getConfirmationNumber());

    // Summary
    String message;
    // An empty message makes the error message the summary; getMessage must not return null here.
    if (reservation.getMessage().equals(""))
      message = reservation.getErrorMessage();
    else
      message = reservation.getMessage();

    result = (TextView)findViewById(R.id.dining_confirmation_summary);
    result.setText(message);
  }

  private class LoadDataTask extends AsyncTask<Void, Void, String>
  {
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      showProgressDialog("Placing\nreservation...");
    }

    @Override
    protected String doInBackground (Void... params)
    {
      String message = null;

      try
      {
        // The field is written in the background and read in onPostExecute, which AsyncTask runs
        // after this returns; on an exception the field keeps its earlier value.
        reservation = WebServiceStub.getInstance(getApplicationContext()).
          sendDiningReservation(date, time, partySize, restaurantID,
                                firstName, lastName, phoneNumber,
                                email, specialRequests,
                                securityKey, resultKey);
      }
      catch (ResponseException e)
      {
        message = e.getSmpkStatusMessage();
      }

      return message;
    }

    @Override
    protected void onPostExecute (String result)
    {
      super.onPostExecute(result);
      // Outcomes: an exception's message goes to an error dialog, a returned reservation fills the
      // screen, and neither one gives the generic server error.
      if (result == null && reservation == null)
        result = "Invalid response from server";
      if (result == null)
      {
        updateGUI();
        // On success the dialog is dismissed after the views are filled; on error it is dismissed
        // before the message dialog opens.
        dismissProgressDialog();
      }
      else
      { dismissProgressDialog();
        showMessageDialog(getResources().getString(R.string.error), result);
      }
    }
  }
}
