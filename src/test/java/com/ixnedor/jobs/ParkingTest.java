package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.AppTest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

/** Parking (type 32): where I parked, as a note, a voice memo, a spot on the map and a photo. */
public class ParkingTest extends AppTest {

    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(500);
        return next;
    }

    private static Activity parking() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Parking");
        return open(lobby);
    }

    /** The parking screen's tile, tapped: the screen it opens. */
    private static Activity tile(Activity parking, int id) throws Exception {
        parking.findViewById(id).performClick();
        return open(parking);
    }

    private static String label(Activity parking, int id) {
        return ((TextView) parking.findViewById(id)).getText().toString();
    }

    /** Back on the parking screen, as when the screen on top of it closes. */
    private static void back(Activity parking) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parking);
    }

    @Test
    public void notesAreKeptAndShownAgain() throws Exception {
        Activity parking = parking();
        System.out.println("PARKING " + texts(parking));
        assertEquals("", label(parking, R.id.button_write_note));
        Activity note = tile(parking, R.id.button_write_note);
        System.out.println("NOTE " + texts(note));
        ((EditText) note.findViewById(R.id.edit_notes)).setText("Level 2, row C");
        note.findViewById(R.id.writenote_back).performClick();
        assertTrue(note.isFinishing());
        back(parking);
        System.out.println("PARKING2 " + label(parking, R.id.button_write_note));
        note = tile(parking, R.id.button_write_note);
        System.out.println("NOTE2 " + texts(note));
    }

    @Test
    public void explore() throws Exception {
        Activity parking = parking();
        Activity rec = tile(parking, R.id.button_record);
        System.out.println("REC " + texts(rec));
        rec.findViewById(R.id.button_record).performClick();
        idle(2500);
        System.out.println("REC2 " + texts(rec));
        rec.findViewById(R.id.button_record).performClick();
        idle(200);
        System.out.println("REC3 " + texts(rec));
        rec.finish();
        back(parking);
        System.out.println("PARKING rec " + label(parking, R.id.button_record));
        Activity loc = tile(parking, R.id.button_save_my_location);
        System.out.println("LOC " + texts(loc));
        LocationManager lm = (LocationManager) loc.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(43.1); l.setLongitude(-79.05); l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        idle(200);
        tap(loc, "Save");
        System.out.println("LOC finishing " + loc.isFinishing());
        back(parking);
        System.out.println("PARKING loc " + label(parking, R.id.button_save_my_location));
        loc = tile(parking, R.id.button_save_my_location);
        com.google.android.gms.maps.GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) ((android.support.v4.app.FragmentActivity) loc).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        System.out.println("MAP " + map.getMarkers().size() + " " + (map.getMarkers().isEmpty() ? "" : map.getMarkers().get(0).getOptions().getPosition().latitude) + " cam " + map.getCameraPosition().target.latitude);
        System.out.println("PHOTO enabled " + parking.findViewById(R.id.button_take_photo).isEnabled());
        shadowOf(parking.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }
}
