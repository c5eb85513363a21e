/*
 * Runs TunerActivity under Robolectric, with TunerHost binding the real SoundService and
 * ToneSource acting as the microphone, and checks the screens against played tones. The tests
 * cover string detection and the in-tune pointer, the ukulele and piano tabs, the settings popup,
 * the audio permission, and how pause, resume and close start and stop sampling and the service
 * binding. play runs in real time while idling the main looper, so readings posted from the
 * sampling thread reach the views before each assertion. tearDown closes any activity a test
 * leaves open; tests that close it themselves set controller to null so it is not destroyed twice.
 */
package com.vellatro.tuner;

import static com.vellatro.tuner.TunerHost.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.vellatro.tuner.activity.TunerActivity;
import com.vellatro.tuner.analyzer.SoundService;
import com.vellatro.tuner.util.FragmentUtil;
import com.vellatro.tuner.util.TuneUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TunerActivityTest {

    private ActivityController<TunerActivity> controller;

    /**
     * Counts every live SamplingThread in the JVM, not only the ones started by the current
     * activity.
     */
    private static boolean sampling() {
        return TunerHost.samplingThreads() > 0;
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        view(id).performClick();
        // Idles the main looper so that whatever the click posts has run before the next check.
        TunerHost.idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Picks a tuning in the settings popup that the settings entry opens. */
    private ListView pickTuning(int listId, int position) {
        click(R.id.textView_main_menu_setting);
        // The popup is not in the activity's view tree, so the list is found through the latest
        // popup window that Robolectric recorded.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(listId);
        list.performItemClick(null, position, position);
        TunerHost.idle();
        return list;
    }

    private static boolean isVisible(int menuId) {
        // Fragments are keyed by the id of their menu entry.
        return ((BaseFragment) FragmentUtil.getInstance().getFragments().get(menuId)).isVisible();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void launchShowsGuitarAsksForAudioAndSamples() throws InterruptedException {
        controller = TunerHost.launch(false);
        TunerActivity activity = controller.get();
        // The activity's window must carry the fullscreen flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(view(R.id.textView_main_menu_guitar).isSelected());
        assertTrue(isVisible(R.id.textView_main_menu_guitar));
        assertFalse(isVisible(R.id.textView_main_menu_piano));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        // A launch binds exactly one connection to SoundService.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(sampling());
        controller.pause().stop().destroy();
        controller = null;
        // The sampling thread ends on its own thread, so the check waits 200 ms of real time
        // first.
        Thread.sleep(200);
        assertFalse(sampling());
    }

    @Test
    public void guitarTunesLowEAndResetsWithoutReadings() {
        controller = TunerHost.launch(true);
        // 82.41 Hz is low E, string 6, so both its key marker and the in-tune pointer appear.
        play(82.41, 800);
        assertTrue(shown(R.id.img_guitar_pointer));
        assertTrue(shown(R.id.img_guitar_key_right_6));
        play(0, 300);
        // After 300 ms of silence, 1.5 s more of looper time with no readings hides the pointer
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(shown(R.id.img_guitar_pointer));
        // 87 Hz is close to F2 and off every string of the standard tuning, so the pointer stays
        // hidden.
        play(87, 800);
        assertFalse(shown(R.id.img_guitar_pointer));
        play(82.41, 800);
        assertTrue(shown(R.id.img_guitar_pointer));
        // A pause within the 1.5 s still lets the reset come, so readings move the scale again.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        controller.resume();
        play(87, 800);
        assertFalse(shown(R.id.img_guitar_pointer));
    }

    @Test
    public void tappedOrHeardStringIsTuned() {
        controller = TunerHost.launch(true);
        // Tapping string 5 (A2, 110 Hz) selects it before the tone is played.
        click(R.id.text_string_guitar_5);
        play(110, 800);
        assertTrue(view(R.id.text_string_guitar_5).isSelected());
        assertTrue(shown(R.id.img_guitar_key_right_5));
        assertTrue(shown(R.id.img_guitar_pointer));
        // After the toggle, a played D3 (146.83 Hz) moves the selection from string 5 to string 4
        // with no tap; the toggle is pressed again at the end.
        click(R.id.toggle_guitar_button);
        play(146.83, 800);
        assertTrue(view(R.id.text_string_guitar_4).isSelected());
        assertFalse(view(R.id.text_string_guitar_5).isSelected());
        click(R.id.toggle_guitar_button);
    }

    @Test
    public void ukuleleTabTunesGAndLeavingClearsIt() {
        controller = TunerHost.launch(true);
        click(R.id.textView_main_menu_ukulele);
        assertTrue(isVisible(R.id.textView_main_menu_ukulele));
        assertFalse(isVisible(R.id.textView_main_menu_guitar));
        assertTrue(view(R.id.textView_main_menu_ukulele).isSelected());
        // 392 Hz is G4, the string the standard ukulele tuning G4 C4 E4 A4 lists first, shown by
        // key marker 4.
        play(392, 800);
        assertTrue(shown(R.id.img_ukulele_pointer));
        assertTrue(shown(R.id.img_ukulele_key_right_4));
        click(R.id.textView_main_menu_guitar);
        // Leaving the ukulele tab clears its key marker.
        assertFalse(shown(R.id.img_ukulele_key_right_4));
        assertTrue(isVisible(R.id.textView_main_menu_guitar));
    }

    @Test
    public void pianoShowsNoteWithNeighboursAfterDirectSwitch() {
        controller = TunerHost.launch(true);
        click(R.id.textView_main_menu_piano);
        // Piano mode's 8192-sample window alone takes about 186 ms of sound to fill, so the tone
        // plays for a full second.
        play(440, 1000);
        assertEquals("G#4 A4 A#4", text(R.id.text_piano_note_lower) + " " + text(R.id.text_piano_note)
                + " " + text(R.id.text_piano_note_upper));
        // 55 Hz is two octaves below A3 at 220 Hz and reads as A1.
        play(55, 1000);
        assertEquals("A1", text(R.id.text_piano_note));
    }

    @Test
    public void settingsPopupPicksTuningsAndOpensAbout() {
        controller = TunerHost.launch(true);
        try {
            // Position 1 of the guitar list is the second tuning, D A D G B E.
            ListView list = pickTuning(R.id.list_view_tune, 1);
            assertEquals(TuneUtil.getInstance().getGuitarTuningNames().size(), list.getAdapter().getCount());
            assertEquals("D A D G B E", text(R.id.text_string_guitar_6) + " " + text(R.id.text_string_guitar_5) + " "
                    + text(R.id.text_string_guitar_4) + " " + text(R.id.text_string_guitar_3) + " "
                    + text(R.id.text_string_guitar_2) + " " + text(R.id.text_string_guitar_1));
            ((View) list.getParent()).findViewById(R.id.l_layout_about_us).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            click(R.id.textView_main_menu_ukulele);
            list = pickTuning(R.id.list_view_ukulele_tune, 1);
            assertEquals(TuneUtil.getInstance().getUkuleleTuningNames().size(), list.getAdapter().getCount());
            assertEquals("A D Gb B", text(R.id.text_string_ukulele_4) + " " + text(R.id.text_string_ukulele_3) + " "
                    + text(R.id.text_string_ukulele_2) + " " + text(R.id.text_string_ukulele_1));
        } finally {
            // TuneUtil is a singleton, so its first tunings are restored even if an assertion
            // fails.
            TuneUtil.getInstance().setGuitarIndex(0);
            TuneUtil.getInstance().setUkuleleIndex(0);
        }
    }

    @Test
    public void guitarTuningPickedOnThePianoListensAsAGuitar() {
        controller = TunerHost.launch(true);
        click(R.id.textView_main_menu_piano);
        // Picking a guitar tuning from the piano tab brings up the guitar screen.
        pickTuning(R.id.list_view_tune, 0);
        assertTrue(isVisible(R.id.textView_main_menu_guitar));
        click(R.id.toggle_guitar_button);
        // Above the guitar's range, so in guitar mode no reading picks a string.
        play(2000, 800);
        assertFalse(view(R.id.text_string_guitar_1).isSelected());
        click(R.id.toggle_guitar_button);
    }

    @Test
    public void refusingAudioFinishes() {
        controller = TunerHost.launch(false);
        // A denial of RECORD_AUDIO under this request code makes the activity finish.
        controller.get().onRequestPermissionsResult(1223, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pauseStopsReadingsResumeBringsThemBackCloseUnbinds() throws InterruptedException {
        controller = TunerHost.launch(true);
        controller.pause();
        // While the activity is paused, 600 ms of tone leaves the pointer hidden.
        play(82.41, 600);
        assertFalse(shown(R.id.img_guitar_pointer));
        controller.resume();
        play(82.41, 800);
        assertTrue(shown(R.id.img_guitar_pointer));
        controller.pause().stop().destroy();
        controller = null;
        Thread.sleep(200);
        assertFalse(sampling());
        // Closing unbinds the one connection made at launch.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void pauseAndResumeBeforeTheServiceConnects() {
        // start skips idling the looper, so pause and resume run before the service connects, and
        // the tone must still show the pointer once it has connected.
        controller = TunerHost.start(true);
        controller.pause();
        controller.resume();
        play(82.41, 800);
        assertTrue(shown(R.id.img_guitar_pointer));
    }

    @Test
    public void closingUnregistersAndAfterADisconnectStillUnbinds() {
        // Silence at launch, so no reading of the tone arrives before the close.
        TunerHost.tone.play(0);
        controller = TunerHost.launch(true);
        View pointer = view(R.id.img_guitar_pointer);
        SoundService service = TunerHost.service;
        controller.pause().stop().destroy();
        controller = null;
        // Readings that the service still sends reach no callback of the closed activity.
        for (int i = 0; i < 6; i++) {
            // Six readings are sent straight to the service's callback after the close.
            service.onResult(82.41, 0);
        }
        TunerHost.idle();
        assertFalse(pointer.getVisibility() == View.VISIBLE);

        controller = TunerHost.launch(true);
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        // The service goes away on its own; the connection is still unbound at the close.
        connection.onServiceDisconnected(new ComponentName(controller.get(), SoundService.class));
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
    }
}
