/*
 * Binds ring rows for either the work-done or the rest-done pomodoro sound. Each row shows the
 * ring's name, and the radio button is checked on the row whose path matches the path saved in
 * preferences for that ring type.
 */
package com.zenronex.tomato.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.RingActivity;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.model.Ring;

import java.util.List;

public class RingAdapter extends BaseQuickAdapter<Ring, BaseViewHolder> {

    /**
     * Compared with RingActivity.WORK_DONE_RING; any other value selects the rest-done preference
     * key.
     */
    private int mRingType;

    public RingAdapter(Context context, @Nullable List<Ring> data, int ringType) {
        super(R.layout.item_sound, data);
        mContext = context;
        mRingType = ringType;
    }

    @Override
    protected void convert(BaseViewHolder helper, Ring item) {
        helper.setText(R.id.tv_name, item.getName());
        String musicPath;
        if (mRingType == RingActivity.WORK_DONE_RING) {
            // Read on every bind, so a newly saved path moves the check mark on the next rebind;
            // the string resource supplies the path when nothing is saved.
            musicPath = (String) SPUtils.getObject("key_pomodoro_work_done_ring_path",
                    mContext.getResources().getString(R.string.default_work_ring_path));
        }else {
            musicPath = (String) SPUtils.getObject("key_pomodoro_rest_done_ring_path",
                    mContext.getResources().getString(R.string.default_rest_ring_path));
        }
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

}
