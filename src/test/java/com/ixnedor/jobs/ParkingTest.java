package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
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
import java.nio.file.Paths;

/** Parking (type 32): where I parked, as a note, a voice memo, a spot on the map and a photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ParkingTest.Microphone.class)
public class ParkingTest extends AppTest {

    /**
     * The microphone: what it hears while the app's recorder runs lands in the recorder's file as
     * AMR-NB frames (32 bytes each 20 ms), and the media player then knows the memo's length.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            long ms = SystemClock.uptimeMillis() - started;
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                out.write(new byte[(int) (ms / 20 * 32)]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        }
    }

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

    /** Back on the parking screen, as when the screen on top of it closes: what the tile says. */
    private static String back(Activity parking, int tile) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parking);
        return ((TextView) parking.findViewById(tile)).getText().toString();
    }

    @Test
    public void notesAreKeptAndShownAgain() throws Exception {
        Activity parking = parking();
        assertEquals("", back(parking, R.id.button_write_note));
        Activity note = tile(parking, R.id.button_write_note);
        ((EditText) note.findViewById(R.id.edit_notes)).setText("Level 2, row C");
        note.findViewById(R.id.writenote_back).performClick();
        assertTrue(note.isFinishing());
        assertEquals("Note saved", back(parking, R.id.button_write_note));

        note = tile(parking, R.id.button_write_note);
        EditText edit = note.findViewById(R.id.edit_notes);
        assertEquals("Level 2, row C", edit.getText().toString());
        edit.append(", near the blue door");
        note.finish();
        assertEquals("Level 2, row C, near the blue door", ((EditText) tile(parking, R.id.button_write_note).findViewById(R.id.edit_notes)).getText().toString());
    }

    @Test
    public void voiceMemoIsRecordedAndPlayedBack() throws Exception {
        Activity parking = parking();
        Activity memo = tile(parking, R.id.button_record);
        TextView info = memo.findViewById(R.id.text_record_info);
        assertEquals("Take a voice memo", info.getText().toString());
        assertFalse(memo.findViewById(R.id.button_play).isEnabled());

        memo.findViewById(R.id.button_record).performClick();
        idle(2500);
        System.out.println("REC2 " + texts(memo));
        memo.findViewById(R.id.button_record).performClick();
        System.out.println("REC3 " + texts(memo));
        assertTrue(info.getText().toString().startsWith("Last recorded "));
        assertTrue(memo.findViewById(R.id.button_play).isEnabled());

        memo.findViewById(R.id.button_play).performClick();
        idle(1000);
        System.out.println("PLAY " + texts(memo) + " " + ((android.widget.ProgressBar) memo.findViewById(R.id.progress_audio)).getProgress() + "/" + ((android.widget.ProgressBar) memo.findViewById(R.id.progress_audio)).getMax());
        assertFalse(info.isShown());
        idle(2500);
        System.out.println("PLAY2 " + texts(memo));
        assertTrue(info.isShown());
        memo.finish();
        assertEquals("Recording saved", back(parking, R.id.button_record));
    }

    private static void fix(Context context, double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static GoogleMap map(Activity location) {
        return ((SupportMapFragment) ((FragmentActivity) location).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void spotIsSavedAndShownAgain() throws Exception {
        Activity parking = parking();
        Activity location = tile(parking, R.id.button_save_my_location);
        assertTrue(map(location).getMarkers().isEmpty());
        fix(location, 43.1, -79.05);
        idle(100);
        tap(location, "Save");
        assertTrue(location.isFinishing());
        assertEquals("Location saved", back(parking, R.id.button_save_my_location));

        location = tile(parking, R.id.button_save_my_location);
        LatLng pin = map(location).getMarkers().get(0).getOptions().getPosition();
        assertEquals(43.1, pin.latitude, 1e-5);
        assertEquals(-79.05, pin.longitude, 1e-5);
        fix(location, 43.2, -79.1);
        idle(100);
        tap(location, "Save");

        location = tile(parking, R.id.button_save_my_location);
        assertEquals(1, map(location).getMarkers().size());
        assertEquals(43.2, map(location).getMarkers().get(0).getOptions().getPosition().latitude, 1e-5);
    }

    /** The system's media store: for an app that targets SDK 29 or less it hands the camera a content Uri for the app's file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build());
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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

    @Test
    public void photoFromTheCameraIsShownUpright() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Activity parking = parking();
        Activity photo = tile(parking, R.id.button_take_photo);
        tap(photo, "Photo");
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app: a landscape shot of a phone held upright, written where the intent says.
        File shot = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (OutputStream out = photo.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(shot.toPath(), out);
        }
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image_photo)).getDrawable()).getBitmap();
        System.out.println("SHOWN " + shown.getWidth() + "x" + shown.getHeight() + " " + texts(photo));
        assertTrue(shown.getHeight() > shown.getWidth());
        photo.finish();
        assertEquals("Photo saved", back(parking, R.id.button_take_photo));
    }
}
