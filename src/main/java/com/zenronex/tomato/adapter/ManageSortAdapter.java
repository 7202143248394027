/*
 * Shows each Sort's name and tints its icon with the sort's color in a draggable list. It
 * registers the row content for click and long-click callbacks through the base adapter's child
 * listeners.
 */
package com.zenronex.tomato.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenronex.tomato.R;
import com.zenronex.tomato.db.model.Sort;

import java.util.List;

public class ManageSortAdapter extends BaseItemDraggableAdapter<Sort,BaseViewHolder> {

    public ManageSortAdapter(List<Sort> data) {
        super(R.layout.item_manage_sort, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Sort item) {
        helper.setText(R.id.tv_name,item.getSortname());
        ImageView imageView = helper.getView(R.id.iv_sort);

        // setImageTintList exists only from API 21, so older devices keep the untinted icon;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor(item.getColor())));
        }

        helper.addOnClickListener(R.id.rl_content);
        helper.addOnLongClickListener(R.id.rl_content);
    }

}
