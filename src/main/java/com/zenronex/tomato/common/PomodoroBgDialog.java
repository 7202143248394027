/*
 * Shows the pomodoro backgrounds in a three-column grid, in a dialog 40 dp narrower than the
 * screen. The list is read from TomatoApplication.bgResMap by keys 0 up to its size, so grid
 * position i holds the resource stored at key i. A tap passes the adapter's id to the caller's
 * listener and then closes the dialog.
 */
package com.zenronex.tomato.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.adapter.PomodoroBgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 番茄钟背景选择：按 bgResMap 的序号排列，位置即背景序号；选中后由适配器保存，回调后关闭
 */
public class PomodoroBgDialog extends Dialog {
    private Context mContext;
    private ItemClickListener mItemClickListener;

    public PomodoroBgDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pomodoro_bg);
        getWindow().setLayout(ViewUtils.getScreenWidth(mContext) - Dip2px.dip2px(40f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView rvBg = findViewById(R.id.rv_pomodoro_bg);
        rvBg.setLayoutManager(new GridLayoutManager(mContext, 3));
        List<Integer> bgs = new ArrayList<>();
        // Reads keys 0 to size-1 in order, so the map's keys are expected to run without gaps from
        // 0.
        for (int i = 0; i < TomatoApplication.bgResMap.size(); i++) {
            bgs.add(TomatoApplication.bgResMap.get(i));
        }
        PomodoroBgAdapter adapter = new PomodoroBgAdapter(mContext);
        adapter.setData(bgs);
        adapter.setOnItemClickListener(new PomodoroBgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Called with no null check, so setItemClickListener must come before the first
                // tap; the listener runs before the dialog is dismissed.
                mItemClickListener.onItemClick(id);
                dismiss();
            }
        });
        rvBg.setAdapter(adapter);
    }

    public interface ItemClickListener {
        void onItemClick(int id);
    }
}
