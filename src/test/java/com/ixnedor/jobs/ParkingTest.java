/*
 * Drives the parking screen's four tiles: note, voice memo, map spot and photo. Each tile opens
 * its own screen and each save is checked by reopening it. back shows what the tile says once the
 * parking screen resumes, so the tiles are checked both empty and saved. Two test doubles make the
 * hardware concrete. Microphone writes a memo file whose length follows the recording time, and
 * MediaStoreProvider with withCamera gives the camera intent a content Uri that writes into the
 * app's file. fix feeds GPS positions to the map screen through the shadow location manager.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fashionoutletsofniagarafalls.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixnedor.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Parking (type 32): where I parked, as a note, a voice memo, a spot on the map and a photo. */
@Config(shadows = ParkingTest.Microphone.class)
public class ParkingTest extends AppTest {

    /**
     * The microphone: what it hears while the app's recorder runs lands in the recorder's file as
     * AMR-NB frames (32 bytes each 20 ms), and the media player then knows the memo's length.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Uptime when recording starts, read by stop to size the file.
         */
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Uptime rather than wall time, so idle(ms) in the test advances it by exactly the
            // recording time.
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // For example, 2500 ms of recording gives 2500 / 20 = 125 frames of 32 bytes, 4000
            // zero bytes after the header.
            long ms = SystemClock.uptimeMillis() - started;
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // The AMR file header comes before the frames.
                out.write("#!AMR\n".getBytes());
                out.write(new byte[(int) (ms / 20 * 32)]);
            } catch (IOException e) {
                // Turns a write failure into an unchecked exception, since stop cannot throw
                // IOException.
                throw new IllegalStateException(e);
            }
            // Registers the recording's duration for this file, so a media player that opens it
            // sees a 2500 ms memo and completes after that time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        }
    }

    private static Activity open(Activity from) throws Exception {
        // Waits up to 10 s for the started screen, then half a second for it to settle.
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
        // Tiles are clicked by id, since their text changes with what is saved.
        parking.findViewById(id).performClick();
        return open(parking);
    }

    /** Back on the parking screen, as when the screen on top of it closes: what the tile says. */
    private static String back(Activity parking, int tile) {
        // Calls onResume directly, as when the screen above finishes, so the tile text reflects
        // what was saved since.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parking);
        return ((TextView) parking.findViewById(tile)).getText().toString();
    }

    @Test
    public void notesAreKeptAndShownAgain() throws Exception {
        Activity parking = parking();
        // The parking screen shows only its tiles: the note is written on its own screen, the memo played on its own.
        for (int id : new int[] {R.id.edit_notes, R.id.button_play, R.id.button_delete}) {
            // None of these views is in the parking layout, so findViewById returns null for each.
            assertNull(parking.findViewById(id));
        }
        // Nothing saved yet: each tile shows its own word instead.
        for (int id : new int[] {R.id.button_record, R.id.button_save_my_location, R.id.button_take_photo, R.id.button_write_note}) {
            TextView tile = parking.findViewById(id);
            // An empty text with a non-empty hint: each tile shows its hint until something is
            // saved.
            assertTrue(tile.getText().length() == 0 && tile.getHint() != null && tile.getHint().length() > 0);
        }
        assertEquals("", back(parking, R.id.button_write_note));
        Activity note = tile(parking, R.id.button_write_note);
        ((EditText) note.findViewById(R.id.edit_notes)).setText("Level 2, row C");
        note.findViewById(R.id.writenote_back).performClick();
        // The note screen's back button finishes it; the tile then reads Note saved.
        assertTrue(note.isFinishing());
        assertEquals("Note saved", back(parking, R.id.button_write_note));

        EditText edit = tile(parking, R.id.button_write_note).findViewById(R.id.edit_notes);
        assertEquals("Level 2, row C", edit.getText().toString());
        edit.append(", by the blue door");
        // The appended text is there when the note screen opens again, although the earlier
        // screen's back button was not tapped.
        edit = tile(parking, R.id.button_write_note).findViewById(R.id.edit_notes);
        assertEquals("Level 2, row C, by the blue door", edit.getText().toString());
        // An emptied note is no note.
        edit.setText("");
        // Once emptied, the note counts as none, and the tile goes back to an empty text.
        assertEquals("", back(parking, R.id.button_write_note));
    }

    /** The voice memo screen, after a memo of about ms milliseconds. */
    private static Activity memo(Activity parking, long ms) throws Exception {
        // Before recording, the info says to take a memo and play is disabled.
        Activity memo = tile(parking, R.id.button_record);
        assertEquals("Take a voice memo", ((TextView) memo.findViewById(R.id.text_record_info)).getText().toString());
        assertFalse(memo.findViewById(R.id.button_play).isEnabled());
        // The record button toggles: the first click starts the recorder, the second, after ms,
        // stops it and the Microphone shadow writes the file.
        memo.findViewById(R.id.button_record).performClick();
        idle(ms);
        memo.findViewById(R.id.button_record).performClick();
        return memo;
    }

    @Test
    public void voiceMemoIsRecordedAndPlayedBack() throws Exception {
        Activity parking = parking();
        Activity memo = memo(parking, 2500);
        TextView info = memo.findViewById(R.id.text_record_info);
        assertTrue(info.getText().toString().startsWith("Last recorded "));
        assertTrue(memo.findViewById(R.id.button_play).isEnabled());
        assertEquals("Recording saved", back(parking, R.id.button_record));

        memo.findViewById(R.id.button_play).performClick();
        idle(500);
        // While playing, a progress bar replaces the info text and recording is disabled.
        assertTrue(memo.findViewById(R.id.progress_audio).isShown());
        assertFalse(info.isShown());
        assertFalse(memo.findViewById(R.id.button_record).isEnabled());
        // 500 ms plus 4000 ms passes the 2500 ms memo, so playback has completed.
        idle(4000);
        // Played to its end: the screen is back to the saved memo.
        assertTrue(info.isShown());
        assertTrue(info.getText().toString().startsWith("Last recorded "));
        assertTrue(memo.findViewById(R.id.button_record).isEnabled());
    }

    @Test
    public void deletedMemoIsGone() throws Exception {
        Activity parking = parking();
        Activity memo = memo(parking, 1000);
        memo.findViewById(R.id.button_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete the current recording?", ((TextView) ask.findViewById(R.id.custom_dialog_message)).getText().toString());
        // button1 confirms the delete; afterwards the memo screen is back to its empty state and
        // the tile is blank.
        ask.findViewById(R.id.custom_dialog_button1).performClick();
        assertEquals("Take a voice memo", ((TextView) memo.findViewById(R.id.text_record_info)).getText().toString());
        assertFalse(memo.findViewById(R.id.button_play).isEnabled());
        assertEquals("", back(parking, R.id.button_record));
    }

    /** The device's position, as its GPS reports it. */
    private static void fix(Context context, double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // A current time keeps the fix from looking stale.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Runs the main looper so location listeners get the fix before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(Activity location) {
        // The map fragment sits at R.id.map in the location screen; its map records markers and
        // camera moves.
        return ((SupportMapFragment) ((FragmentActivity) location).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void spotIsSavedAndShownAgain() throws Exception {
        Activity parking = parking();
        Activity location = tile(parking, R.id.button_save_my_location);
        assertTrue(map(location).getMarkers().isEmpty());
        fix(location, 43.1, -79.05);
        tap(location, "Save");
        assertTrue(location.isFinishing());
        assertEquals("Location saved", back(parking, R.id.button_save_my_location));

        location = tile(parking, R.id.button_save_my_location);
        LatLng pin = map(location).getMarkers().get(0).getOptions().getPosition();
        assertEquals(43.1, pin.latitude, 1e-5);
        assertEquals(-79.05, pin.longitude, 1e-5);
        // The saved spot is also where the camera is centred when the screen opens.
        assertEquals(pin.latitude, map(location).getCameraPosition().target.latitude, 0);
        fix(location, 43.2, -79.1);
        tap(location, "Save");

        location = tile(parking, R.id.button_save_my_location);
        // Saving again replaces the spot: one marker, at the new latitude.
        assertEquals(1, map(location).getMarkers().size());
        assertEquals(43.2, map(location).getMarkers().get(0).getOptions().getPosition().latitude, 1e-5);
    }

    @Test
    public void withoutAFixNothingIsSavedAndLocateMeOffersTheSettings() throws Exception {
        Activity parking = parking();
        Activity location = tile(parking, R.id.button_save_my_location);
        tap(location, "Save");
        // With no fix, Save does nothing and the screen stays open.
        assertFalse(location.isFinishing());
        tap(location, "Locate me");
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("No location provider is enabled. Turn one on in Location settings.",
                ((TextView) settings.findViewById(R.id.custom_dialog_message)).getText().toString());
        // button3 of the dialog starts the system's location settings.
        settings.findViewById(R.id.custom_dialog_button3).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(location).getNextStartedActivity().getAction());

        fix(location, 43.1, -79.05);
        tap(location, "Locate me");
        assertEquals(43.1, map(location).getCameraPosition().target.latitude, 1e-5);
        // Locate me only moves the map; nothing was saved, so the tile stays blank.
        assertEquals("", back(parking, R.id.button_save_my_location));
    }

    /**
     * The system's media store: for an app that targets SDK 29 or less it hands the camera a
     * content Uri for the app's file, and what is written there lands in the file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The Uri's path is the file path passed in, so the stream supplier below can write to
            // that file.
            Uri uri = new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build();
            // A stream opened on this Uri writes straight to the file at path; if the file cannot
            // be opened the supplier returns null.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
            Bundle out = new Bundle();
            // The Uri is returned under EXTRA_STREAM for the caller to hand to the camera.
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        @Override
        public boolean onCreate() {
            // True tells the system the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Nothing else is served: queries and types return null, inserts no Uri, and delete
            // and update touch no rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The parking screen on a device with a camera app. */
    private static Activity withCamera() throws Exception {
        // Registers the provider under the media store authority before the parking screen opens,
        // so the photo screen's call reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The photo screen offers the camera only when the device reports a camera feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return parking();
    }

    /** The photo screen, its Photo button tapped: the camera app's intent. */
    private static Intent camera(Activity photo) {
        tap(photo, "Photo");
        // The camera is started for a result; its intent carries EXTRA_OUTPUT, the Uri where the
        // picture must be written.
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    @Test
    public void photoFromTheCameraIsShownUpright() throws Exception {
        Activity parking = withCamera();
        Activity photo = tile(parking, R.id.button_take_photo);
        Intent camera = camera(photo);
        // The camera app: a landscape shot of a phone held upright, written where the intent says.
        File shot = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 400 by 300 landscape picture, JPEG at quality 90.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        // EXIF says rotate 90 degrees, as for a phone held upright while the sensor shoots
        // landscape.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Writes the file through the EXTRA_OUTPUT Uri as the camera app would, which lands it in
        // the app's file.
        try (OutputStream out = photo.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(shot.toPath(), out);
        }
        // Reports success to the photo screen, which then loads and shows the file.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image_photo)).getDrawable()).getBitmap();
        // Shown as 60 by 80, portrait: the 400 by 300 shot turned a quarter to 300 by 400 and
        // scaled down to one fifth.
        assertEquals(60, shown.getWidth());
        assertEquals(80, shown.getHeight());
        // Once a photo is shown, the tap-the-camera hint is hidden.
        assertFalse(photo.findViewById(R.id.text_tapCamera).isShown());
        photo.finish();
        assertEquals("Photo saved", back(parking, R.id.button_take_photo));
        // Shown again when the screen opens.
        assertTrue(((ImageView) tile(parking, R.id.button_take_photo).findViewById(R.id.image_photo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cancelledCameraLeavesNoPhoto() throws Exception {
        Activity parking = withCamera();
        Activity photo = tile(parking, R.id.button_take_photo);
        // A cancelled camera leaves no image and keeps the hint showing; the tile stays blank.
        shadowOf(photo).receiveResult(camera(photo), Activity.RESULT_CANCELED, null);
        assertNull(((ImageView) photo.findViewById(R.id.image_photo)).getDrawable());
        assertTrue(photo.findViewById(R.id.text_tapCamera).isShown());
        photo.finish();
        assertEquals("", back(parking, R.id.button_take_photo));
    }
}
