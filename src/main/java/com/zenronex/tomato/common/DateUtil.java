/*
 * Date and repeat helpers for a to-do app. They turn the current clock and stored "yyyy-MM-dd"
 * strings into formatted labels, day counts, week and month lists, and Chinese due-date and repeat
 * descriptions. Most methods parse with the shared static formatters and swallow parse errors,
 * returning an empty string, false or the current date instead. getRepeatThingNearDate computes a
 * repeating item's next due date from its repeat code: 1 daily, 2 weekly with a weekDay digit
 * string, 3 monthly. finishThing combines it with compareDate and compareDate2 to either close a
 * Thing or record a finished copy and move the original forward, saving through RepositoryFactory
 * and posting on the default EventBus.
 */
package com.zenronex.tomato.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.model.TodoDoneData;
import com.zenronex.tomato.db.repository.RepositoryFactory;
import com.zenronex.tomato.event.SortChangeEvent;
import com.zenronex.tomato.event.TodoDoneEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DateUtil {
    /**
     * Far-future due date for items with no end. getOffTime and getOffTime2 show any date in year
     * 2099 as never ending, so this value always takes that branch.
     */
    public static String noFinishDate = "2099-12-31";

    /**
     * Shared "yyyy-MM-dd" formatter used by most parsing in this class. It has the same pattern as
     * yearMonthDayFormat, so strings written by either one parse with the other.
     */
    public static SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Pattern of the full timestamps written by getCurrentDateTime. getFinishTime parses with this
     * same instance, so stored finish times must come from it.
     */
    public static SimpleDateFormat yearMonthDayHourMinSecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
    /**
     * Short month-and-day label used for due dates in the current year. expireYearMonthDayFormat
     * below adds the year for dates in another year.
     */
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日");
    public static SimpleDateFormat expireYearMonthDayFormat = new SimpleDateFormat("yyyy年M月d日");

    public static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Output of getFinishTime: month, day and 24-hour time, without the year.
     */
    public static SimpleDateFormat finishTimeFormat = new SimpleDateFormat("M月d日 HH:mm");

    /**
     * 获取当前的日期和时间
     */
    public static String getCurrentDateTime() {
        Date date = new Date(System.currentTimeMillis());
        return yearMonthDayHourMinSecondFormat.format(date);
    }

    /**
     * 获取完成的日期和时间
     */
    public static String getFinishTime(String dateString) {
        String format = "";
        try {
            // The input must match yearMonthDayHourMinSecondFormat, as getCurrentDateTime
            // produces. A string that fails to parse yields "" rather than an exception.
            Date parse = yearMonthDayHourMinSecondFormat.parse(dateString);
            format = finishTimeFormat.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * 当前的日期
     */
    public static String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        // A fresh formatter with the same pattern as mFormatter, so the result is today's date in
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 获取昨天的日期
     */
    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on the first of a month this
        // gives the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return mFormatter.format(calendar.getTime());
    }

    /**
     * 当前是本月的第几日
     */
    public static String getCurrentDay() {
        Date date = new Date(System.currentTimeMillis());
        // Two-digit day of the month, e.g. "05" on the fifth.
        return new SimpleDateFormat("dd").format(date);
    }

    /**
     * 当前星期的开始日期
     */
    public static String getThisWeekBeginDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Setting DAY_OF_WEEK keeps the calendar inside its current week as the default locale
        // defines it. Which Monday is returned therefore depends on that locale's first day of
        // week.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return sdf.format(c.getTime());
    }

    /**
     * 当前的月份
     */
    public static String getCurrentMonth() {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy-MM").format(date);
    }


    /**
     * 当前的年月
     */
    public static String getCurrentYearAndMonth() {
        Date date = new Date(System.currentTimeMillis());
        // The month is zero-padded here, while getCurrentYearAndMonth2 prints it without padding.
        return new SimpleDateFormat("yyyy年MM月").format(date);
    }

    /**
     * 当前的年月
     */
    public static String getCurrentYearAndMonth2() {
        Date date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy年M月").format(date);
    }

    /**
     * 获取当前日期后x天的日期
     */
    public static String getCurrentAfterDate(int index) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, index);// 整数往后推,负数往前移动
        date = calendar.getTime();
        return format.format(date);
    }


    public static boolean isOverDue(String dateString) {
        try {
            // Both dates sit at midnight at the start of their day, so only the day counts.
            Date endDate = mFormatter.parse(dateString);
            Date nowDate = mFormatter.parse(mFormatter.format(new Date()));
            long diff = endDate.getTime() - nowDate.getTime();
            // A negative difference means that the due day has passed. A date equal to today is
            // not overdue, yesterday is. Parse failures fall through to false.
            if (diff < 0) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 获取最近7天的日历
     */
    public static List<String> getLast7Days() {
        List<String> dateStrs = new ArrayList<>();
        //取时间
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Offsets -6 through 0 give seven dates, oldest first, ending with today. The calendar is
        // reset to now on every pass so the offsets do not accumulate.
        for (int i = -6; i <= 0; i++) {
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            String dateString = format.format(calendar.getTime());
            dateStrs.add(dateString);
        }
        return dateStrs;
    }

    /**
     * 获取最近7周的日历
     */
    public static List<String> getLast7Weeks() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting one and mapping Sunday's 0
        // to 7 gives Monday = 1 through Sunday = 7.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        // Days left until Sunday. On a Wednesday day is 3, so four days are added and the calendar
        // lands on the coming Sunday; on a Sunday nothing is added.
        int addDay = 7 - day;
        calendar.add(Calendar.DAY_OF_MONTH, addDay);

        List<String> dateStrs = new ArrayList<>();
        //取时间
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar2 = Calendar.getInstance();
        // Offsets -7 through 0 give eight Sundays, oldest first, ending with the Sunday that
        // closes the current week.
        for (int i = -7; i <= 0; i++) {
            calendar2.setTime(date);
            calendar2.add(Calendar.WEEK_OF_YEAR, i);
            String dateString = format.format(calendar2.getTime());
            dateStrs.add(dateString);
        }
        return dateStrs;
    }

    /**
     * 获取最近7个月的日历
     */
    public static List<String> getLast7Month() {
        List<String> dateStrs = new ArrayList<>();
        //取时间
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        // Seven "yyyy-MM" months, oldest first, ending with the current month. Any day-of-month
        // clamping that Calendar.add does near month ends does not affect the printed month.
        for (int i = -6; i <= 0; i++) {
            calendar.setTime(date);
            calendar.add(Calendar.MONTH, i);
            String dateString = format.format(calendar.getTime());
            dateStrs.add(dateString);
        }
        return dateStrs;
    }


    /**
     * 获取年月日的日期
     */
    public static String getYearMonthDayDateStr(String dateStr) {
        String to = "";
        try {
            // Parsing and formatting with the same pattern normalises the string. The lenient
            // default parser accepts single-digit months and days, and they come back zero-padded.
            // An unparseable input yields "".
            Date date = mFormatter.parse(dateStr);
            to = yearMonthDayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return to;
    }


    /**
     * 获取当前日期年月日的日期
     */
    public static String getTodayYearMonthDayDateStr() {
        String to = "";
        try {
            Date date = new Date();
            to = yearMonthDayFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return to;
    }

    /**
     * 获取明天年月日的日期
     */
    public static String getTomorrowYearMonthDayDateStr() {
        String to = "";
        try {
            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, 1);// 今天+1天
            date = c.getTime();
            to = yearMonthDayFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return to;
    }

    /**
     * 获取该日的开始时间
     */
    @NonNull
    public static Calendar getCalendar(Date date) {
        // Keeps the calendar date of the given Date in the default time zone and clears the time
        // fields, giving that day's midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 获取距离某一天的天数
     */
    public static int getSolarDayCount(int year, int monthOfYear, int dayOfMonth) {
        //两个日期都统一到0点，避免不足一天的时间差影响结果
        Calendar ca1 = Calendar.getInstance();
        // ca1 becomes today's midnight, so part-days cannot shift the count.
        ca1.set(Calendar.HOUR_OF_DAY, 0);
        ca1.set(Calendar.MINUTE, 0);
        ca1.set(Calendar.SECOND, 0);
        ca1.set(Calendar.MILLISECOND, 0);
        Calendar ca2 = Calendar.getInstance();
        ca2.set(Calendar.YEAR, year);
        // monthOfYear is Calendar's zero-based month, so 0 is January. An out-of-range day rolls
        // into the neighbouring month because Calendar is lenient by default.
        ca2.set(Calendar.MONTH, monthOfYear);
        ca2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        ca2.set(Calendar.HOUR_OF_DAY, 0);
        ca2.set(Calendar.MINUTE, 0);
        ca2.set(Calendar.SECOND, 0);
        ca2.set(Calendar.MILLISECOND, 0);
        // Both values are midnights, so the difference is a whole number of days: a target nine
        // days ahead gives 9 and a past day gives a negative count.
        long mls = ca2.getTime().getTime() - ca1.getTime().getTime();
        //计算相差天数
        return (int) (mls / (24 * 60 * 60 * 1000));
    }

    /**
     * 获取距离某一天的天数
     */
    public static int getStrDayCount(String dateStr) {
        Date date = new Date();
        try {
            // If parsing fails, date stays at now and the result is 0, the same as for today's
            // date.
            date = DateUtil.yearMonthDayFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //两个日期都统一到0点，避免不足一天的时间差影响结果
        Calendar ca1 = Calendar.getInstance();
        ca1.set(Calendar.HOUR_OF_DAY, 0);
        ca1.set(Calendar.MINUTE, 0);
        ca1.set(Calendar.SECOND, 0);
        ca1.set(Calendar.MILLISECOND, 0);
        Calendar ca2 = Calendar.getInstance();
        ca2.setTime(date);
        ca2.set(Calendar.HOUR_OF_DAY, 0);
        ca2.set(Calendar.MINUTE, 0);
        ca2.set(Calendar.SECOND, 0);
        ca2.set(Calendar.MILLISECOND, 0);
        // Same midnight-to-midnight difference as getSolarDayCount: tomorrow gives 1 and yesterday
        // gives -1. Rounded, since a summer-time change makes a day 23 or 25 hours long.
        long mls = ca2.getTime().getTime() - ca1.getTime().getTime();
        //计算相差天数
        return (int) Math.round(mls / (24 * 60 * 60 * 1000.0));
    }

    /**
     * 获取今日的开始日期
     */
    public static String getDayEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Returns today's "yyyy-MM-dd"; mFormatter prints only the date, not the cleared time
        // fields.
        return mFormatter.format(calendar.getTime());
    }

    /**
     * 获取明日的开始日期
     */
    public static String getTomorrowEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);// 今天+1天
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Tomorrow's date string, rolling over month and year ends through Calendar.add.
        return mFormatter.format(calendar.getTime());
    }


    /**
     * 获取今年最后一天的日期
     */
    public static Calendar getYearEnd() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum(MONTH) is December's index 11, and the next line sets the day to that
        // month's last day, 31. The current time of day is kept, not cleared.
        calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        return calendar;
    }

    /**
     * 获取本月最后一天的日期
     */
    public static Calendar getMonthEnd() {
        Calendar calendar = Calendar.getInstance();
        // The last day of the current month, e.g. 28 or 29 in February, with the current time of
        // day kept.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        return calendar;
    }

    /**
     * 获取今日所在周的周日的日期
     */
    public static Calendar getWeekEnd() {
        Calendar calendar = Calendar.getInstance();
        // The actual maximum of DAY_OF_WEEK is Saturday (7), set within the current week as the
        // default locale defines it. Adding one day then reaches the Sunday right after that
        // Saturday, with the current time of day kept.
        calendar.set(Calendar.DAY_OF_WEEK, //设置当前日期为这一周的最后一天
                calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
        calendar.add(Calendar.DAY_OF_WEEK, 1);// 当前日期+1天
        return calendar;
    }



    /**
     * 获取周几
     */
    public static String getWeek(Calendar calendar) {
        //获取星期
        String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting one indexes this
        // array, which starts at Sunday.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 获取到期时间
     */
    public static String getOffTimeByDateStr(String dateStr) {
        try {
            // The parsed date sits at midnight, which getOffTime's whole-day difference relies on.
            // Any exception gives "".
            Date date = mFormatter.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return getOffTime(calendar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取到期时间
     */
    public static String getOffTime(Calendar c) {
        String offTime = "";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Whole days from today's midnight to c, truncated toward zero. The count is exact when c
        // is also at midnight, as getOffTimeByDateStr supplies: three days ahead gives 3 and
        // yesterday gives -1.
        Long days = (c.getTime().getTime() - calendar.getTime().getTime()) / (1000 * 60 * 60 * 24);
        // The year is checked before the day count, so the noFinishDate sentinel shows as never
        // ending rather than as a far-off date.
        if (c.get(Calendar.YEAR) == 2099) {
            offTime = "永不结束";
        } else if (days < 0) {
            //逾期
            if (days == -1) {
                offTime = "昨天";
            } else {
                // Older overdue dates, like future dates past tomorrow, show month and day within
                // the current year and include the year otherwise.
                offTime += calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                        ? monthDayFormat.format(c.getTime())
                        : expireYearMonthDayFormat.format(c.getTime());
            }
        } else {
            //正常期限
            if (days == 0) {
                offTime = "今天";
            } else if (days == 1) {
                offTime = "明天";
            } else {
                offTime += calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                        ? monthDayFormat.format(c.getTime())
                        : expireYearMonthDayFormat.format(c.getTime());
            }
        }
        return offTime;
    }

    /**
     * 获取到期时间
     */
    public static String getOffTime2(Calendar c) {
        String offTime = "";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Same day count and branching as getOffTime; only the labels differ, each carrying the
        // deadline prefix.
        Long days = (c.getTime().getTime() - calendar.getTime().getTime()) / (1000 * 60 * 60 * 24);
        if (c.get(Calendar.YEAR) == 2099) {
            offTime = "截止:永不结束";
        } else if (days < 0) {
            //逾期
            if (days == -1) {
                offTime = "截止:昨天";
            } else {
                offTime = "截止" + (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                        ? monthDayFormat.format(c.getTime())
                        : expireYearMonthDayFormat.format(c.getTime()));
            }
        } else {
            //正常期限
            if (days == 0) {
                offTime = "截止:今天";
            } else if (days == 1) {
                offTime = "截止:明天";
            } else {
                offTime = "截止" + (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                        ? monthDayFormat.format(c.getTime())
                        : expireYearMonthDayFormat.format(c.getTime()));
            }
        }
        return offTime;
    }

    /**
     * 获取到期时间
     */
    public static String getOffTime3(Calendar c) {
        String offTime = "";

        Date now = new Date();

        // All three values are measured from the current instant, not from midnight. days
        // therefore counts full 24-hour spans left, not calendar days.
        Long days = (c.getTime().getTime() - now.getTime()) / (1000 * 60 * 60 * 24);
        Long hours = (c.getTime().getTime() - now.getTime()) / (1000 * 60 * 60);
        // mins is the remainder after whole hours. With 26 hours 30 minutes left, hours is 26,
        // mins is 30, and days is 1, so the "tomorrow" label is used.
        Long mins = (c.getTime().getTime() - now.getTime() - hours * 60 * 60 * 1000) / (1000 * 60);

        // Any past instant counts as overdue before the day-based labels are considered.
        if (c.getTime().getTime() - now.getTime() < 0) {
            //逾期
            offTime = "截止:已逾期";
        } else {
            //正常期限
            if (days == 0) {
                // With under 24 hours left, the label shows the remaining hours and minutes, e.g.
                // 5 and 12 for 5 h 12 min.
                offTime = "截止:今天还剩" + hours + "小时" + mins + "分钟";
            } else if (days == 1) {
                offTime = "截止:明天 还剩" + days + "天";
            } else if (days == 2 || days == 3) {
                // Two or three full days left show the weekday from getWeek. Four or more add the
                // month and day.
                offTime = "截止:本" + getWeek(c) + " 还剩" + days + "天";
            } else {
                offTime = "截止:" + monthDayFormat.format(c.getTime()) + " " + getWeek(c) + " 还剩" + days + "天";
            }
        }
        return offTime;
    }


    /**
     * 重复描述
     */
    public static String getRepeatStr(int repeat, String weekDay, String dateStr) {
        // Repeat codes: 0 none, 1 daily, 2 weekly by weekDay, 3 monthly. Any other value falls
        // back to no repeat.
        String repeatStr = "不重复";
        switch (repeat) {
            case Constants.NO_REPEAT:
                repeatStr = "不重复";
                break;
            case Constants.REPEAT_DAY:
                repeatStr = "每天";
                break;
            // The weekly text is built after the switch from weekDay, so this case leaves the
            // default in place for now.
            case Constants.REPEAT_WEEK:
                break;
            case Constants.REPEAT_MONTH:
                // Without a date only the generic monthly label is given. With one, its day of
                // month is appended, e.g. a plan on the 15th gives 每月15号.
                if (TextUtils.isEmpty(dateStr)) {
                    repeatStr = "每月";
                } else {
                    Date date = null;
                    try {
                        date = mFormatter.parse(dateStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar planCalendar = Calendar.getInstance();
                    planCalendar.setTime(date);
                    repeatStr = "每月" + planCalendar.get(Calendar.DAY_OF_MONTH) + "号";
                }
                break;
            default:
                repeatStr = "不重复";
                break;
        }
        if (repeat == Constants.REPEAT_WEEK) {
            // weekDay holds digits 1 to 7 for Monday to Sunday. Exactly the five digits 1 to 5, in
            // any order, count as workdays.
            if (weekDay.length() == 5 && weekDay.contains("1") && weekDay.contains("2") && weekDay.contains("3") && weekDay.contains("4") && weekDay.contains("5")) {
                repeatStr = "工作日";
            } else {
                // Days are appended in Monday-to-Sunday order whatever their order in weekDay,
                // each followed by a separator. "135" yields Monday, Wednesday and Friday joined
                // by 、.
                repeatStr = "每";
                if (weekDay.contains("1")) {
                    repeatStr += "周一、";
                }
                if (weekDay.contains("2")) {
                    repeatStr += "周二、";
                }
                if (weekDay.contains("3")) {
                    repeatStr += "周三、";
                }
                if (weekDay.contains("4")) {
                    repeatStr += "周四、";
                }
                if (weekDay.contains("5")) {
                    repeatStr += "周五、";
                }
                if (weekDay.contains("6")) {
                    repeatStr += "周六、";
                }
                if (weekDay.contains("7")) {
                    repeatStr += "周日、";
                }
            }
            // Drops the separator left after the last day. If weekDay contains none of the digits
            // 1 to 7, the result is just the leading 每.
            if (!TextUtils.isEmpty(repeatStr)) {
                if (repeatStr.endsWith("、")) {
                    repeatStr = repeatStr.substring(0, repeatStr.length() - 1);
                }
            }
        }
        return repeatStr;
    }

    /**
     * 根据年月日获取选择的日期
     */
    public static String getSelectDay(int year, int month, int day) {
        String dateStr = "";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // month is one-based here, unlike Calendar.MONTH. A day past the month's end rolls into
        // the next month because Calendar is lenient by default.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        dateStr = mFormatter.format(date);
        return dateStr;
    }

    /**
     * 获取下一个需要执行的循环任务日期
     */
    public static String getRepeatThingNowDate(String expire, String repeatExpire, int repeat, String weekDay) {

        Date repeatExpireDate = null;
        // An empty or unparseable string leaves the date null.
        if (!TextUtils.isEmpty(repeatExpire)) {
            try {
                repeatExpireDate = mFormatter.parse(repeatExpire);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Date planDate = null;
        if (!TextUtils.isEmpty(expire)) {
            try {
                planDate = mFormatter.parse(expire);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Calendar planBaseCalendar = Calendar.getInstance();
        if (planDate != null) {
            planBaseCalendar.setTime(planDate);
        }
        Calendar calendar = Calendar.getInstance();
        // The result starts from repeatExpire, not expire, or from today when it is left null. For
        // every repeat code other than weekly, that date is returned unchanged.
        if (repeatExpireDate != null) {
            calendar.setTime(repeatExpireDate);
        }
        switch (repeat) {
            case Constants.REPEAT_WEEK:
                //每周
                int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
                // Each weekDay digit becomes a Calendar weekday constant by adding one, with 7
                // (Sunday) wrapping from 8 to Calendar.SUNDAY = 1. "135" becomes [2, 4, 6].
                char[] chars = weekDay.toCharArray();
                List<Integer> weekDays = new ArrayList<>();
                for (int i = 0; i < chars.length; i++) {
                    //weekDay中7代表周日，转换为Calendar的星期值
                    int day = Integer.parseInt(String.valueOf(chars[i])) + 1;
                    if (day == 8) {
                        day = Calendar.SUNDAY;
                    }
                    weekDays.add(day);
                }
                // If repeatExpire already falls on a chosen weekday it is kept. Otherwise the next
                // chosen day later in the same week is used.
                if (!weekDays.contains(nowDay)) {
                    Collections.sort(weekDays);
                    int setWeekDay = -1;
                    for (int i = 0; i < weekDays.size(); i++) {
                        Integer day = weekDays.get(i);
                        // Example: repeatExpire on a Thursday (5) with [2, 4, 6] moves to Saturday
                        // (6) of that week.
                        if (day > nowDay) {
                            setWeekDay = day;
                            calendar.set(Calendar.DAY_OF_WEEK, setWeekDay);
                            break;
                        }
                    }
                    // No chosen day remains this week, so the calendar moves one week ahead and
                    // takes the earliest chosen weekday. Setting DAY_OF_WEEK follows the default
                    // locale's week layout.
                    if (setWeekDay == -1) {
                        setWeekDay = weekDays.get(0);
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        calendar.set(Calendar.DAY_OF_WEEK, setWeekDay);
                    }
                }
                break;
            default:
                break;
        }
        return DateUtil.mFormatter.format(calendar.getTime());
    }

    /**
     * 获取下一个默认规划执行日
     */
    public static String getRepeatThingNearDate(String monthExpire, String repeatExpire, String expire, int repeat, String weekDay) {

        // calendar starts at now and is replaced by expire when that parses. Daily and weekly
        // repeats move past this base; other codes return it as is.
        Calendar calendar = Calendar.getInstance();
        Calendar repeatExpireCalendar = Calendar.getInstance();
        Calendar monthExpireCalendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(expire)) {
            try {
                calendar.setTime(mFormatter.parse(expire));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(repeatExpire)) {
            try {
                repeatExpireCalendar.setTime(mFormatter.parse(repeatExpire));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(monthExpire)) {
            try {
                monthExpireCalendar.setTime(mFormatter.parse(monthExpire));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // repeat 1 adds one day, 2 moves to the next chosen weekday, and 3 adds one month. Other
        // codes leave the base date.
        switch (repeat) {
            case Constants.REPEAT_DAY:
                //每天
                calendar.add(Calendar.DATE, 1);
                break;
            case Constants.REPEAT_WEEK:
                //每周
                int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
                char[] chars = weekDay.toCharArray();
                List<Integer> weekDays = new ArrayList<>();
                for (int i = 0; i < chars.length; i++) {
                    //weekDay中7代表周日，转换为Calendar的星期值
                    int day = Integer.parseInt(String.valueOf(chars[i])) + 1;
                    if (day == 8) {
                        day = Calendar.SUNDAY;
                    }
                    weekDays.add(day);
                }
                // Unlike getRepeatThingNowDate, the base weekday itself is never kept: only a
                // strictly later weekday in the week qualifies. A weekly item due Monday with "1"
                // therefore moves to the following Monday.
                Collections.sort(weekDays);
                int setWeekDay = -1;
                for (int i = 0; i < weekDays.size(); i++) {
                    Integer day = weekDays.get(i);
                    if (day > nowDay) {
                        setWeekDay = day;
                        calendar.set(Calendar.DAY_OF_WEEK, setWeekDay);
                        break;
                    }
                }
                // Example: a base on Saturday (7) with [2, 4, 6] finds no later day, so the result
                // is the Monday of the following week.
                if (setWeekDay == -1) {
                    setWeekDay = weekDays.get(0);
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    calendar.set(Calendar.DAY_OF_WEEK, setWeekDay);
                }
                break;
            case Constants.REPEAT_MONTH:
                //每月
                calendar.add(Calendar.MONTH, 1);
                // Calendar.add clamps month-end overflow, so moving from the 31st into a 30-day
                // month lands on the 30th.
                int nextMonth = calendar.get(Calendar.MONTH);
                // getSumOfDayInMonth takes the month counted from 1.
                int sum = getSumOfDayInMonth(calendar.get(Calendar.YEAR), nextMonth + 1);
                // When the day count from getSumOfDayInMonth is below monthExpire's day of month,
                // the date is set to that count; otherwise to monthExpire's day, back from a
                // shorter month's last day.
                if (sum < monthExpireCalendar.get(Calendar.DAY_OF_MONTH)) {
                    calendar.set(Calendar.DAY_OF_MONTH, sum);
                    break;
                }
                calendar.set(Calendar.DAY_OF_MONTH, TextUtils.isEmpty(monthExpire) ? calendar.get(Calendar.DAY_OF_MONTH) : monthExpireCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return DateUtil.mFormatter.format(calendar.getTime());
    }

    /**
     * 获取月份的天数
     */
    public static int getSumOfDayInMonth(int y, int m) {
        return getSumOfDayInMonthForGregorianByMonth(y, m);
    }

    /**
     * 获取公历中每月的天数（按月份计算）
     */
    public static int getSumOfDayInMonthForGregorianByMonth(int y, int m) {
        // Example: m = 2 is March to GregorianCalendar, so day 0 is February's last day and the
        // result is 28 or 29, depending on y.
        return new GregorianCalendar(y, m, 0).get(Calendar.DAY_OF_MONTH);//第0日即上个月的最后一天
    }

    /**
     * 比较日期
     */
    public static boolean compareDate(String date1, String date2) {
        boolean same = false;
        try {
            Date d1 = mFormatter.parse(date1);
            Date d2 = mFormatter.parse(date2);
            long diff = d1.getTime() - d2.getTime();
            // True when date1 is on or before date2. An unparseable string gives false.
            if (diff <= 0) {
                same = true;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return same;
    }

    /**
     * 比较日期
     */
    public static boolean compareDate2(String date1, String date2) {
        boolean same = false;
        try {
            Date d1 = mFormatter.parse(date1);
            Date d2 = mFormatter.parse(date2);
            long diff = d1.getTime() - d2.getTime();
            // Strictly before: equal dates give false here but true in compareDate.
            if (diff < 0) {
                same = true;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return same;
    }

    public static void finishThing(Thing finishThing) {
        // Only repeating items with a repeat end date take the reschedule path. Everything else is
        // completed outright in the last branch.
        if (finishThing.getRepeat() != Constants.NO_REPEAT && !TextUtils.isEmpty(finishThing.getRepeatexpire())) {
            String nearDateString = "";
            // For an item already overdue, the next date is computed from yesterday instead, so
            // the next occurrence falls today or later rather than just after the stale due date.
            if (DateUtil.compareDate2(finishThing.getExpire(), DateUtil.getCurrentDate())) {
                nearDateString = getRepeatThingNearDate(finishThing.getMonthexpire(), finishThing.getRepeatexpire(), DateUtil.getYesterday(), finishThing.getRepeat(), finishThing.getWeekDay());
            } else {
                nearDateString = getRepeatThingNearDate(finishThing.getMonthexpire(), finishThing.getRepeatexpire(), finishThing.getExpire(), finishThing.getRepeat(), finishThing.getWeekDay());
            }
            // nearDateString on or before repeatexpire means another occurrence still fits;
            // otherwise the series is over.
            boolean isSmallDate = DateUtil.compareDate(nearDateString, finishThing.getRepeatexpire());
            if (!isSmallDate) {
                finishThing.setIsFinish(true);
                //设置事项完成时间
                finishThing.setFinishTime(DateUtil.getCurrentDateTime());
                RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(finishThing);
                TodoDoneData data = new TodoDoneData();
                data.setThingId(finishThing.getId());
                data.setCreateTime(DateUtil.getCurrentDateTime());
                RepositoryFactory.getInstance().getTodoDoneDataRepository().save(data);

                EventBus.getDefault().post(new TodoDoneEvent());
                //更新下类别的数量
                RepositoryFactory.getInstance().getSortRepository().minusCountBySortID(finishThing.getSortID());
                EventBus.getDefault().post(new SortChangeEvent());
            } else {
                //保存回数据库
                RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(finishThing);

                //添加一个已完成的
                Thing doneThing = new Thing();
                doneThing.setCreateDate(finishThing.getCreateDate());
                doneThing.setRepeat(Constants.NO_REPEAT);
                // Copied before finishThing's expire is moved forward below, so the done copy
                // keeps the date of the occurrence being completed.
                doneThing.setExpire(finishThing.getExpire());

                //然后修改待计划的日期
                finishThing.setExpire(nearDateString);

                //已完成添加数据
                doneThing.setIsFinish(true);
                doneThing.setFinishTime(DateUtil.getCurrentDateTime());
                doneThing.setCreateDate(DateUtil.getCurrentDateTime());
                doneThing.setSortID(finishThing.getSortID());
                doneThing.setRemark(finishThing.getRemark());
                doneThing.setWeekDay(finishThing.getWeekDay());
                doneThing.setTitle(finishThing.getTitle());
                doneThing.setMindTime(finishThing.getMindTime());
                doneThing.setTomatoCount(finishThing.getTomatoCount());
                doneThing.setLevel(finishThing.getLevel());
                doneThing.setRemindTime(finishThing.getRemindTime());
                RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(doneThing);
                TodoDoneData data = new TodoDoneData();
                data.setThingId(doneThing.getId());
                data.setCreateTime(DateUtil.getCurrentDateTime());
                RepositoryFactory.getInstance().getTodoDoneDataRepository().save(data);
                EventBus.getDefault().post(new TodoDoneEvent());

                //重置番茄数
                finishThing.setUsedTomataCount(0);
                // This save stores the moved due date and the reset tomato count, since the
                // earlier save in this branch ran before both changes. The sort count is not
                // decremented here because the original item stays open.
                RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(finishThing);
            }
        } else {
            // Non-repeating items, and repeating ones without an end date, are finished the same
            // way as the last occurrence above.
            finishThing.setIsFinish(true);
            //设置事项完成时间
            finishThing.setFinishTime(DateUtil.getCurrentDateTime());
            RepositoryFactory.getInstance().getThingRepository().saveOrUpdate(finishThing);

            TodoDoneData data = new TodoDoneData();
            data.setThingId(finishThing.getId());
            data.setCreateTime(DateUtil.getCurrentDateTime());
            RepositoryFactory.getInstance().getTodoDoneDataRepository().save(data);
            EventBus.getDefault().post(new TodoDoneEvent());

            //更新下类别的数量
            RepositoryFactory.getInstance().getSortRepository().minusCountBySortID(finishThing.getSortID());
            EventBus.getDefault().post(new SortChangeEvent());
        }
    }
}
