/*
 * Tests GuitarPresenter against a fake view that records its calls as tokens in calls, such as
 * "scale0", "show" or "select5". The auto field sets what isAutoMode reports, which switches the
 * presenter into picking strings itself. The first test checks which string auto mode selects. The
 * second checks the scale state, when the indicator is shown or hidden, and what resetState does.
 */
package com.vellatro.tuner.string.guitar;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.vellatro.tuner.string.StringContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuitarPresenterTest {

    private final List<String> calls = new ArrayList<>();
    private boolean auto;

    private final StringContract.StringView view = new StringContract.StringView() {
        public void updateScale(double offset, int state) { calls.add("scale" + state); }
        public void showIndicator() { calls.add("show"); }
        public void hideIndicator() { calls.add("hide"); }
        public void hideAllIndicators() { }
        public void updateStringNames() { }
        public void scheduleAutoSwitch() { }
        public boolean isAutoMode() { return auto; }
        public void selectStringView(int index) { calls.add("select" + index); }
    };

    /**
     * The handler runs on Robolectric's main looper.
     */
    private final GuitarPresenter presenter = new GuitarPresenter(view, new Handler(Looper.getMainLooper()));

    @Test
    public void autoModePicksTheNamedOrNearestString() {
        auto = true;
        presenter.onPitchDetected(147, "D3");
        // G2 is not a string name here, so 100 Hz falls to the nearest string, index 1.
        presenter.onPitchDetected(100, "G2");
        presenter.onPitchDetected(330, "E4");
        // Only selection tokens are kept, dropping the scale and indicator calls.
        calls.removeIf(call -> !call.startsWith("select"));
        assertEquals("[select2, select1, select5]", calls.toString());
    }

    @Test
    public void inTuneWithinToleranceAndShownOnTheThirdReading() {
        presenter.onPitchDetected(83.5, "E2");
        presenter.onPitchDetected(83.4, "E2");
        presenter.onPitchDetected(81.4, "E2");
        presenter.onPitchDetected(82.4, "E2");
        // Here 83.5 is outside the tolerance (state 1), while 83.4, 81.4 and 82.4 are inside
        // (state 0). "show" comes only on the third in-tune reading in a row.
        assertEquals("scale1 hide scale0 scale0 scale0 show", String.join(" ", calls));
        presenter.resetState();
        presenter.onPitchDetected(110, "A2");
        // subList(6) skips the six tokens from before the reset.
        assertEquals("scale2 hide scale1 hide", String.join(" ", calls.subList(6, calls.size())));
    }
}
