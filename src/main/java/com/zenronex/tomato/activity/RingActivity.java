/*
 * Lists the completion sounds and lets the user pick one for either the end of work or the end of
 * rest, as chosen by the ringType extra. The names and paths arrays are parallel, so index i gives
 * a display name and an asset path. A click saves both to SPUtils and plays that path through
 * MyRingPlayer as a preview. The player is created in onCreate and released in onDestroy.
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
import com.zenronex.tomato.adapter.RingAdapter;
import com.zenronex.tomato.common.MyRingPlayer;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.model.Ring;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择铃声
 */

public class RingActivity extends BaseActivity {
    /**
     * Must keep the same length and order as mRingPaths; the first entry has an empty path.
     */
    private String[] mRingNames = {"无", "叮声1", "叮声2"};
    private String[] mRingPaths = {"", "complete_ring.mp3", "Bell2.mp3"};
    private RecyclerView mRvRing;
    private RingAdapter mRingAdapter;
    private MyRingPlayer mMyRingPlayer;
    private int mRingType;
    public static final int WORK_DONE_RING = 0;
    public static final int REST_DONE_RING = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        initToolBar(true);
        setTitle(R.string.white_noise);
        // A missing extra counts as the work-done ring, and any other value is treated as the
        // rest-done ring. Both the title set below and the keys saved on click follow this choice.
        mRingType = getIntent().getIntExtra("ringType", WORK_DONE_RING);
        if (mRingType == WORK_DONE_RING) {
            setTitle(R.string.work_done_ring);
        } else {
            setTitle(R.string.rest_done_ring);
        }

        mRvRing = findViewById(R.id.rv_sound);
        mRvRing.setLayoutManager(new LinearLayoutManager(this));
        initData();
        mMyRingPlayer = new MyRingPlayer(this);
    }

    private void initData() {
        List<Ring> rings = new ArrayList<>();
        for (int i = 0; i < mRingNames.length; i++) {
            Ring ring = new Ring();
            ring.setName(mRingNames[i]);
            ring.setPath(mRingPaths[i]);
            rings.add(ring);
        }
        mRingAdapter = new RingAdapter(this, rings,mRingType);
        mRvRing.setAdapter(mRingAdapter);
        mRingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mRingType == WORK_DONE_RING) {
                    SPUtils.putObject("key_pomodoro_work_done_ring", mRingNames[position]);
                    SPUtils.putObject("key_pomodoro_work_done_ring_path", mRingPaths[position]);
                } else {
                    SPUtils.putObject("key_pomodoro_rest_done_ring", mRingNames[position]);
                    SPUtils.putObject("key_pomodoro_rest_done_ring_path", mRingPaths[position]);
                }
                // Called after the keys are written, so any row re-bound from storage shows the
                // new choice.
                mRingAdapter.notifyDataSetChanged();

                String path = mRingPaths[position];
                // build is called with the clicked path before start on every click, including the
                // empty path of the first entry.
                mMyRingPlayer.build(path);
                mMyRingPlayer.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMyRingPlayer.release();
    }
}
