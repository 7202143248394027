/*
 * Shows a list of background images, one per Integer drawable resource id, and marks the selected
 * one. The selection is stored in SPUtils under key_pomodoro_bg_id as the item's position, so it
 * depends on the list order rather than on the drawable. A click stores the position, rebinds
 * every row so the marker moves, then reports the position to the listener.
 */
package com.zenronex.tomato.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenronex.tomato.Pomodoro;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.SPUtils;

public class PomodoroBgAdapter extends RVBaseAdapter<Integer> {
    private Context mContext;

    public PomodoroBgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pomodoro_bg,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final Holder bgHolder = (Holder)holder;

        // Each list entry is used directly as a drawable resource id.
        bgHolder.ivIcon.setImageResource(mDataList.get(position));

        // With nothing saved, Pomodoro.DEFAULT_BG_ID is taken as the selected position.
        int selPos = (int) SPUtils.getObject("key_pomodoro_bg_id", Pomodoro.DEFAULT_BG_ID);
        if(position == selPos){
            bgHolder.selectedView.setVisibility(View.VISIBLE);
        }else {
            bgHolder.selectedView.setVisibility(View.GONE);
        }

        bgHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.putObject("key_pomodoro_bg_id",position);
                // A full refresh is used because both the previously selected row and the new one
                // need rebinding.
                notifyDataSetChanged();

                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder{

        ImageView ivIcon;
        View selectedView;
        public Holder(@NonNull View itemView) {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.iv_icon);
            selectedView = itemView.findViewById(R.id.view_selected);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        /**
         * id receives the clicked position, not the drawable resource id.
         */
        void onItemClick(int id);
    }
}
