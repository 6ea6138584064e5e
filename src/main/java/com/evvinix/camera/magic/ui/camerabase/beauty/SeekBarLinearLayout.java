/*
 * A horizontal strip that pairs a seek bar with a radio group of beauty levels, and it must be
 * inflated from XML because both children are looked up in onFinishInflate. Picking a level reads
 * that level's stored float from SharedPreferences, moves the bar to match and reports the level
 * and value to the listener. Moving the bar stores the bar's position, as a fraction of its
 * maximum, under the key of the selected level and reports it the same way. The two listeners
 * share selectedLevel, which also indexes beautyKeys.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.evvinix.camera.magic.R;

public class SeekBarLinearLayout extends LinearLayout {
    /**
     * Indexed by selectedLevel; the radio group only ever selects 0, 1, 2, 4 or 8, so the other
     * keys are written only by the level-8 loop.
     */
    public static final String[] beautyKeys = new String[]{
            "beauty_smooth",
            "beauty_white",
            "beauty_small_face",
            "beauty_nose",
            "beauty_big_eye",
            "beauty_bright_eye",
            "beauty_detail_eye",
            "beauty_detail_nose",
            "beauty_all"
    };
    public SeekBar blurSeekBar;

    /**
     * Stays -1 until inflation finishes, and both listeners do nothing while it is negative.
     */
    public int selectedLevel = -1;
    public Context context;
    public ISeekBarChangeListener changeListener;

    public SeekBarLinearLayout(Context context) {
        super(context);
    }

    public SeekBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        blurSeekBar = findViewById(R.id.blur_amount);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

        RadioGroup radioGroup = findViewById(R.id.level_selector);
        radioGroup.setOnCheckedChangeListener(levelCheckListener);
        // The listener is attached before this check, so the check can run levelCheckListener and
        // load level 0's stored value into the bar; changeListener is still null at this point, so
        // nobody is notified of that first value.
        radioGroup.check(R.id.smooth_face);
        selectedLevel = 0;

    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The stored value is a fraction of the bar's range; for example, progress 30 with max
            // 100 gives 0.3.
            float value = progress * 1.0f / seekBar.getMax();
            if (selectedLevel >= 0) {

                SharedPreferences sp = context.getSharedPreferences("beauty_shared_preferences_file_name", Context.MODE_PRIVATE);
                // Level 8 moved by the user writes the same value under all nine keys, so every
                // single level later shows that value too.
                if (selectedLevel == 8 && fromUser) {
                    for (int i = 0; i <= 8; i++) {
                        sp.edit().putFloat(beautyKeys[i], value).apply();
                    }
                } else {
                    // This branch also covers level 8 when the change comes from setProgress
                    // rather than the user, and then only the level-8 key is written.
                    sp.edit().putFloat(beautyKeys[selectedLevel], value).apply();
                }

                if (changeListener != null) {
                    changeListener.onLevelChanged(selectedLevel, value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public RadioGroup.OnCheckedChangeListener levelCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked id is read from the group, and any id not listed below leaves
            // selectedLevel as it was.
            int id = group.getCheckedRadioButtonId();
            switch (id) {
                case R.id.smooth_face:
                    selectedLevel = 0;
                    break;
                case R.id.bright_white:
                    selectedLevel = 1;
                    break;
                case R.id.small_face:
                    selectedLevel = 2;
                    break;
                case R.id.big_eye:
                    selectedLevel = 4;
                    break;
                case R.id.beauty_all:
                    selectedLevel = 8;
                    break;

            }
            if (selectedLevel >= 0) {
                // A level that has never been stored reads as 0.6.
                float value = getContext().getSharedPreferences("beauty_shared_preferences_file_name", Context.MODE_PRIVATE).getFloat(beautyKeys[selectedLevel], 0.6F);

                // For example, with max 100 a value of 0.6 sets progress 60. The cast truncates,
                // so 0.557 becomes 55. A changed progress runs onProgressChanged with fromUser
                // false, which stores the truncated fraction back under this level's key and
                // notifies the listener a second time.
                blurSeekBar.setProgress((int) (blurSeekBar.getMax() * value));
                if (changeListener != null) {
                    changeListener.onLevelChanged(selectedLevel, value);
                }
            }
        }
    };

    public void setSeekBarChangeListener(ISeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface ISeekBarChangeListener {
        void onLevelChanged(int level, float value);
    }
}
