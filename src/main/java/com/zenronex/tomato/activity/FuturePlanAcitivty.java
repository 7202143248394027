/*
 * Lists the future plans stored through PlanRepository, each with the days to or since its date
 * (FuturePlanAdapter). The add button opens a dialog with a title and an optional date; a tap on
 * a plan asks before deleting it. The list is reloaded from the database after each
 * change.
 */
package com.zenronex.tomato.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenronex.tomato.BaseActivity;
import com.zenronex.tomato.R;
import com.zenronex.tomato.adapter.FuturePlanAdapter;
import com.zenronex.tomato.common.DateUtil;
import com.zenronex.tomato.common.ToastUtil;
import com.zenronex.tomato.db.model.Plan;
import com.zenronex.tomato.db.repository.PlanRepository;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.view.CommonDialog;

import java.util.Calendar;

/**
 * 未来计划
 */

public class FuturePlanAcitivty extends BaseActivity {

    private RecyclerView mRvPlan;
    private FuturePlanAdapter mFuturePlanAdapter;
    private PlanRepository mPlanRepository;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_plan);
        initToolBar();
        setTitle(R.string.future_plan);

        mPlanRepository = RepositoryFactory.getInstance().getPlanRepository();
        mRvPlan = findViewById(R.id.rv_plan);
        mRvPlan.setLayoutManager(new LinearLayoutManager(this));
        mFuturePlanAdapter = new FuturePlanAdapter(this);
        mRvPlan.setAdapter(mFuturePlanAdapter);
        mFuturePlanAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                deletePlan(mFuturePlanAdapter.getItem(position));
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        refresh();
    }

    private void refresh() {
        mFuturePlanAdapter.setNewData(mPlanRepository.queryAll());
    }

    private void showAddDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_plan, null);
        final EditText etTitle = view.findViewById(R.id.et_title);
        final TextView tvDate = view.findViewById(R.id.tv_date);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(FuturePlanAcitivty.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        Calendar date = Calendar.getInstance();
                        date.set(year, month, dayOfMonth);
                        tvDate.setText(DateUtil.mFormatter.format(date.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_plan)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = etTitle.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            ToastUtil.showLongToast(FuturePlanAcitivty.this, getString(R.string.titile_not_null));
                            return;
                        }
                        Plan plan = new Plan();
                        plan.setTitle(title);
                        // 没选日期时为空串，列表只显示标题
                        plan.setDate(tvDate.getText().toString());
                        mPlanRepository.save(plan);
                        refresh();
                    }
                })
                .show();
    }

    private void deletePlan(final Plan plan) {
        CommonDialog dialog = new CommonDialog(this, getString(R.string.hint), getString(R.string.delete_plan_tips));
        dialog.setOnSureClickListener(new CommonDialog.OnsureClickListener() {
            @Override
            public void onSureClick() {
                mPlanRepository.delete(plan);
                refresh();
            }
        });
        dialog.show();
    }
}
