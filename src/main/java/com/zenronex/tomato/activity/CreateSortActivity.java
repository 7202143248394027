/*
 * Lets the user create a new Sort, or edit the one passed in the intent extra "sort", by choosing
 * a name and a color. The color is held in colorStr. The grid adapter, the tinted preview icon and
 * the save handler all read and write that one field. Saving checks that the name is filled in,
 * that it is not the R.string.all text and that no other sort already uses it. It then persists
 * through the sort repository, posts SortChangeEvent, returns RESULT_OK and finishes.
 */
package com.zenronex.tomato.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.common.Constants;
import com.zenronex.tomato.common.SoftKeyUtil;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.common.ViewUtils;
import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateSortActivity extends BaseActivity {

    private EditText       mEtTitle;
    private ImageView      mIvIcon;
    private RecyclerView   mRv;
    private List<String>   mDatas;
    /**
     * Starts as the grey used for a new sort. In edit mode onCreate replaces it with the sort's
     * own color before assignViews reads it to tint the preview.
     */
    private String         colorStr = "#aaaaaa";
    private Sort mSort;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sort);
        initToolBar();
        setTitle(R.string.create_sort);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves mSort null, and the rest of the class treats that as create
            // mode.
            mSort = intent.getParcelableExtra("sort");
            if (mSort != null) {
                colorStr = mSort.getColor();
                setTitle(R.string.edit_sort);
            }
        }
        // This must run after mSort and colorStr are set, because assignViews uses both to prefill
        // the title and tint the icon.
        assignViews();
    }

    private void assignViews() {
        mEtTitle = findViewById(R.id.et_title);
        mIvIcon = findViewById(R.id.icon);
        mRv = findViewById(R.id.rv);
        // setImageTintList exists only from API 21, so on older devices the preview icon keeps its
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIvIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor(colorStr)));
        }
        if (mSort != null) {
            mEtTitle.setText(mSort.getSortname());
        }
        // Puts the cursor after any prefilled name so typing appends to it.
        if (!TextUtils.isEmpty(mEtTitle.getText())) {
            mEtTitle.setSelection(mEtTitle.getText().length());
        }
        // Shows the colors from Constants.getBgColors() five per row. Each entry is a color string
        // that is compared as-is with colorStr.
        mRv.setLayoutManager(new GridLayoutManager(this, 5));
        mDatas = Constants.getBgColors();
        AllIconAdapter adapter = new AllIconAdapter(mDatas);
        mRv.setAdapter(adapter);
    }

    /**
     * Binds one color string per cell and shows the iv_selected mark on the cell whose string
     * equals colorStr.
     */
    private class AllIconAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public AllIconAdapter(@Nullable List<String> data) {
            super(R.layout.item_all_sort, data);
        }

        @Override protected void convert(BaseViewHolder helper, final String item) {
            helper.getView(R.id.icon).setBackground(
					ViewUtils.getColorDrawable(item));
            // The match is exact string equality. If a sort's stored color is not in the list, no
            // cell is marked until the user picks one.
            if (item.equals(colorStr)) {
                helper.setVisible(R.id.iv_selected, true);
            } else {
                helper.setVisible(R.id.iv_selected, false);
            }
            helper.setOnClickListener(R.id.icon, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Updates the shared selection and the preview tint. notifyDataSetChanged
                    // rebinds every cell, which clears the old mark and sets the new one.
                    colorStr = item;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mIvIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor(colorStr)));
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (TextUtils.isEmpty(mEtTitle.getText())) {
                ToastUtil.showLongToast(this, getString(R.string.please_input_sort_name));
            } else {
                // A name equal to the localized "all" label is refused with the same "name exists"
                // message, and the method returns immediately.
                if (mEtTitle.getText().toString()
                        .equals(getString(R.string.all))){
                    Toast.makeText(this,getString(R.string.sort_name_exist),Toast.LENGTH_LONG).show();
                    return true;
                }
                // A null result means no stored sort has the entered name.
                Sort sort = RepositoryFactory.getInstance().getSortRepository()
                        .queryBySortName(mEtTitle.getText().toString());
                if (mSort != null) {
                    // A found sort conflicts only if its name differs from the edited sort's
                    // current name. Keeping the same name finds the sort itself and is allowed.
                    if (sort != null && !sort.getSortname().equals(mSort.getSortname())){
                        Toast.makeText(this,getString(R.string.sort_name_exist),Toast.LENGTH_LONG).show();
                    } else {
                        mSort.setColor(colorStr);
                        mSort.setSortname(mEtTitle.getText().toString());
                        // Edits also mark the sort as custom.
                        mSort.setCustom(true);
                        RepositoryFactory.getInstance().getSortRepository()
                                .saveOrUpdate(mSort);
                        // Subscribers are notified only after the repository write, so any reload
                        // they do sees the new data.
                        EventBus.getDefault().post(new SortChangeEvent());
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    if (sort == null) {
                        Sort newSort = new Sort();
                        newSort.setColor(colorStr);
                        newSort.setSortname(mEtTitle.getText().toString());
                        newSort.setCustom(true);
                        // A new sort starts with zero things counted.
                        newSort.setCount(0);
                        RepositoryFactory.getInstance().getSortRepository().saveOrUpdate(newSort);
                        EventBus.getDefault().post(new SortChangeEvent());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this,getString(R.string.sort_name_exist),Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Even after handling save, the super result is returned rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override public void finish() {
        // The soft keyboard is hidden on every finish, including after a successful save.
        super.finish();
        SoftKeyUtil.hide(this);
    }
}
