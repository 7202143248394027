/*
 * Plays a sound once. build frees any earlier player and prepares the new one through
 * MyMediaPlayer.openAsset without looping, and start plays it; with an empty or unreadable path,
 * start does nothing.
 */
package com.zenronex.tomato.common;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 提示铃声：播放一次 assets 中的声音，路径为空即不响
 */
public class MyRingPlayer {
    private Context mContext;
    private MediaPlayer mPlayer;

    public MyRingPlayer(Context context) {
        mContext = context;
    }

    public void build(String path) {
        release();
        mPlayer = MyMediaPlayer.openAsset(mContext, path, false);
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
