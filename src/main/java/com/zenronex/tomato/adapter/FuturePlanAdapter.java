/*
 * Binds each Plan to an item_future_plan row through BaseQuickAdapter's convert. It always shows
 * the title and, when the plan has a date, shows that date and a day count relative to today.
 */
package com.zenronex.tomato.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.db.model.Plan;

public class FuturePlanAdapter extends BaseQuickAdapter<Plan,BaseViewHolder> {

    private Context mContext;

    public FuturePlanAdapter(Context context) {
        super(R.layout.item_future_plan);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Plan item) {

        helper.setText(R.id.tv_title,item.getTitle());
        // A plan without a date hides both the date row and the time row.
        if(TextUtils.isEmpty(item.getDate())){
            helper.setVisible(R.id.ll_date,false);
            helper.setVisible(R.id.ll_time,false);
        }else {
            helper.setVisible(R.id.ll_date,true);
            helper.setVisible(R.id.ll_time,true);
            helper.setText(R.id.tv_date,item.getDate());
            // The sign of getStrDayCount picks the wording. Zero shows the today string in the
            // theme color and hides the unit and suffix views (setGone with false hides). A
            // negative count shows its absolute value with the yet string, e.g. -3 shows 3, and a
            // positive count shows the number with the also string.
            int day = DateUtil.getStrDayCount(item.getDate());
            if(day == 0){
                helper.setText(R.id.tv_day, R.string.today);
                helper.setGone(R.id.tv_unit,false);
                helper.setGone(R.id.tv_also,false);
                helper.setTextColor(R.id.tv_day,mContext.getResources().getColor(Constants.THEMECOLOR));
            }else if(day < 0){
                helper.setGone(R.id.tv_unit,true);
                helper.setGone(R.id.tv_also,true);
                helper.setText(R.id.tv_day,""+Math.abs(day));
                helper.setText(R.id.tv_also, R.string.yet);
                helper.setTextColor(R.id.tv_day,mContext.getResources().getColor(R.color.color_666));
            }else {
                helper.setGone(R.id.tv_unit,true);
                helper.setGone(R.id.tv_also,true);
                helper.setText(R.id.tv_day,""+Math.abs(day));
                helper.setText(R.id.tv_also, R.string.also);
                helper.setTextColor(R.id.tv_day,mContext.getResources().getColor(R.color.color_333333));
            }
        }
    }
}
