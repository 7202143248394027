/*
 * List adapter for background sounds that shows each sound's name and checks the row whose path
 * equals the music path stored in preferences, falling back to the default music path resource.
 */
package com.zenronex.tomato.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.model.Sound;

import java.util.List;

public class SoundAdapter extends BaseQuickAdapter<Sound, BaseViewHolder> {

    public SoundAdapter(Context context, @Nullable List<Sound> data) {
        super(R.layout.item_sound, data);
        mContext = context;
    }

    /**
     * Set through setOnCheckedChangeListener; each call replaces the previous listener.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Sound item) {
        helper.setText(R.id.tv_name, item.getName());
        String musicPath = (String) SPUtils.getObject("key_pomodoro_music_path",
                mContext.getResources().getString(R.string.default_music_path));
        // The check state is set in both branches because rows are recycled, and a reused view
        // would otherwise keep the previous row's check.
        if(musicPath.equals(item.getPath())) {
            helper.setChecked(R.id.rb_choose,true);
        }else {
            helper.setChecked(R.id.rb_choose,false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Sound sound);
    }
}
