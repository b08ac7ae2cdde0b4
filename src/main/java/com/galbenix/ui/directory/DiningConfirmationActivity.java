/*
 * Shows a dining reservation confirmation built from intent extras: the Reservation under
 * "reservation", the booked time in milliseconds under "DATE", and the party size under
 * "partySize". onCreate sets the layout and header, then runs loadExtra before updateGUI, because
 * updateGUI formats the fields that loadExtra fills. The commit button clears the page history,
 * brings the lobby forward and closes this screen.
 */
package com.galbenix.ui.directory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dining.Reservation;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;

import java.util.Date;

public class DiningConfirmationActivity extends DefaultGeneralActivity {

    private Reservation reservation;
    private int partySize;
    private Date date;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        setContentResource( R.layout.dining_confirmation );
        setDefaultHeader( "Dining Confirmation", false, false );
        getContent().setBackgroundDrawable( DrawableSelector.getWindowBackground( this ) );

        loadExtra();
        updateGUI();
    }

    private void loadExtra() {
        Intent intent = getIntent();
        reservation = intent.getParcelableExtra( "reservation" );
        // A missing DATE extra defaults to 0, which the format below shows as the epoch start in
        // the device's time zone.
        date = new Date( intent.getLongExtra( "DATE", 0 ) );
        // A missing party size shows as 0.
        partySize = intent.getIntExtra( "partySize", 0 );
    }

    private void updateGUI() {
        TextView dining_confirmation_restaurant = ( TextView ) findViewById( R.id.dining_confirmation_restaurant );
        dining_confirmation_restaurant.setText( "" );

        Button dining_confirmation_commit = ( Button ) findViewById( R.id.dining_confirmation_commit );
        dining_confirmation_commit.setBackgroundDrawable( DrawableSelector.getButton( this ) );
        dining_confirmation_commit.setOnClickListener( new View.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick( View v ) {
                // History is cleared first so the lobby starts with an empty page history.
                // REORDER_TO_FRONT brings an existing lobby forward instead of stacking a new one,
                // and finish removes this screen.
                HistoryFramePage.getInstance().clear();
                Intent intent = new Intent( DiningConfirmationActivity.this, LobbyPageActivity.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                startActivity( intent );
                finish();
            }
        } );

        // Without a reservation, the date, code, party size and summary keep their layout text,
        // though the commit button still works.
        if( reservation != null ) {
            TextView dining_confirmation_date    = ( TextView ) findViewById( R.id.dining_confirmation_date );
            TextView dining_confirmation_code    = ( TextView ) findViewById( R.id.dining_confirmation_code );
            TextView dining_confirmation_partySize = ( TextView ) findViewById( R.id.dining_confirmation_party_size );
            TextView dining_confirmation_summary = ( TextView ) findViewById( R.id.dining_confirmation_summary );

            // Prints the short weekday, short month, two-digit day, four-digit year, 12-hour time
            // and an uppercase AM/PM marker. An evening time therefore reads like "7:30 PM".
            dining_confirmation_date.setText( String.format( "%1$ta %1$tb %1$td %1$tY at %1$tl:%1$tM %1$Tp", date ) );
            dining_confirmation_code.setText( reservation.getConfirmationNumber() );
            dining_confirmation_partySize.setText( String.valueOf( partySize ) );
            dining_confirmation_summary.setText( reservation.getMessage() );
        }
    }

}
