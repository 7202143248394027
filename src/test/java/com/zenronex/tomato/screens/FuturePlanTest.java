/*
 * Checks the future plan screen: adding plans through its dialog and the date picker, the day
 * count each row shows against today, and deleting a plan after a confirm dialog. addPlan() drives
 * the dialogs the way a user does, plans() reads the saved plans straight from the repository, and
 * rows() collects the visible texts of each list row for comparison. The screen height is set
 * large so the rows compared are laid out as list children.
 */
package com.zenronex.tomato.screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenronex.tomato.AppDriver;
import com.zenronex.tomato.R;
import com.zenronex.tomato.activity.FuturePlanAcitivty;
import com.zenronex.tomato.db.model.Plan;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Future plans are added with or without a date, show the days to or since it, and are deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FuturePlanTest {

    @Test
    public void plansShowTheirDayCountAndADeletedPlanIsGone() throws Exception {
        Activity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FuturePlanAcitivty.class));
        LocalDate today = LocalDate.now();

        // A blank title is refused with a toast and nothing is saved.
        addPlan(screen, "  ", null);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, plans().size());

        // 120 days either way also crosses a summer-time change in zones that have one.
        addPlan(screen, "今天的", today);
        addPlan(screen, "过去的", today.minusDays(120));
        addPlan(screen, "将来的", today.plusDays(120));
        addPlan(screen, "没日期", null);
        // Rows appear in the order added; the date prints as yyyy-MM-dd, the form
        // LocalDate.toString gives, and the undated plan shows its title only, as its date views
        // are not visible.
        assertEquals("[今天的 " + today + " 今天, "
                + "过去的 " + today.minusDays(120) + " 已经 120 天, "
                + "将来的 " + today.plusDays(120) + " 还有 120 天, "
                + "没日期]", rows(screen).toString());

        // A tap asks first; only the sure button deletes.
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        // Row 1 is the past plan; cancel keeps all four, sure removes it and leaves three.
        list.getChildAt(1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该计划吗？", ((TextView) ask.findViewById(R.id.tv_desc)).getText().toString());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertEquals(4, plans().size());
        list.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        AppDriver.idle(0);
        assertEquals(3, plans().size());
        assertEquals("[今天的 " + today + " 今天, 将来的 " + today.plusDays(120) + " 还有 120 天, 没日期]",
                rows(screen).toString());
    }

    /** Fills the add dialog as a user does: title, the date through the date picker, then OK. */
    private static void addPlan(Activity screen, String title, LocalDate date) {
        screen.findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        if (date != null) {
            dialog.findViewById(R.id.tv_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from 0, so LocalDate's 1-12 month is lowered by one.
            picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            // The picker is confirmed before the add dialog, which is still the dialog held in
            // dialog, is confirmed.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
    }

    private static List<Plan> plans() {
        return RepositoryFactory.getInstance().getPlanRepository().queryAll();
    }

    /** Each row's shown texts, joined by spaces. */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_plan);
        List<String> rows = new ArrayList<>();
        // Reads only laid-out children, so a row off screen would not be listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            shownTexts(list.getChildAt(i), row);
            // Each text is followed by a space, and trim removes the last one.
            rows.add(row.toString().trim());
        }
        return rows;
    }

    private static void shownTexts(View view, StringBuilder out) {
        // A hidden or gone view is skipped along with all it holds, so unused date views add no
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested first, so buttons and edit fields, which are TextViews, give their
        // text and are not descended into.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
