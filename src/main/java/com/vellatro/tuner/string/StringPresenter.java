/*
 * Turns pitch detections into tuner-scale updates for one target string. In auto mode each reading
 * uses its note if that is a string name, otherwise the nearest string; in manual mode it uses
 * tune's current note. It then measures the deviation and counts in-tolerance readings, and three
 * in a row show the indicator. After that, readings only raise stableCount, so the scale freezes
 * until resetState runs, which StringFragment's handler does on message 101, posted 1500 ms after
 * the last counted reading.
 */
package com.vellatro.tuner.string;

import android.os.Handler;

import com.vellatro.tuner.analyzer.NoteUtil;
import com.vellatro.tuner.util.Tune;
import com.vellatro.tuner.util.TuneUtil;

import java.util.ArrayList;

public abstract class StringPresenter implements StringContract.StringPresenter, StringInterface {

    protected StringContract.StringView view = null;
    protected final ArrayList<String> stringNames = new ArrayList<>();
    protected Tune tune;
    protected Handler handler;

    private int stableCount = 0;
    private int matchCount = 0;
    private String lastNote = null;

    @Override
    public void onPitchDetected(double freq, String note) {
        if (view.isAutoMode()) {
            int index;
            if (stringNames.contains(note))
                index = stringNames.indexOf(note);
            else {
                index = nearestStringIndex(freq);
                note = stringNames.get(index);
            }
            tune.setIndex(index);
            // Choosing a different string makes the view call back selectString and resetState,
            // which zeroes stableCount before this reading is counted.
            view.selectStringView(index);
        } else
            note = tune.getCurrentNote();
        if (lastNote == null) lastNote = note;

        double offset = clampedDeviation(freq, TuneUtil.getInstance().getFrequency(note));
        if (stableCount < 3) {
            // 101: 重置状态消息
            handler.removeMessages(101);
            // clampedDeviation returns 0 within about ±1 Hz: 110.9 Hz on a 110 Hz string gives
            // 0.03, which counts as 0.
            if (offset == 0.00) {
                view.updateScale(offset, 0);
                stableCount++;
            } else {
                view.updateScale(offset, 1);
                view.hideIndicator();
                stableCount = 0;
            }

            if (stableCount == 3) {
                view.showIndicator();
                // Automatically switch to the next string after several stable detection
                if (!view.isAutoMode() && note.equals(lastNote)) matchCount++;
                else matchCount = 0;
                // matchCount survives resetState, so in manual mode two stable runs on the same
                // note, with a reset between them, schedule the switch.
                if (matchCount == 2) {
                    view.scheduleAutoSwitch();
                    matchCount = 0;
                }
            }
            lastNote = note;
            handler.sendEmptyMessageDelayed(101, 1500);
        } else
            stableCount += 1;
    }

    /**
     * 求频率最接近的弦下标
     */
    private int nearestStringIndex(double freq) {
        ArrayList<Double> diffList = new ArrayList<>();
        for (String note : stringNames) {
            diffList.add(Math.abs(freq - TuneUtil.getInstance().getFrequency(note)));
        }
        int targetIndex = 0;
        for (int i = 1; i < stringNames.size(); i++) {
            // Because of >=, a tie goes to the later string. An empty list still returns 0.
            if (diffList.get(targetIndex) >= diffList.get(i)) targetIndex = i;
        }
        return targetIndex;
    }

    /**
     * 求频率离指定音符的偏移量
     */
    private double clampedDeviation(double freq, double base) {
        double deviation = NoteUtil.normalizedDeviation(freq, base);
        // Beyond about ±30 Hz the needle pins at ±1.
        if (deviation < -1) deviation = -1;
        else if (deviation > 1) deviation = 1;
        else if (deviation <= 0.03 && deviation >= -0.03) deviation = 0;
        return deviation;
    }

    @Override
    public void selectString(int position) {
        tune.setIndex(position);
    }

    @Override
    public void resetState() {
        handler.removeMessages(101);
        view.updateScale(0, 2);
        view.hideIndicator();
        stableCount = 0;
    }

    @Override
    public void clearIndicators() {
        view.hideAllIndicators();
    }
}
