/*
 * Launches the activity through TunerHost with audio granted and plays the tone system property's
 * frequency for 3 s of real time. It then prints the selected menu tab, the guitar string labels
 * from string 6 to string 1, the selected string and whether the in-tune pointer shows, and closes
 * the activity.
 */
package com.vellatro.tuner;

import android.view.View;
import android.widget.TextView;

import com.vellatro.tuner.activity.TunerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=TunerLauncher -Dtone=110`
 * plays a sine of that many hertz (82.41 unless told) into the microphone for about three seconds,
 * then prints what the guitar screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerLauncher {

    /**
     * Only the entries that are selected are printed, in this order.
     */
    private static final int[] MENU = {R.id.textView_main_menu_guitar, R.id.textView_main_menu_ukulele,
            R.id.textView_main_menu_piano};
    private static final int[] STRINGS = {R.id.text_string_guitar_6, R.id.text_string_guitar_5,
            R.id.text_string_guitar_4, R.id.text_string_guitar_3, R.id.text_string_guitar_2, R.id.text_string_guitar_1};

    @Test
    public void start() {
        // A tone value that is not a number throws NumberFormatException before anything is
        // launched.
        double hz = Double.parseDouble(System.getProperty("tone", "82.41"));
        ActivityController<TunerActivity> controller = TunerHost.launch(true);
        TunerActivity activity = controller.get();
        TunerHost.play(hz, 3000);
        StringBuilder screen = new StringBuilder("Tone: " + hz + " Hz\nScreen:");
        for (int id : MENU) {
            if (activity.findViewById(id).isSelected()) {
                screen.append(' ').append(((TextView) activity.findViewById(id)).getText());
            }
        }
        screen.append("\nStrings:");
        // Stays "none" when no string is selected; if several are selected, the last one in
        // STRINGS wins.
        String selected = "none";
        for (int id : STRINGS) {
            TextView string = (TextView) activity.findViewById(id);
            screen.append(' ').append(string.getText());
            if (string.isSelected()) {
                selected = string.getText().toString();
            }
        }
        // In tune is read from the pointer's visibility, the same signal the activity tests use.
        boolean inTune = activity.findViewById(R.id.img_guitar_pointer).getVisibility() == View.VISIBLE;
        screen.append("\nSelected string: ").append(selected).append("\nIn tune: ").append(inTune ? "yes" : "no");
        System.out.println(screen);
        // Closes the activity through the full lifecycle, as the activity tests do.
        controller.pause().stop().destroy();
    }
}
