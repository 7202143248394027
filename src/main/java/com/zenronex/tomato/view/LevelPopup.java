/*
 * A popup offering four priority choices as radio buttons: levels 3, 2, 1 and none.
 * onCreateContentView inflates the layout and binds each option so that a tap reports its
 * Constants value to OnCheckListener and then dismisses the popup. setLevel stores a level and
 * checks the matching button through initChecked, which uses mLevelGroup as assigned in
 * onCreateContentView.
 */
package com.zenronex.tomato.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;

import razerdp.basepopup.BasePopupWindow;

public class LevelPopup extends BasePopupWindow {

    private RadioGroup mLevelGroup;
    private View mLevel3;
    private View mLevel2;
    private View mLevel1;
    private View mNoLevel;
    /**
     * The last value passed to setLevel; only initChecked reads it.
     */
    private int level;
    private OnCheckListener mOnCheckListener;

    public LevelPopup(Context context) {
        super(context);
    }

    public void setLevel(int level){
        this.level = level;
        initChecked();
    }

    /**
     * Any level not equal to LEVEL_1, LEVEL_2 or LEVEL_3 checks rb_no_level, e.g. setLevel(99).
     */
    private void initChecked() {
        switch (level){
            case Constants.LEVEL_1:
                mLevelGroup.check(R.id.rb_level1);
                break;
            case Constants.LEVEL_2:
                mLevelGroup.check(R.id.rb_level2);
                break;
            case Constants.LEVEL_3:
                mLevelGroup.check(R.id.rb_level3);
                break;
            default:
                mLevelGroup.check(R.id.rb_no_level);
                break;
        }
    }

    @Override
    public View onCreateContentView() {
        View v = createPopupById(R.layout.layout_choose_level);
        mLevelGroup = v.findViewById(R.id.level_group);
        mLevel3 = v.findViewById(R.id.rb_level3);
        mLevel2 = v.findViewById(R.id.rb_level2);
        mLevel1 = v.findViewById(R.id.rb_level1);
        mNoLevel = v.findViewById(R.id.rb_no_level);

        // Clicks are handled on each button rather than on the group; the listener is optional,
        // and the popup dismisses even when no listener is set.
        mLevel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckListener != null){
                    mOnCheckListener.onChecked(Constants.LEVEL_3);
                }
                dismiss();
            }
        });

        mLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckListener != null){
                    mOnCheckListener.onChecked(Constants.LEVEL_2);
                }
                dismiss();
            }
        });

        mLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckListener != null){
                    mOnCheckListener.onChecked(Constants.LEVEL_1);
                }
                dismiss();
            }
        });

        mNoLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCheckListener != null){
                    mOnCheckListener.onChecked(Constants.NO_LEVEL);
                }
                dismiss();
            }
        });

        return v;
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnCheckListener(OnCheckListener checkListener){
        this.mOnCheckListener = checkListener;
    }

    /**
     * Receives LEVEL_1, LEVEL_2, LEVEL_3 or NO_LEVEL from Constants.
     */
    public interface OnCheckListener{
        void onChecked(int level);
    }

}
