package com.belrelin.rxdrone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings of the control screens, kept in the "data" preferences that they read: the stick mode
 * (operateMode), right-hand sticks (right), altitude hold (hold_mode, read by the HD screen, so
 * offered for video_type 1), keeping the trims (saveparam) and the screen orientation
 * (orentation_mode). Each choice is stored at once.
 */
public class SettingActivity extends AppCompatActivity {
    private SharedPreferences data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        data = getSharedPreferences("data", MODE_PRIVATE);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stored as the index into the button list: classic 0 through hidden 3. The default 4 is
        // outside that range, so no button is checked until the user picks one.
        bindChoice(R.id.set_operate, "operateMode", 4, new int[]{R.id.operate_classic, R.id.operate_motion, R.id.operate_touch, R.id.operate_hidden});
        // Index 0 sensor, 1 portrait, 2 landscape. The default 2 must match the one read in
        // onPause.
        bindChoice(R.id.set_orientation, "orentation_mode", 2, new int[]{R.id.orientation_sensor, R.id.orientation_portrait, R.id.orientation_landscape});
        bindCheck(R.id.set_right, "right", false);
        bindCheck(R.id.set_hold, "hold_mode", true);
        bindCheck(R.id.set_save, "saveparam", false);
        // Only the screen of video_type 1 reads hold_mode, so the box is hidden for every other
        // type. Its stored value is kept.
        if (getIntent().getIntExtra("video_type", 0) != 1) {
            findViewById(R.id.set_hold).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screens take the orientation from the application, which reads it only at start.
        MainApplication.getApplication().portraitCodec = data.getInt("orentation_mode", 2);
    }

    /**
     * The stored value selects a button only if it is a valid index. Any other value leaves the
     * group unchecked.
     */
    private void bindChoice(int groupId, final String key, int defValue, final int[] buttons) {
        RadioGroup group = findViewById(groupId);
        int value = data.getInt(key, defValue);
        if (value >= 0 && value < buttons.length) {
            group.check(buttons[value]);
        }
        // Set after the initial check, so opening the screen never rewrites a stored value.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Saves the index of the checked button. A checkedId not in the list, such as -1
                // when the group is cleared, saves nothing.
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i] == checkedId) {
                        data.edit().putInt(key, i).apply();
                    }
                }
            }
        });
    }

    private void bindCheck(int id, final String key, boolean defValue) {
        CheckBox box = findViewById(id);
        // Set before the listener, so reading the stored value does not write it back.
        box.setChecked(data.getBoolean(key, defValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                data.edit().putBoolean(key, checked).apply();
            }
        });
    }
}
