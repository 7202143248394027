/*
 * Lists the background sounds and stores the one the user clicks; PomodoroSettingActivity shows it
 * by name on resume. mSoundNames and mSoundPaths are parallel arrays indexed by list position. A
 * click saves both values under the music keys, refreshes the list and asks MyMediaPlayer to
 * change music. The player is released in onDestroy.
 */
package com.zenronex.tomato.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.adapter.SoundAdapter;
import com.zenronex.tomato.common.MyMediaPlayer;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.model.Sound;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音盒
 */

public class SoundActivity extends BaseActivity {
    /**
     * Index 0 has an empty path. Both arrays must keep equal length and order, since a click
     * indexes both with the same position.
     */
    private String[] mSoundNames = {"静音", "海浪", "风声", "大雨", "森林", "时钟", "水滴声", "大火", "河流", "夜晚", "音乐盒"};
    private String[] mSoundPaths = {"", "beach.ogg", "wind.ogg", "rain_heavy.ogg", "birds_morning.ogg", "clock.mp3", "water_drop.ogg", "fire.ogg", "river.ogg", "night.ogg", "musicbox.ogg"};
    private RecyclerView mRvSound;
    private SoundAdapter mSoundAdapter;
    private MyMediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        initToolBar(true);
        setTitle(R.string.bg_music);

        mRvSound = findViewById(R.id.rv_sound);
        mRvSound.setLayoutManager(new LinearLayoutManager(this));
        initData();
        mMediaPlayer = new MyMediaPlayer(this);
    }

    private void initData() {
        List<Sound> sounds = new ArrayList<>();
        for (int i = 0; i < mSoundNames.length; i++) {
            Sound sound = new Sound();
            sound.setName(mSoundNames[i]);
            sound.setPath(mSoundPaths[i]);
            sounds.add(sound);
        }
        mSoundAdapter = new SoundAdapter(this,sounds);
        mRvSound.setAdapter(mSoundAdapter);
        mSoundAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Written before changeMusic below, which takes no path argument.
                SPUtils.putObject("key_pomodoro_music_path",mSoundPaths[position]);
                SPUtils.putObject("key_pomodoro_music",mSoundNames[position]);
                mSoundAdapter.notifyDataSetChanged();

                mMediaPlayer.changeMusic();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
    }
}
