/*
 * Adapter for white noise rows built from the item_white_noise layout. Like the sound list, it
 * reads the key_pomodoro_music_path preference, so both lists mark the same stored path as chosen.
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

public class WhiteNoiseAdapter extends BaseQuickAdapter<Sound, BaseViewHolder> {

    public WhiteNoiseAdapter(Context context, @Nullable List<Sound> data) {
        super(R.layout.item_white_noise, data);
        mContext = context;
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Sound item) {
        helper.setText(R.id.tv_name, item.getName());
        // The preference lookup runs once per bound row, so binding n rows performs n reads.
        String musicPath = (String) SPUtils.getObject("key_pomodoro_music_path",
                mContext.getResources().getString(R.string.default_music_path));
        // Both branches set the check state because recycled views keep whatever was set on them
        // last.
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

    /**
     * Callback type that carries the Sound a row refers to.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(Sound sound);
    }
}
