/*
 * Supplies the rows of the today-task widget list. The host binds to the service, which hands out
 * a factory. After each notifyAppWidgetViewDataChanged, the factory re-queries today's tasks in
 * onDataSetChanged. getViewAt then builds one RemoteViews per task, with the title colored by
 * level, optional sections, the deadline, tomato counts and repeat text. Each row carries fill-in
 * intents that TodayTaskAppWidget reads to start or complete the task.
 */
package com.zenronex.tomato.appwidget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import java.util.List;

public class TodayTaskRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context outlives the service binding and is used only for the package
        // name and resources.
        return new ListRemoteViewsFactory(getApplicationContext(),intent);
    }

    class ListRemoteViewsFactory implements RemoteViewsFactory {

        private final Context mContext;

        /**
         * Set only in onDataSetChanged; until then getCount reports zero rows.
         */
        private List<Thing> mTodayThings;


        public ListRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // The host calls this after notifyAppWidgetViewDataChanged and allows long-running
            // work here, so the repository is queried synchronously.
            mTodayThings = getTodayThings();
        }

        private List<Thing> getTodayThings() {
            // Uses the same key_order preference and default as the widget provider, so both see
            // the same ordering.
            int order = (int) SPUtils.getObject("key_order", 0);
            return RepositoryFactory.getInstance().getThingRepository().queryTodayTask(order);
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            return mTodayThings == null?0: mTodayThings.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Positions outside the loaded list return no view.
            if (position < 0 || position >= mTodayThings.size()) {
                return null;
            }
            Thing data = mTodayThings.get(position);
            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.item_home2);
            rv.setTextViewText(R.id.tv_title,data.getTitle());
            // LEVEL_3, LEVEL_2 and LEVEL_1 each get their own title color; any other level falls
            // back to color_333.
            if(data.getLevel() == Constants.LEVEL_3) {
                rv.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_level3));
            }else if(data.getLevel() == Constants.LEVEL_2) {
                rv.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_level2));
            }else if(data.getLevel() == Constants.LEVEL_1) {
                rv.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_level1));
            }else {
                rv.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_333));
            }
            if(data.getIsGuide()) {
                rv.setViewVisibility(R.id.ll_detail,View.GONE);
            }else {
                rv.setViewVisibility(R.id.ll_detail,View.VISIBLE);
            }
            //备注
            if(TextUtils.isEmpty(data.getRemark())) {
                rv.setViewVisibility(R.id.tv_remark,View.GONE);
            }else {
                rv.setViewVisibility(R.id.tv_remark,View.VISIBLE);
            }
            //截止时间
            rv.setTextViewText(R.id.tv_expire,DateUtil.getOffTimeByDateStr(data.getExpire()));
            // Compared as strings with the current date string. A negative result, meaning the
            // deadline sorts before now, uses the level-3 color; otherwise color_999 is used.
            if(data.getExpire().compareTo(DateUtil.getCurrentDate()) < 0) {
                rv.setTextColor(R.id.tv_expire,mContext.getResources().getColor(R.color.color_level3));
            }else {
                rv.setTextColor(R.id.tv_expire,mContext.getResources().getColor(R.color.color_999));
            }
            //已使用番茄数/总番茄数
            rv.setTextViewText(R.id.tv_tomato_count,"(预计:" +data.getUsedTomataCount() + "/" + data.getTomatoCount()+")");
            //重复
            if(data.getRepeat() != Constants.NO_REPEAT) {
                rv.setViewVisibility(R.id.tv_repeat,View.VISIBLE);
                rv.setTextViewText(R.id.tv_repeat,"重复:"+ DateUtil.getRepeatStr(data.getRepeat(),data.getWeekDay(),data.getMonthexpire()));
            }else {
                rv.setViewVisibility(R.id.tv_repeat,View.GONE);
            }
            //提醒时间
            rv.setTextViewText(R.id.tv_remind_time,data.getMindTime() + "分钟");
            // number 0 marks the play icon and number 1 the complete area; the widget provider
            // branches on this extra.
            Intent playFillInIntent = new Intent();
            playFillInIntent.putExtra("thing", data);
            playFillInIntent.putExtra("number", 0);
            rv.setOnClickFillInIntent(R.id.iv_play, playFillInIntent);

            Intent completeFillInIntent = new Intent();
            completeFillInIntent.putExtra("thing", data);
            completeFillInIntent.putExtra("number", 1);
            rv.setOnClickFillInIntent(R.id.ll_complete, completeFillInIntent);

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the single item_home2 layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, and hasStableIds reports false, so the host does not rely on
            // them across reloads.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
