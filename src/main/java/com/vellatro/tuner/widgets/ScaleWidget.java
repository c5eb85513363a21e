/*
 * Draws a vertical tuning scale: a gradient bar on the left, ticks along its right edge labelled
 * +30 down to -30, and a horizontal pointer line to its right. The constructor sets dimensions,
 * colors and paints. onMeasure derives the tick track length and the pointer length from the
 * measured size, and onDraw paints the bar, then the scale, then the pointer. updatePointer turns
 * a value from -1 to 1 into a vertical shift from the centre, picks the pointer color, and
 * invalidates to redraw. The shift is scaled by trackLength, so it only places the pointer
 * correctly after a measure pass.
 */
package com.vellatro.tuner.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.vellatro.tuner.R;
import com.vellatro.tuner.util.PixelUtil;

/**
 * Widget used for showing the frequency deviation as a number line
 */
public class ScaleWidget extends View {
    private Paint scalePaint;
    private Paint labelPaint;
    private Paint pointerPaint;
    private Paint backgroundPaint;

    private int barWidth;
    /**
     * Vertical span covered by the ticks, set in onMeasure as the height minus the top and bottom
     * margins; it scales both the tick spacing and the pointer offset.
     */
    private int trackLength;
    private int gap;
    private int majorTickLength;
    private int minorTickLength;
    private int labelGap;
    private int labelColor;
    private int scaleColor;
    private int pointerColor;
    private int correctPointerColor;
    private int pointerLength;

    private int topMargin;
    private int bottomMargin;
    /**
     * Pointer colors selected by updatePointer's colorIndex: 0 is the correct color, 1 the
     * updating color, 2 the default pointer color.
     */
    private int[] pointerColors;

    private int measuredWidth;
    private int measuredHeight;

    /**
     * Vertical shift of the pointer from the widget's centre in px; negative values move it up.
     */
    private float pointerOffset;

    public ScaleWidget(Context context) {
        this(context, null);
    }

    public ScaleWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initDimensions must run before initPaints, which reads the colors and barWidth set here
        // to build the paints and the gradient.
        initDimensions();
        readAttributes(context, attrs);
        initPaints();
    }

    private void initDimensions() {
        gap = (int) PixelUtil.getInstance().dpToPx(4);
        barWidth = (int) PixelUtil.getInstance().dpToPx(44);
        pointerLength = (int) PixelUtil.getInstance().dpToPx(92);

        topMargin = (int) PixelUtil.getInstance().dpToPx(10);
        bottomMargin = (int) PixelUtil.getInstance().dpToPx(10);
        minorTickLength = (int) PixelUtil.getInstance().dpToPx(8);
        majorTickLength = (int) PixelUtil.getInstance().dpToPx(12);
        labelGap = (int) PixelUtil.getInstance().dpToPx(10);

        scaleColor = getResources().getColor(R.color.colorScale);
        labelColor = getResources().getColor(R.color.colorTextScale);
        pointerColor = getResources().getColor(R.color.colorScalePointer);
        pointerColors = new int[]{getResources().getColor(R.color.colorScaleCorrectPointer), getResources().getColor(R.color.colorScaleUpdatingPointer), getResources().getColor(R.color.colorScalePointer)};
        correctPointerColor = getResources().getColor(R.color.colorScaleCorrectPointer);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
    }

    private void initPaints() {
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setColor(scaleColor);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(PixelUtil.getInstance().spToPx(10));

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setStyle(Paint.Style.FILL);
        // The pointer is drawn with drawLine, so this stroke width sets its thickness.
        pointerPaint.setStrokeWidth(10);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        int bgGradientA=getResources().getColor(R.color.colorScaleBgGradientA);
        int bgGradientB=getResources().getColor(R.color.colorScaleBgGradientB);
        // The gradient runs left to right across the bar's width; CLAMP keeps the edge colors
        // beyond that width.
        LinearGradient linearGradient = new LinearGradient(0, 0, barWidth, 0, bgGradientA, bgGradientB, Shader.TileMode.CLAMP);
        backgroundPaint.setShader(linearGradient);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Determine the width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Widget must be this size
            measuredWidth = widthSize;
        } else {
            // Widget can be any size
            measuredWidth = getPaddingLeft() + barWidth + gap + pointerLength + getPaddingRight();

            if (widthMode == MeasureSpec.AT_MOST) {
                // Widget can be up to a given size
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }

        // Determine the height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Widget must be this size
            measuredHeight = heightSize;
        } else {
            // Widget can be any size
            measuredHeight = getPaddingTop()+ barWidth + gap + pointerLength + getPaddingBottom();

            if (heightMode == MeasureSpec.AT_MOST) {
                // Widget can be up to a given size
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }

        // For example, a 300px-tall widget with 10dp margins at density 1 gives trackLength 280,
        // so the ticks are 280/30 ≈ 9.33px apart.
        trackLength = measuredHeight - topMargin - bottomMargin;

        // pointerLength is overwritten on every measure, from the size just worked out. The
        // unmeasured size above uses the 92dp initial value only until the first measure.
        if (measuredWidth > measuredHeight) {
            pointerLength = measuredWidth - getPaddingLeft() - getPaddingRight() - barWidth - gap;
        } else {
            pointerLength = measuredHeight - getPaddingTop() - getPaddingBottom() - barWidth - gap;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawScale(canvas);
        drawPointer(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(0, 0, barWidth, measuredHeight, backgroundPaint);
    }

    private void drawScale(Canvas canvas) {
        canvas.save();
        // The origin moves to the bar's right edge at the top margin, so the ticks are drawn
        // leftward into the bar.
        canvas.translate(barWidth, topMargin);
        int gaugeSegments = 30;

        for (int tickIndex = 0; tickIndex < (gaugeSegments + 1); tickIndex++) {
            // gaugeSegments / 6 is 5, so indices 0, 5, ... 30 give seven major, labelled ticks.
            if (tickIndex % (gaugeSegments / 6) == 0) {
                drawLabel(canvas, tickIndex);

                // Draw the tick
                scalePaint.setStrokeWidth(4);
                canvas.drawLine(0, 0, -majorTickLength, 0, scalePaint);
            } else {
                // Draw the tick
                scalePaint.setStrokeWidth(2);
                canvas.drawLine(0, 0, -minorTickLength, 0, scalePaint);
            }

            // Move to position for next tick
            canvas.translate(0, trackLength / (float) gaugeSegments);
        }
        canvas.restore();
    }

    private void drawLabel(Canvas canvas, int tickIndex) {
        canvas.save();
        // The label anchor sits labelGap to the left of the major tick's end; the text is then
        // drawn a further 30px left of it.
        canvas.translate(-majorTickLength - labelGap, 0);

        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top; // calculate height of text

        // This baseline centres the text vertically on the tick's y: it sits half the text height
        // minus the descent below the tick.
        int baseLineY = (int) ((textHeight / 2) - fontMetrics.bottom);

        // Get value to display
        int tickValue = 30 - tickIndex * 2;

        // tickIndex 0 gives +30, 15 gives 0 and 30 gives -30, so the labels run from +30 at the
        // top to -30 at the bottom in steps of 10. Positive values get a plus sign, and zero is
        // padded with four spaces.
        String value;
        if(tickValue > 0)
            value = "+"+String.valueOf(tickValue);
        else
        if(tickValue==0)
            value="    "+String.valueOf(tickValue);
        else
            value=String.valueOf(tickValue);

        // Draw
        canvas.drawText(value, -30, baseLineY, labelPaint);

        canvas.restore();
    }

    private void drawPointer(Canvas canvas) {
        canvas.save();
        // The pointer starts gap px past the bar at half height. Because the top and bottom
        // margins are equal, this is the scale's midpoint, tick 15, labelled 0.
        canvas.translate(barWidth + gap, measuredHeight * 0.5f);
        canvas.translate(0, pointerOffset);
        canvas.drawLine(0, 0, pointerLength, 0, pointerPaint);
        canvas.restore();
    }

    /**
     * Updates the offset and color of the pointer
     * @param value new offset value with range -1 to 1
     * @param colorIndex colorIndex to set the pointer
     */
    public void updatePointer(double value, int colorIndex) {
        // Values outside -1..1 leave the pointer where it was, but the color below is still
        // applied.
        if (Math.abs(value) <= 1) {
            // A value of 1 gives -trackLength/2, which puts the pointer on the top tick (+30), and
            // -1 puts it on the bottom tick (-30). The offset is fixed here, so a later measure
            // does not rescale it. Before the first measure, trackLength is 0, so the offset stays
            // 0.
            pointerOffset = -(float) value * trackLength * 0.5f;
        }
        // colorIndex must be 0 to 2 to index pointerColors.
        pointerPaint.setColor(pointerColors[colorIndex]);
        invalidate();
    }
}
