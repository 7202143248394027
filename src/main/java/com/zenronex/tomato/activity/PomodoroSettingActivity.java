/*
 * Shows and edits the pomodoro settings stored in SPUtils: five switches, a background-sound row,
 * two completion-ring rows, and four numeric rows for work length, rest length, long-rest length
 * and long-rest frequency.
 * onCreate reads every value once, falling back to a default, and writes it to the views before
 * attaching the switch listeners, so each later toggle is written straight back under the key it
 * was read from. Each numeric row opens a CountBottomDialog that starts at the current field
 * value; every selection updates the field, the label and the stored value together. The sound
 * and ring labels are refreshed in onResume because they are chosen in SoundActivity and
 * RingActivity.
 */
package com.zenronex.tomato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.Pomodoro;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.view.CountBottomDialog;

public class PomodoroSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The five switches mirror five boolean keys; mScRing is tied to the ring key only,
     * and mScVibration to the vibrate key.
     */
    private SwitchCompat mScRing;
    private SwitchCompat mScVibration;
    private SwitchCompat mScNoRest;
    private SwitchCompat mScAutoRest;
    private SwitchCompat mScAutoWork;
    /**
     * Each RelativeLayout row is the click target, and the TextView next to it shows that row's
     * current value.
     */
    private RelativeLayout mRlSound;
    private TextView mTvSound;
    private RelativeLayout mRlWorkLength;
    private TextView mTvWorkLength;
    private RelativeLayout mRlRestLength;
    private TextView mTvRestLength;
    private RelativeLayout mRlLongRestLength;
    private TextView mTvLongRestLength;
    private RelativeLayout mRlLongRestFrequency;
    private TextView mTvLongRestFrequency;
    /**
     * These fields copy the stored numbers in onCreate and are passed as the starting value of
     * each dialog, so a dialog opens on what is saved.
     */
    private int mWorkLength;
    private int mRestLength;
    private int mLongRestLength;
    private int mLongRestFrequency;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pomodoro_setting);
        initToolBar(true);
        setTitle(R.string.pomodoro_setting);

        mScRing = findViewById(R.id.sc_ring_reminder);
        mScVibration = findViewById(R.id.sc_vibration_reminder);
        mScNoRest = findViewById(R.id.sc_no_rest);
        mScAutoRest = findViewById(R.id.sc_auto_rest);
        mScAutoWork = findViewById(R.id.sc_auto_work);
        mRlSound = findViewById(R.id.rl_sound);
        mTvSound = findViewById(R.id.tv_sound);
        mRlWorkLength = findViewById(R.id.rl_pomodoro_work_length);
        mTvWorkLength = findViewById(R.id.tv_work_length);
        mRlRestLength = findViewById(R.id.rl_rest_length);
        mTvRestLength = findViewById(R.id.tv_rest_length);
        mRlLongRestLength = findViewById(R.id.rl_long_rest_length);
        mTvLongRestLength = findViewById(R.id.tv_long_rest_length);
        mRlLongRestFrequency = findViewById(R.id.rl_long_rest_frequency);
        mTvLongRestFrequency = findViewById(R.id.tv_long_rest_frequency);

        // All seven rows share this activity's onClick, which picks the action by view id.
        mRlSound.setOnClickListener(this);
        mRlWorkLength.setOnClickListener(this);
        mRlRestLength.setOnClickListener(this);
        mRlLongRestLength.setOnClickListener(this);
        mRlLongRestFrequency.setOnClickListener(this);
        findViewById(R.id.rl_work_done_ring).setOnClickListener(this);
        findViewById(R.id.rl_rest_done_ring).setOnClickListener(this);

        // These defaults apply when a key has never been written: ring and vibration on, no-rest
        // and both auto switches off. The cast needs the stored value to have the same type as its
        // default.
        boolean ringOn = (boolean) SPUtils.getObject("key_pomodoro_done_ring_on", true);
        boolean vibrateOn = (boolean) SPUtils.getObject("key_pomodoro_done_vibrate_on", true);
        boolean noRestOn = (boolean) SPUtils.getObject("key_pomodoro_no_rest_on", false);
        boolean workAutoOn = (boolean) SPUtils.getObject("key_pomodoro_work_auto_on", false);
        boolean restAutoOn = (boolean) SPUtils.getObject("key_pomodoro_rest_auto_on", false);
       // The numeric defaults are 25, 5, 15 and 4. These keys must match the ones written in
       // onClick; the long-rest length uses the rest_break key.
       mWorkLength = (int) SPUtils.getObject("key_pomodoro_work_length", Pomodoro.DEFAULT_WORK_LENGTH);
        mRestLength = (int) SPUtils.getObject("key_pomodoro_rest_length", Pomodoro.DEFAULT_SHORT_BREAK);
        mLongRestLength = (int) SPUtils.getObject("key_pomodoro_rest_break_length", Pomodoro.DEFAULT_LONG_BREAK);
        mLongRestFrequency = (int) SPUtils.getObject("key_long_rest_frequency", Pomodoro.DEFAULT_LONG_BREAK_FREQUENCY);
        // Each label is a format string filled with the number, so a stored work length of 30
        // shows the work_length text with 30 inserted.
        mTvWorkLength.setText(getString(R.string.work_length, mWorkLength));
        mTvRestLength.setText(getString(R.string.rest_length, mRestLength));
        mTvLongRestLength.setText(getString(R.string.long_rest_length, mLongRestLength));
        mTvLongRestFrequency.setText(getString(R.string.long_rest_frequency, mLongRestFrequency));

        // The checked states are set before any listener exists, so loading them does not write
        // anything back to storage.
        mScRing.setChecked(ringOn);
        mScVibration.setChecked(vibrateOn);
        mScNoRest.setChecked(noRestOn);
        mScAutoWork.setChecked(workAutoOn);
        mScAutoRest.setChecked(restAutoOn);
        // Each switch saves its new state at once; the screen has no separate save step.
        mScRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.putObject("key_pomodoro_done_ring_on", isChecked);
            }
        });
        mScVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.putObject("key_pomodoro_done_vibrate_on", isChecked);
            }
        });
        mScNoRest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.putObject("key_pomodoro_no_rest_on", isChecked);
            }
        });
        mScAutoWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.putObject("key_pomodoro_work_auto_on", isChecked);
            }
        });
        mScAutoRest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.putObject("key_pomodoro_rest_auto_on", isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read here rather than in onCreate so that returning from SoundActivity shows the
        // newly chosen name. The fallback is the same string as the second name in SoundActivity's
        // list.
        String music = (String) SPUtils.getObject("key_pomodoro_music", "海浪");
        mTvSound.setText(music);
        // "叮声1" is RingActivity's name for the default ring, complete_ring.mp3.
        ((TextView) findViewById(R.id.tv_work_done_ring)).setText((String) SPUtils.getObject("key_pomodoro_work_done_ring", "叮声1"));
        ((TextView) findViewById(R.id.tv_rest_done_ring)).setText((String) SPUtils.getObject("key_pomodoro_rest_done_ring", "叮声1"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sound:
                // SoundActivity saves its choice to SPUtils and returns nothing to this screen;
                // onResume picks the choice up.
                Intent intent = new Intent(this, SoundActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_pomodoro_work_length:
                // The dialog starts at mWorkLength. The two rest-length rows pass the same last
                // two arguments, while the frequency row passes 10 in place of 120.
                CountBottomDialog workLengthDialog = new CountBottomDialog(this,mWorkLength,getString(R.string.work_length_str),120,1);
                workLengthDialog.setOnSelectListener(new CountBottomDialog.OnSelectListener() {
                    @Override
                    public void onselect(int selectNumber) {
                        // The value is saved inside onselect, not on confirm, so it has already
                        // changed however the dialog is closed; the confirm button only dismisses
                        // it.
                        mWorkLength = selectNumber;
                        mTvWorkLength.setText(getString(R.string.work_length,mWorkLength));
                        SPUtils.putObject("key_pomodoro_work_length",mWorkLength);
                    }
                });
                workLengthDialog.setOnSureClickListener(new CountBottomDialog.OnsureClickListener() {
                    @Override
                    public void onSureClick() {
                        workLengthDialog.dismiss();
                    }
                });
                workLengthDialog.show();
                break;
            // Same flow as the work row, reading and writing mRestLength under the rest-length
            // key.
            case R.id.rl_rest_length:
                CountBottomDialog restLengthDialog = new CountBottomDialog(this,mRestLength,getString(R.string.rest_length_str),120,1);
                restLengthDialog.setOnSelectListener(new CountBottomDialog.OnSelectListener() {
                    @Override
                    public void onselect(int selectNumber) {
                        mRestLength = selectNumber;
                        mTvRestLength.setText(getString(R.string.rest_length,mRestLength));
                        SPUtils.putObject("key_pomodoro_rest_length",mRestLength);
                    }
                });
                restLengthDialog.setOnSureClickListener(new CountBottomDialog.OnsureClickListener() {
                    @Override
                    public void onSureClick() {
                        restLengthDialog.dismiss();
                    }
                });
                restLengthDialog.show();
                break;
            case R.id.rl_long_rest_length:
                // Saved under the rest_break key, which onCreate reads back into mLongRestLength.
                CountBottomDialog longRestLengthDialog = new CountBottomDialog(this,mLongRestLength,getString(R.string.long_rest_length_str),120,1);
                longRestLengthDialog.setOnSelectListener(new CountBottomDialog.OnSelectListener() {
                    @Override
                    public void onselect(int selectNumber) {
                        mLongRestLength = selectNumber;
                        mTvLongRestLength.setText(getString(R.string.long_rest_length,mLongRestLength));
                        SPUtils.putObject("key_pomodoro_rest_break_length",mLongRestLength);
                    }
                });
                longRestLengthDialog.setOnSureClickListener(new CountBottomDialog.OnsureClickListener() {
                    @Override
                    public void onSureClick() {
                        longRestLengthDialog.dismiss();
                    }
                });
                longRestLengthDialog.show();
                break;
            case R.id.rl_long_rest_frequency:
                // Same pattern as the length rows, with 10 in place of 120 as the third argument.
                CountBottomDialog longRestFrequencyDialog = new CountBottomDialog(this,mLongRestFrequency,getString(R.string.long_rest_frequency_str),10,1);
                longRestFrequencyDialog.setOnSelectListener(new CountBottomDialog.OnSelectListener() {
                    @Override
                    public void onselect(int selectNumber) {
                        mLongRestFrequency = selectNumber;
                        mTvLongRestFrequency.setText(getString(R.string.long_rest_frequency,mLongRestFrequency));
                        SPUtils.putObject("key_long_rest_frequency",mLongRestFrequency);
                    }
                });
                longRestFrequencyDialog.setOnSureClickListener(new CountBottomDialog.OnsureClickListener() {
                    @Override
                    public void onSureClick() {
                        longRestFrequencyDialog.dismiss();
                    }
                });
                longRestFrequencyDialog.show();
                break;
            case R.id.rl_work_done_ring:
            case R.id.rl_rest_done_ring:
                Intent ringIntent = new Intent(this, RingActivity.class);
                ringIntent.putExtra("ringType", v.getId() == R.id.rl_work_done_ring
                        ? RingActivity.WORK_DONE_RING : RingActivity.REST_DONE_RING);
                startActivity(ringIntent);
                break;
            default:
        }
    }
}
