/*
 * Plays the chosen background sound on a loop and tracks play, pause and stop in its own state,
 * apart from whether a MediaPlayer exists. Each play, and each changeMusic while paused, reloads
 * the path stored under key_pomodoro_music_path through load, which first frees any earlier
 * player. openAsset builds the prepared player and is shared with MyRingPlayer. When the path is
 * empty or the asset fails to open, mPlayer stays null but the state still moves, so the sound is
 * silent while pause, resume and stop keep their state checks working.
 */
package com.zenronex.tomato.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenronex.tomato.R;

/**
 * 白噪音播放：循环播放 key_pomodoro_music_path 指定的 assets 文件，路径为空即静音
 */
public class MyMediaPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;

    private Context mContext;
    private MediaPlayer mPlayer;
    private int mState = STATE_IDLE;

    public MyMediaPlayer(Context context) {
        mContext = context;
    }

    public void play() {
        load();
        if (mPlayer != null) {
            mPlayer.start();
        }
        // Set even when there is no player, so pause and resume still pass their state checks.
        mState = STATE_PLAYING;
    }

    public void pause() {
        if (mState != STATE_PLAYING) {
            return;
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mState = STATE_PAUSE;
    }

    public void resume() {
        if (mState != STATE_PAUSE) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.start();
        }
        mState = STATE_PLAYING;
    }

    public void stop() {
        // After stop, resume is ignored because the state is STOP; only play loads a player again.
        release();
        mState = STATE_STOP;
    }

    /**
     * 换成已保存的声音：未播放过或正在播放时直接播放（试听）；暂停时只换声音，继续时播放；
     * 停止时不处理，下次 play 会读取新的声音
     */
    public void changeMusic() {
        if (mState == STATE_PAUSE) {
            // Loads the new sound without starting it; resume starts it later.
            load();
        } else if (mState != STATE_STOP) {
            play();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void load() {
        release();
        String path = (String) SPUtils.getObject("key_pomodoro_music_path",
                mContext.getString(R.string.default_music_path));
        mPlayer = openAsset(mContext, path, true);
    }

    /**
     * 打开 assets 中的声音并准备好；路径为空或文件不存在时返回 null
     */
    static MediaPlayer openAsset(Context context, String path, boolean looping) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(path);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed as soon as setDataSource returns.
            afd.close();
            player.setLooping(looping);
            player.prepare();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            // Frees the half-built player so it holds no resources once null is returned.
            player.release();
            return null;
        }
    }
}
