package com.vellatro.tuner.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.vellatro.tuner.R;

/**
 * Widget used for showing the frequency deviation in a dial representation
 */
public class DialWidget extends View {
    private int hubRadius;
    private int ringRadius;
    private int labelGap;
    private int startOffset;
    private int endMargin;
    private int tickInset;
    private int longTickLength;
    private int shortTickLength;
    private int gaugeMargin;
    private int labelOffset;
    private int sweepAngle;
    private float pointerAngle;

    private Paint tickPaint;
    private Paint textPaint;
    private Paint pointerPaint;

    private int measuredWidth;
    private int measuredHeight;

    private int radius;
    private int tickColor;
    private int highlightColor;
    private int textColor;
    private int pointerColor;

    // default values
    private static final int defaultTickColor = Color.parseColor("#b7b7b7");
    private static final int defaultHighlightColor = Color.parseColor("#77b408");
    private static final int defaultTextColor = Color.parseColor("#4a4a4a");


    public DialWidget(Context context) {
        this(context, null);
    }

    public DialWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sizes are converted from dp once, here. A density change needs a new instance.
        hubRadius = dipToPx(8);
        ringRadius = dipToPx(15);
        labelGap = dipToPx(20);
        startOffset = dipToPx(40);
        endMargin = dipToPx(20);
        tickInset = dipToPx(5);
        longTickLength = dipToPx(20);
        shortTickLength = dipToPx(10);
        gaugeMargin = dipToPx(30);
        labelOffset = dipToPx(5);
        // This angle is used until the first onMeasure replaces it with a value that fits the
        // height.
        sweepAngle = 40;

        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialWidget);

        tickColor = typedArray.getColor(R.styleable.DialWidget_tickColor, defaultTickColor);
        highlightColor = typedArray.getColor(R.styleable.DialWidget_highlightColor, defaultHighlightColor);
        textColor = typedArray.getColor(R.styleable.DialWidget_textColor, defaultTextColor);
        pointerColor = typedArray.getColor(R.styleable.DialWidget_pointerColor, Color.RED);
        // The default radius is 150dp. It only feeds the size this view asks for while unmeasured,
        // because onMeasure overwrites it.
        radius = (int)typedArray.getDimension(R.styleable.DialWidget_radius, dipToPx(150));
        typedArray.recycle();
    }

    private void initPaints() {
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(pointerColor);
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
            measuredWidth = getPaddingLeft() + radius + getPaddingRight();

            if (widthMode == MeasureSpec.AT_MOST) {
                // Widget can be up to a given size
                measuredWidth = Math.min(measuredWidth, widthSize);

                // Don't be too small
                if (measuredWidth < dipToPx(150) * 2) {
                    measuredWidth = dipToPx(150) * 2;
                }
            }
        }

        // Determine the height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Widget must be this size
            measuredHeight = heightSize;
        } else {
            // Widget can be any size
            measuredHeight = getPaddingTop() + radius + getPaddingBottom();

            if (heightMode == MeasureSpec.AT_MOST) {
                // Widget can be up to a given size
                measuredHeight = Math.min(measuredHeight, heightSize);

                // Don't be too small
                if (measuredHeight < dipToPx(150) * 2) {
                    measuredHeight = dipToPx(150) * 2;
                }
            }
        }

        // The radius below uses getMeasuredWidth/Height, so it has to come after
        // setMeasuredDimension.
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Reduce the radius a bit so that the widget isn't clipped; it comes from the shorter side
        if (measuredWidth < measuredHeight) {
            // Radius is derived from the width of the widget
            radius = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - startOffset - ringRadius - tickInset - longTickLength - labelOffset - gaugeMargin - endMargin;
        } else {
            // Radius is derived from the height of the widget
            radius = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - startOffset - ringRadius - tickInset - longTickLength - labelOffset - gaugeMargin - endMargin;
        }

        // Calculate the sweep angle based on the text size
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Uses whatever text size textPaint holds at measure time. drawTickLabel sets it to 12sp
        // only while drawing.
        int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);//calculate height of text

        // The arc must leave room above and below for two label heights plus labelGap on each
        // side.
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // Top and bottom padding is used for displaying values
        int arcHeight = availableHeight - 2 * (labelGap + (textHeight * 2));

        // Inverse of sin to find angle (this is mid point of the arc)
        double halfAngleRad = Math.asin((double) (arcHeight / 2) / radius);
        sweepAngle = (int) Math.toDegrees(halfAngleRad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        moveOriginToCenter(canvas);
        drawTicks(canvas);
        drawCenterHub(canvas);
        drawPointer(canvas);
    }

    /**
     * The arc centre sits startOffset to the right of the left padding and halfway down, so ticks
     * fan out to the right.
     */
    private void moveOriginToCenter(Canvas canvas) {
        // Translate to 0,0
        canvas.translate(getPaddingLeft() + startOffset, measuredHeight / 2);
    }

    private void drawTicks(Canvas canvas) {
        canvas.save();
        // Tick 0 sits at -sweepAngle, the upper end, labelled +50. Tick 50 sits at +sweepAngle,
        // labelled -50.
        canvas.rotate(-sweepAngle); // start from the upper end of the arc
        int segments = 50;
        // There are 51 ticks, so both ends get a tick. Every 5th tick is major and labelled: +50,
        // +40, down to -50.
        for (int tickIndex = 0; tickIndex < (segments + 1); tickIndex++) {

            // Highlight the -10 to +10 ticks
            if (tickIndex >= 20 && tickIndex <= 30) {
                tickPaint.setColor(highlightColor);
            } else {
                tickPaint.setColor(tickColor);
            }

            // Major ticks
            if (tickIndex % 5 == 0) {
                drawTickLabel(canvas, tickIndex);

                tickPaint.setStrokeWidth(4);
                canvas.drawLine(radius + tickInset, 0, radius + tickInset + longTickLength, 0, tickPaint);
            } else {
                tickPaint.setStrokeWidth(2);
                canvas.drawLine(radius + tickInset, 0, radius + tickInset + shortTickLength, 0, tickPaint);
            }

            // Rotate for next tick
            canvas.rotate(sweepAngle / (float) segments * 2);
        }
        canvas.restore();
    }

    private void drawTickLabel(Canvas canvas, int tickIndex) {
        canvas.save();

        // Translate to a suitable position, so the text doesn't move around as the dial rotates
        canvas.translate(radius + tickInset + longTickLength, 0);
        // The canvas here is rotated by -sweep + index*2*sweep/50. This rotation is the exact
        // negation of that, so the labels stay horizontal.
        canvas.rotate(sweepAngle - (tickIndex * ((sweepAngle) / (50 / 2f)))); // rotate in the opposite direction so that the text doesn't rotate with the canvas
        textPaint.setTextSize(spToPx(12));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top; // calculate height of text

        // The baseline is placed so the text's full height is centred on the tick line.
        int baseLineY = (int) ((textHeight / 2) - fontMetrics.bottom);

        // Get value to display
        int tickValue = 50 - tickIndex * 2;

        String value;
            // Positive values get a "+" and zero is padded with spaces, which roughly lines it up
            // with the signed labels.
            if(tickValue > 0)
                value = "+"+String.valueOf(tickValue);
            else
            if(tickValue==0)
                value="    "+String.valueOf(tickValue);
            else
                value=String.valueOf(tickValue);
        // Draw
        canvas.drawText(value, labelOffset, baseLineY, textPaint);

        canvas.restore();
    }

    private void drawCenterHub(Canvas canvas) {
        canvas.save();

        // Draw inner circle
        pointerPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0, 0, hubRadius, pointerPaint);

        // Draw outer ring
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(4);
        canvas.drawCircle(0, 0, ringRadius, pointerPaint);

        canvas.restore();
    }

    private void drawPointer(Canvas canvas) {
        canvas.save();
        // pointerAngle is zero until the first setIndicatorPianoOffset call, so the pointer starts
        // horizontal, at the middle tick (label 0).
        canvas.rotate(pointerAngle);
        pointerPaint.setStyle(Paint.Style.FILL);
        float pointerRadius = 4;
        Path arrowPath = new Path();
        // hubRadius/4 is integer division, so the pointer base is a few whole pixels wide.
        arrowPath.lineTo(0, -hubRadius / 4);//left
        arrowPath.lineTo(radius - 6, -pointerRadius);
        // The rounded tip is a 12px-wide half circle ending at radius. The straight sides meet it
        // 6px before that.
        arrowPath.addArc(new RectF(radius - 12, -pointerRadius, radius, pointerRadius), -90, 180);
        arrowPath.lineTo(radius - 6, pointerRadius);
        arrowPath.lineTo(0, hubRadius / 4);//right
        arrowPath.lineTo(0, 0);
        arrowPath.close();
        canvas.drawPath(arrowPath, pointerPaint);
        canvas.restore();
    }

    /**
     * Convert a value in dp to px
     * @param dip Value in dp
     * @return Equivalent value in px
     */
    protected int dipToPx(int dip) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Convert sp to px
     * @param sp Value in sp
     * @return Equivalent value in px
     */
    protected int spToPx(int sp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The argument is a fraction of the half sweep. 1 points at the last tick (label -50), -1 at
     * the first (label +50) and 0 at the middle. It uses the sweepAngle current at call time, so
     * values set before measuring are scaled by 40 degrees.
     */
    public void setIndicatorPianoOffset(float offset) {
        this.pointerAngle = sweepAngle * offset;
        invalidate();
    }
}
