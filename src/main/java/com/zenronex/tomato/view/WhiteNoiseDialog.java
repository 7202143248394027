/*
 * Shows a bottom-free, centred dialog listing a fixed set of background sounds and records the
 * user's pick. onCreate sizes the window, then builds one Sound per index from the paired name and
 * path arrays and hands the list to a WhiteNoiseAdapter. A row click saves that sound's name and
 * path through SPUtils, refreshes the list and passes the Sound to the optional
 * OnItemClickLisenter. The cancel button only dismisses the dialog.
 */
package com.zenronex.tomato.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenronex.tomato.R;
import com.zenronex.tomato.adapter.WhiteNoiseAdapter;
import com.zenronex.tomato.common.Dip2px;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.common.ViewUtils;
import com.zenronex.tomato.model.Sound;

import java.util.ArrayList;
import java.util.List;

public class WhiteNoiseDialog extends Dialog {
    private RecyclerView mRvWhiteNoise;
    private Button mBtnCancel;

    private WhiteNoiseAdapter mWhiteNoiseAdapter;
    private Context mContext;

    /**
     * Paired by index with mSoundPaths; the build loop runs over this array's length, so
     * mSoundPaths must be at least as long or onCreate throws ArrayIndexOutOfBoundsException.
     */
    private String[] mSoundNames = {"静音", "海浪", "风声", "大雨", "森林", "时钟", "水滴声", "大火", "河流", "夜晚", "音乐盒"};
    private String[] mSoundPaths = {"", "beach.ogg", "wind.ogg", "rain_heavy.ogg", "birds_morning.ogg", "clock.mp3",
            "water_drop.ogg", "fire.ogg", "river.ogg", "night.ogg", "musicbox.ogg"};
    /**
     * Optional; may stay null, in which case a click still saves the choice but notifies no one.
     */
    private OnItemClickLisenter mOnItemClickLisenter;

    public void setOnItemClickLisenter(OnItemClickLisenter onItemClickLisenter) {
        mOnItemClickLisenter = onItemClickLisenter;
    }

    public WhiteNoiseDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the window attributes are set when the layout is attached.
        initWindow();

        setContentView(R.layout.dialog_white_noise);

        mBtnCancel = findViewById(R.id.btn_cancel);
        mRvWhiteNoise = findViewById(R.id.rv_white_noise);
        mRvWhiteNoise.setLayoutManager(new LinearLayoutManager(mContext));
        // Final because the click callback reads it to map a clicked position back to its Sound.
        final List<Sound> sounds = new ArrayList<>();
        for (int i = 0; i < mSoundNames.length; i++) {
            Sound sound = new Sound();
            sound.setName(mSoundNames[i]);
            sound.setPath(mSoundPaths[i]);
            sounds.add(sound);
        }
        mWhiteNoiseAdapter = new WhiteNoiseAdapter(mContext, sounds);
        mRvWhiteNoise.setAdapter(mWhiteNoiseAdapter);
        mWhiteNoiseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Sound sound = sounds.get(position);
                // Both keys are written on every click, so the stored name and path always come
                // from the same entry.
                SPUtils.putObject("key_pomodoro_music", sound.getName());
                SPUtils.putObject("key_pomodoro_music_path", sound.getPath());
                // Redraws every row after the stored choice changes.
                mWhiteNoiseAdapter.notifyDataSetChanged();
                if (mOnItemClickLisenter != null) {
                    mOnItemClickLisenter.onItemClick(sound);
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initWindow() {
        Window window = getWindow();
        // Clearing the decor padding lets the content fill the width and height set below.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080-pixel-wide screen with Dip2px.dip2px(40f) returning 120 gives a
        // 960-pixel-wide dialog.
        lp.width = ViewUtils.getScreenWidth(mContext) - Dip2px.dip2px(40f);
        lp.height = ViewUtils.getScreenHeight(mContext) - Dip2px.dip2px(80f);
        lp.gravity = Gravity.CENTER;//设置对齐方式
        window.setAttributes(lp);
    }

    public interface OnItemClickLisenter {
        public void onItemClick(Sound sound);
    }
}
