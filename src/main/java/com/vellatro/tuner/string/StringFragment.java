/*
 * Base for guitar-string tuner screens: it shows one TextView per string, each with an indicator
 * image, tracks which string is selected and handles the auto-detection toggle. The presenter
 * drives it through the StringView methods, while selections made here flow back through
 * onStringIndexSelected and resetPresenter. A Handler carries two delayed messages:
 * autoSwitchMessage moves to the next string, and 101 asks the presenter to reset. Subclasses must
 * fill the views, the map, the presenter and a non-null selectedView before any selection, because
 * selectView dereferences the old selection.
 */
package com.vellatro.tuner.string;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vellatro.tuner.BaseFragment;
import com.vellatro.tuner.widgets.ScaleWidget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public abstract class StringFragment extends BaseFragment implements StringContract.StringView {

    protected StringContract.StringPresenter presenter;

    /**
     * Each selectable TextView must be a key here, since lookups are wrapped in requireNonNull and
     * throw for a missing one.
     */
    protected final LinkedHashMap<TextView, ImageView> stringIndicators = new LinkedHashMap<>();
    /**
     * List order gives the string index used by the presenter, by auto switching and by
     * indicators[].
     */
    protected ArrayList<TextView> stringViews = new ArrayList<>();

    protected View selectedView = null;
    protected Boolean autoMode = false;

    protected ImageView indicator;
    protected ImageView[] indicators;
    protected ScaleWidget scaleWidget;
    protected ToggleButton autoToggle;

    protected abstract ArrayList<String> getStringNames();

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case autoSwitchMessage: {
                    handler.removeMessages(autoSwitchMessage);
                    // Advances one string and stops at the last: with six strings, index 2 goes to
                    // 3, while index 5 stays and nothing is reselected.
                    int targetIndex = stringViews.indexOf(selectedView);

                    targetIndex = (targetIndex + 1) >= stringViews.size() ? targetIndex : targetIndex + 1;
                    if (targetIndex != stringViews.indexOf(selectedView))
                        selectView(stringViews.get(targetIndex));
                    break;
                }
                // 重置状态消息
                case 101:
                    presenter.resetState();
                    break;
                default:
                    break;
            }
        }
    }

    protected Handler handler = new MyHandler();
    /**
     * A final int initialized with a constant, so it can serve as a case label in MyHandler.
     */
    protected final int autoSwitchMessage = 100;

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap leaves auto mode before selecting, so the tapped string ends up selected.
            if (autoMode)
                uncheckAutoToggle();
            selectView(view);
        }
    };

    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            autoMode = isChecked;
            hideAllIndicators();
            hideIndicator();
            // Turning auto on clears the highlight but keeps selectedView, so a later selectView
            // of that same string takes the reselect branch. Turning it off falls back to the
            // first string.
            if (isChecked) {
                selectedView.setSelected(false);
                Objects.requireNonNull(stringIndicators.get(selectedView)).setVisibility(View.INVISIBLE);
            } else {
                selectView(stringViews.get(0));
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending auto switch, so none fires while paused. A pending reset still comes, or
        // the presenter would go on counting stable readings and never move the scale again.
        handler.removeMessages(autoSwitchMessage);
    }

    /**
     * 选中指定view，显示指示器，重置刻度盘显示
     *
     * @param view targetView
     */
    protected void selectView(View view) {
        // A different view swaps the highlight and indicator and tells the presenter the new
        // index. The same view, deselected earlier by auto mode, is only re-highlighted. In both
        // cases the presenter resets.
        if (!view.equals(selectedView)) {
            view.setSelected(true);
            Objects.requireNonNull(stringIndicators.get(view)).setVisibility(View.VISIBLE);
            selectedView.setSelected(false);
            Objects.requireNonNull(stringIndicators.get(selectedView)).setVisibility(View.INVISIBLE);
            selectedView = view;
            onStringIndexSelected(stringViews.indexOf(selectedView));
            resetPresenter();
        } else if (!selectedView.isSelected()) {
            selectedView.setSelected(true);
            Objects.requireNonNull(stringIndicators.get(selectedView)).setVisibility(View.VISIBLE);
            resetPresenter();
        }
        // Every selection cancels a pending auto switch, even when the selection is unchanged.
        handler.removeMessages(autoSwitchMessage);
    }

    protected void showSelectedIndicator() {
        int index = stringViews.indexOf(selectedView);
        // indicators must be indexed like stringViews.
        indicators[index].setVisibility(View.VISIBLE);
    }


    @Override
    public void updateScale(double distance, int state) {
        scaleWidget.updatePointer(distance, state);
    }

    @Override
    public void showIndicator() {
        showSelectedIndicator();
        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideIndicator() {
        indicator.setVisibility(View.INVISIBLE);

    }

    @Override
    public void updateStringNames() {
        ArrayList<String> names = getStringNames();

        // Assumes stringViews holds at least as many views as there are names.
        for (int i = 0, numStrings = names.size(); i < numStrings; i++) {
            String note = names.get(i);
            stringViews.get(i).setText(note);
        }
        hideAllIndicators();
    }

    @Override
    public void scheduleAutoSwitch() {
        // When this fires, MyHandler drops any duplicate still queued.
        handler.sendEmptyMessageDelayed(autoSwitchMessage, 1000);
    }

    @Override
    public boolean isAutoMode() {
        return autoMode;
    }

    @Override
    public void selectStringView(int index) {
        TextView textView = stringViews.get(index);
        assert textView != null;
        selectView(textView);
    }

    protected void onStringIndexSelected(int index) {
        presenter.selectString(index);
    }

    protected void uncheckAutoToggle() {
        autoToggle.setChecked(false);
    }

    protected void resetPresenter() {
        presenter.resetState();
    }

    @Override
    public void hideAllIndicators() {
        for (ImageView imageView : indicators
        ) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
