package com.vellatro.tuner.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Where each line that the widget draws ends, on its first measure at width x height px. */
    private static List<Float> lineEnds(View widget, int width, int height) {
        // EXACTLY specs make the widget take the full width and height.
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
        List<Float> ends = new ArrayList<>();
        // A Canvas with no bitmap; only the end x of each drawLine is kept.
        widget.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                ends.add(stopX);
            }
        });
        return ends;
    }

    private static int dp(int dp) {
        // Truncates; at Robolectric's default density of 1, dp(44) is 44.
        return (int) (dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    @Test
    public void scalePointerReachesFromTheBarToTheRightEdge() {
        List<Float> ends = lineEnds(new ScaleWidget(RuntimeEnvironment.getApplication()), 300, 200);
        // The pointer is the last line, drawn from the bar's edge and the gap beside it.
        assertEquals(300 - dp(44) - dp(4), ends.get(ends.size() - 1), 0);
    }

    @Test
    public void dialTicksStayInsideATallView() {
        List<Float> ends = lineEnds(new DialWidget(RuntimeEnvironment.getApplication()), 320, 400);
        // The arc's centre is 40dp from the left edge.
        assertTrue(dp(40) + Collections.max(ends) <= 320);
    }
}
