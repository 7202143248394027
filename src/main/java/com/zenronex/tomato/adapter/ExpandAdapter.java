/*
 * Feeds a RecyclerView with one flat list that mixes Group headers and Thing tasks, and picks one
 * of three row layouts per item: a header, an open task or a finished task. getItemViewType and
 * onBindViewHolder use the same tests (instanceof Group, then getIsFinish), so the holder casts
 * hold only while the list contains nothing but Group and Thing objects. Each header's expand
 * state lives in SPUtils under the group's own key; tapping a header flips it and calls
 * OnExpandClickListener so the owner can rebuild the list. Completing or reopening a task writes
 * through the repositories and calls OnCheckListener; reopening also posts EventBus events. Row
 * taps open EditActivity or PomodoroActivity with the Thing as an extra.
 */
package com.zenronex.tomato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.tomato.R;
import com.zenronex.tomato.TomatoApplication;
import com.zenronex.tomato.activity.EditActivity;
import com.zenronex.tomato.activity.PomodoroActivity;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.Dip2px;
import com.zenronex.tomato.common.SPUtils;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.TodoDoneEvent;
import com.zenronex.tomato.model.Group;

import org.greenrobot.eventbus.EventBus;

//一个两层的RecyclerView数据适配器
public class ExpandAdapter<T> extends RVBaseAdapter<T> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than the first two gets the finished-task layout.
     */
    public static final int TITLE_ITEM_TYPE = 1;
    public static final int THING_ITEM_TYPE = 2;
    public static final int THING_FINISH_TYPE = 3;

    private OnSwipeListener mOnSwipeListener;
    private OnCheckListener mOnCheckListener;
    private OnItemDoubleClickListener mOnDoubleClickListener;
    private OnExpandClickListener mOnExpandClickListener;
    /**
     * Used both to start EditActivity and PomodoroActivity and to resolve color resources.
     */
    private Context mContext;
    /**
     * When true, task titles get the sort name from TomatoApplication.sortMap appended in small
     * grey text.
     */
    private boolean mShowSort;
    /**
     * Controls only whether the header arrow is visible; the header stays clickable and still
     * toggles the stored state when the arrow is hidden.
     */
    private boolean mShowArrow;

    public ExpandAdapter(Context context,boolean showArrow) {
        this.mContext = context;
        this.mShowArrow = showArrow;
    }

    /**
     * The flag is read only in onBindViewHolder, so rows already on screen change only after the
     * caller refreshes the list.
     */
    public void setShowSort(boolean mShowSort) {
        this.mShowSort = mShowSort;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //根据view显示类型加载相应的布局
        if(viewType == TITLE_ITEM_TYPE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_group,parent,false);
            return new GroupHolder(itemView);
        }else if(viewType == THING_ITEM_TYPE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home2,parent,false);
            return new ChildHolder(itemView);
        }else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_finish,parent,false);
            return new TaskFinishHolder(itemView);
        }
    }

    /**
     * Branches on the item, not on the holder: a Group binds a GroupHolder, a finished Thing binds
     * a TaskFinishHolder, and any other Thing binds a ChildHolder. This mirrors getItemViewType,
     * so the casts fail if an item changes kind between the two calls without a notify.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        T t = getItem(position);
        if(t instanceof Group){
            final Group group = (Group) t;
            final GroupHolder groupHolder = (GroupHolder)holder;
            groupHolder.tvTitle.setText(group.getTitle());
            // The count is wrapped in parentheses, e.g. 3 shows as "(3)".
            groupHolder.tvCount.setText("("+group.getCount()+")");
            // With no saved value the default is true, so a group that has never been toggled
            // shows as expanded.
            boolean expandState = (boolean) SPUtils.getObject(group.getExpandSp(),true);
            groupHolder.ivRight.setImageResource(expandState?R.mipmap.icon_expand_arrow:R.mipmap.icon_shrink_arrow);
            groupHolder.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the state again instead of using expandState from bind time, because
                    // an earlier tap on the same bound row may already have flipped it.
                    boolean expandSate = (boolean) SPUtils.getObject(group.getExpandSp(),true);
                    SPUtils.putObject(group.getExpandSp(),!expandSate);
                    // The icon follows the new value just stored, not the value read a moment
                    // before.
                    groupHolder.ivRight.setImageResource(!expandSate?R.mipmap.icon_expand_arrow:R.mipmap.icon_shrink_arrow);
                    // The adapter does not add or remove children itself; the listener is what
                    // reloads the list for the new state.
                    if(mOnExpandClickListener != null){
                        mOnExpandClickListener.onExpandClick();
                    }
                }
            });
            groupHolder.ivRight.setVisibility(mShowArrow?View.VISIBLE:View.GONE);
        }else {
            // Every non-Group item is cast to Thing.
            final Thing thing = (Thing)t;
            if(thing.getIsFinish()){
                TaskFinishHolder taskFinishHolder = (TaskFinishHolder)holder;
                if(mShowSort){
                    // The title is escaped before Html.fromHtml, so its tag characters show as
                    // typed. A sort id with no entry in sortMap prints as "(null)".
                    String text = TextUtils.htmlEncode(thing.getTitle())+"<font color='#aaaaaa'><small>("+ TomatoApplication.sortMap.get(thing.getSortID())+")</small></font>";
                    taskFinishHolder.tvTitle.setText(Html.fromHtml(text));
                }else {
                    taskFinishHolder.tvTitle.setText(thing.getTitle());
                }


                String hint = DateUtil.getOffTimeByDateStr(thing.getExpire());
                taskFinishHolder.tvExpire.setText(hint);
                // setFlags replaces all paint flags, which clears anti-aliasing, so the next step
                // turns it back on.
                taskFinishHolder.tvTitle.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                //抗锯齿
                taskFinishHolder.tvTitle.getPaint().setAntiAlias(true);
                // Takes the part of finishTime before the first space and compares it as text with
                // expire. Text order matches date order only when both strings use the same
                // fixed-width format; a later finish date adds the overdue note.
                if(thing.getFinishTime().split(" ")[0].compareTo(thing.getExpire()) > 0){
                    taskFinishHolder.tvDoneTime.setText("完成时间:"+DateUtil.getFinishTime(thing.getFinishTime())+" (逾期完成)");
                }else {
                    taskFinishHolder.tvDoneTime.setText("完成时间:"+DateUtil.getFinishTime(thing.getFinishTime()));
                }

                //点击完成按钮
                taskFinishHolder.llComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //已完成任务回退到今天、未来待办、或待办中
                        thing.setIsFinish(false);
                        // The used count restarts at zero, so a reopened task with 4 planned
                        // tomatoes shows (预计:0/4).
                        thing.setUsedTomataCount(0);
                        if(!TextUtils.isEmpty(thing.getExpire())){
                            String dateStr = DateUtil.getYearMonthDayDateStr(thing.getExpire());
                            if(DateUtil.isOverDue(thing.getExpire()) || dateStr.equals(DateUtil.getTodayYearMonthDayDateStr())){
                                SPUtils.putObject("key_today_expand_state",true);
                            }else if(dateStr.equals(DateUtil.getTomorrowYearMonthDayDateStr())){
                                SPUtils.putObject("key_tomorrow_expand_state",true);
                            }else {
                                SPUtils.putObject("key_todo_expand_state",true);
                            }
                        }else {
                            SPUtils.putObject("key_todo_expand_state",true);
                        }

                        //查询待办完成表，如果有多条相同的任务，删除当前所有任务数据
                        RepositoryFactory.getInstance().getTodoDoneDataRepository().deleteByThingId(thing.getId());
                        // The done-table event is posted before the Thing is saved as unfinished;
                        // the sort event is posted only after the sort repository has been
                        // updated.
                        EventBus.getDefault().post(new TodoDoneEvent());
                        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
                        RepositoryFactory.getInstance().getSortRepository().addCountBySortID(thing.getSortID());
                        EventBus.getDefault().post(new SortChangeEvent());
                        // Lets the owner reload, because this row now belongs in an open-task
                        // section.
                        if(mOnCheckListener != null){
                            mOnCheckListener.onCheck();
                        }
                    }
                });

                // Returning true consumes the long press, so the click listener set below does not
                // also fire.
                taskFinishHolder.llRoot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(mOnLongClickListener != null){
                            mOnLongClickListener.onLongClick(thing);
                        }
                        return true;
                    }
                });

                taskFinishHolder.llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,EditActivity.class);
                        // This compiles only because Thing is Serializable or Parcelable;
                        // EditActivity reads it back under the key "thing".
                        intent.putExtra("thing",thing);
                        mContext.startActivity(intent);
                    }
                });

            }else {
                final ChildHolder childHolder = (ChildHolder)holder;
                if(mShowSort){
                    String text = TextUtils.htmlEncode(thing.getTitle())+"<font color='#aaaaaa'><small>("+ TomatoApplication.sortMap.get(thing.getSortID())+")</small></font>";
                    childHolder.tvTitle.setText(Html.fromHtml(text));
                }else {
                    childHolder.tvTitle.setText(thing.getTitle());
                }
                //点击完成按钮
                childHolder.llComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the finished section's stored expand flag so the task stays
                        // visible after it moves there, then hands the Thing to
                        // DateUtil.finishThing.
                        SPUtils.putObject("key_finish_expand_state",true);
                        DateUtil.finishThing(thing);
                        if(mOnCheckListener != null){
                            mOnCheckListener.onCheck();
                        }
                    }
                });

                // Title color follows the priority level, and any level outside the three
                // constants falls back to color_333. The color is set in every case, which also
                // replaces a color left behind by a recycled row.
                if(thing.getLevel() == Constants.LEVEL_3){
                    childHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_level3));
                }else if(thing.getLevel() == Constants.LEVEL_2){
                    childHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_level2));
                }else if(thing.getLevel() == Constants.LEVEL_1){
                    childHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_level1));
                }else {
                    childHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_333));
                }

                // Guide items hide the detail block, but the fields inside it are still filled in
                // below.
                if(thing.getIsGuide()){
                    childHolder.llDetail.setVisibility(View.GONE);
                }else {
                    childHolder.llDetail.setVisibility(View.VISIBLE);
                }

                // Shows used over planned tomatoes, e.g. 2 used of 4 reads (预计:2/4).
                childHolder.tvTomatoCount.setText("(预计:"+thing.getUsedTomataCount()+"/"+thing.getTomatoCount()+")");

                //重复事项
                if(thing.getRepeat() != Constants.NO_REPEAT){
                    childHolder.tvRepeat.setVisibility(View.VISIBLE);
                    childHolder.tvRepeat.setText("重复:"+ DateUtil.getRepeatStr(thing.getRepeat(),thing.getWeekDay(),thing.getMonthexpire()));
                }else{
                    childHolder.tvRepeat.setVisibility(View.GONE);
                }

                // The reminder value is shown as minutes, e.g. 25 gives 每次:25分钟.
                childHolder.tvRemindTime.setText("每次:"+thing.getMindTime()+"分钟");

                if(!TextUtils.isEmpty(thing.getExpire())){
                    childHolder.tvExpire.setVisibility(View.VISIBLE);
                    String hint = DateUtil.getOffTimeByDateStr(thing.getExpire());
                    childHolder.tvExpire.setText(hint);
                    // Plain string comparison with today's date: an earlier expiry gets the
                    // level-3 color, while today or later gets color_999.
                    if(thing.getExpire().compareTo(DateUtil.getCurrentDate()) < 0){
                        childHolder.tvExpire.setTextColor(mContext.getResources().getColor(R.color.color_level3));
                    }else {
                        childHolder.tvExpire.setTextColor(mContext.getResources().getColor(R.color.color_999));
                    }
                }else {
                    childHolder.tvExpire.setVisibility(View.GONE);
                }

                childHolder.llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, EditActivity.class);
                        intent.putExtra("thing",thing);
                        mContext.startActivity(intent);
                    }
                });

                childHolder.llRoot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(mOnLongClickListener != null){
                            mOnLongClickListener.onLongClick(thing);
                        }
                        return true;
                    }
                });

                childHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,PomodoroActivity.class);
                        // Passes the button's center in its parent's coordinates as int extras,
                        // e.g. left 100 and right 140 give x = 120.
                        intent.putExtra("x",(v.getLeft() + v.getRight()) / 2);
                        intent.putExtra("y",(v.getTop() + v.getBottom()) / 2);
                        //配置传入的task
                        intent.putExtra("thing",thing);
                        mContext.startActivity(intent);
                    }
                });

                // The remark row shows only for a non-empty remark, prefixed with 备注:.
                if(TextUtils.isEmpty(thing.getRemark())){
                    childHolder.tvRemark.setVisibility(View.GONE);
                }else {
                    childHolder.tvRemark.setVisibility(View.VISIBLE);
                    childHolder.tvRemark.setText("备注:"+thing.getRemark());
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data is set.
        if(mDataList != null && mDataList.size() > 0){
            return mDataList.size();
        }else {
            return 0;
        }
    }

    /**
     * Must use the same tests as onBindViewHolder: a Group gives the title type, a finished Thing
     * the finish type, and any other Thing the open item type.
     */
    @Override
    public int getItemViewType(int position) {
        T t = getItem(position);
        if(t instanceof Group){
            return TITLE_ITEM_TYPE;
        }else {
           Thing thing = (Thing)t;
           if(thing.getIsFinish()){
               return THING_FINISH_TYPE;
           }else {
               return THING_ITEM_TYPE;
           }
        }
    }

    //分组RecyclerView的holder
    static class GroupHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        ImageView ivRight;
        TextView tvCount;
        RelativeLayout rlRoot;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivRight = itemView.findViewById(R.id.iv_right);
            tvCount = itemView.findViewById(R.id.tv_count);
            // rlRoot covers the whole header and carries the expand toggle click.
            rlRoot = itemView.findViewById(R.id.root);
        }
    }

    //任务列表的holder
    static class ChildHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        LinearLayout llRoot;
        LinearLayout llComplete;
        ImageView ivComplete;
        TextView tvExpire;
        TextView tvTomatoCount;
        TextView tvRemindTime;
        ImageView ivRepeat;
        LinearLayout llDetail;
        TextView tvRemark;
        TextView tvRepeat;
        ImageView ivPlay;

        public ChildHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            llRoot = itemView.findViewById(R.id.ll_root);
            llComplete = itemView.findViewById(R.id.ll_complete);
            ivComplete = itemView.findViewById(R.id.iv_complete);
            tvExpire = itemView.findViewById(R.id.tv_expire);
            tvTomatoCount = itemView.findViewById(R.id.tv_tomato_count);
            tvRemindTime = itemView.findViewById(R.id.tv_remind_time);
            ivRepeat = itemView.findViewById(R.id.iv_repeat);
            llDetail = itemView.findViewById(R.id.ll_detail);
            tvRemark = itemView.findViewById(R.id.tv_remark);
            tvRepeat = itemView.findViewById(R.id.tv_repeat);
            ivPlay = itemView.findViewById(R.id.iv_play);
        }
    }

    //已完成任务的holder
    static class TaskFinishHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvDoneTime;
        /**
         * In the finished layout this control reopens the task instead of completing it.
         */
        LinearLayout llComplete;
        LinearLayout llRoot;
        TextView tvExpire;

        public TaskFinishHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDoneTime = itemView.findViewById(R.id.tv_done_time);
            llComplete = itemView.findViewById(R.id.ll_complete);
            llRoot = itemView.findViewById(R.id.ll_root);
            tvExpire = itemView.findViewById(R.id.tv_expire);
        }
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    public void setOnDoubleClickListener(OnItemDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    public void setOnExpandListener(OnExpandClickListener onExpandClickListener) {
        this.mOnExpandClickListener = onExpandClickListener;
    }

    //完成增长的线
    private void drawStartLine(Thing thing, float offset, TextView textView){
        // Turns a pixel offset into a character count at one character per 5dp, e.g. if 5dp is
        // 10px, an offset of 27px gives 2. A count of 5 or more sets color_999, 1 to 4 sets
        // color_666, and 0 sets color_333.
        int len = (int)(offset/Dip2px.dip2px(TomatoApplication.getContext(),5));
        if(len < 0){
            return;
        }
        if(len >= 5){
            textView.setTextColor(mContext.getResources().getColor(R.color.color_999));
        }else if(len >= 1){
            textView.setTextColor(mContext.getResources().getColor(R.color.color_666));
        }else {
            textView.setTextColor(mContext.getResources().getColor(R.color.color_333));
        }
        // Clamped to the text length so setSpan stays inside the string.
        if(len >= textView.getText().length()){
            len = textView.getText().length();
        }
        // Rebuilding from plain text drops any earlier span before the first len characters are
        // struck through.
        Spannable word = new SpannableString(textView.getText().toString());
        word.setSpan(new StrikethroughSpan(), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(word);
    }

    //完成减少的线
    private void drawEndLine(Thing thing, float offset, TextView textView){
        // Same count and clamp as drawStartLine, with the color order reversed: 5 or more gives
        // color_333 and 0 gives color_999.
        int len = (int)(offset/Dip2px.dip2px(TomatoApplication.getContext(),5));
        if(len < 0){
            return;
        }
        if(len >= 5){
            textView.setTextColor(mContext.getResources().getColor(R.color.color_333));
        }else if(len >= 1){
            textView.setTextColor(mContext.getResources().getColor(R.color.color_666));
        }else {
            textView.setTextColor(mContext.getResources().getColor(R.color.color_999));
        }
        if(len >= textView.getText().length()){
            len = textView.getText().length();
        }
        // The span start, length minus rest, equals len, so the strike runs from len to the end:
        // with 6 characters and len 2, characters 2 to 5 are struck.
        int rest = textView.getText().length()-len;
        Spannable word = new SpannableString(textView.getText().toString());
        word.setSpan(new StrikethroughSpan(), textView.getText().length()-rest, textView.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(word);
    }

    public interface OnSwipeListener{
        void onSwipe();
    }

    public interface OnCheckListener{
        void onCheck();
    }

    public interface OnItemDoubleClickListener{
        void onDoubleClick();
    }

    public interface OnExpandClickListener{
        void onExpandClick();
    }

    /**
     * Flips the finish flag. Only finishing stamps finishTime, and reopening leaves the old
     * finishTime in place; the Thing is then saved and OnCheckListener is called.
     */
    void refreshThingByFinish(Thing thing){
        if(thing.getIsFinish()){
            thing.setIsFinish(false);
        }else {
            thing.setIsFinish(true);
            thing.setFinishTime(DateUtil.getCurrentDateTime());
        }
        RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(thing);
        if(mOnCheckListener != null){
            mOnCheckListener.onCheck();
        }
    }


    /**
     * Shared by both task row kinds; it receives the Thing of the pressed row.
     */
    private OnLongClickListener mOnLongClickListener;
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.mOnLongClickListener = onLongClickListener;
    }

    public interface OnLongClickListener{
        void onLongClick(Thing thing);
    }

}
