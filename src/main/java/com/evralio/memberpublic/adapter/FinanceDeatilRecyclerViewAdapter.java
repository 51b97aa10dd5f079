/*
 * Builds a finance history list in which each row shows one payment or refund, grouped under month
 * headers. The year and month come from the first ten characters of the pay time. judgeMap
 * remembers which row position carries each month's header, so only that row shows it. monthMap
 * holds each month's total, supplied through putMonth before rows bind. For the two known pay
 * types, the row text highlights the doctor's name using setSpecifiedTextsColor, which colours
 * every occurrence of a part of the text.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.FinanceDetailModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FinanceDeatilRecyclerViewAdapter extends BaseRecyclerListAdapter<FinanceDetailModel> {

    private HashMap<String, String> judgeMap = new HashMap<>();
    private HashMap<String, String> monthMap = new HashMap<>();
    private static final String ONCE_ORDER = "singleVideo";
    private static final String PRIVATE_DOCTOR = "privateDoctor";
    private static final String WECHAT_PAY_TYPE = "wx";
    private final String PAY_TYPE = "pay";
    /**
     * Calendar.MONTH counts from 0, so one is added to get 1 to 12; it is read once, when the
     * adapter is built.
     */
    private int mMonth ;

    public FinanceDeatilRecyclerViewAdapter(Context mContext, int layoutId, List<FinanceDetailModel> mData) {
        super(mContext, layoutId, mData);
        mMonth= Calendar.getInstance().get(Calendar.MONTH)+1;
    }

    @Override
    public void getView(RecyclerViewHoler holer, FinanceDetailModel model, int position) throws Exception {
        // For a time starting yyyy-MM-dd, times holds year, month and day as text. The month keeps
        // the form it has in the time (for example 05), so monthMap keys must use that same form.
        String[] times = model.getAPPLYPAYTIME().substring(0, 10).split("-");
        String allExpend = monthMap.get(times[1]);
        // judgeMap records, per year and month, the position that shows the title, so rebinding
        // that position shows it again. Call rerefresh() after the data changes.
        String monthKey = times[0] + "-" + times[1];
        String titlePosition = judgeMap.get(monthKey);
        if (titlePosition == null || titlePosition.equals(String.valueOf(position))) { //每个月第一个支出
            holer.setVisible(R.id.ll_month_title);

            // parseInt drops a leading zero, so "05" gives 5 and can be compared with the 1-based
            // mMonth.
            int month = Integer.parseInt(times[1]);
            if (month == mMonth ){
                holer.setText(R.id.tv_month_name,"本月");
            } else {
                holer.setText(R.id.tv_month_name,times[1] + "月");
            }
            // The total must already be stored through putMonth under this month text; a missing
            // entry is concatenated as the text null.
            holer.setText(R.id.tv_month_expend,allExpend + "元");
            judgeMap.put(monthKey, String.valueOf(position));
        } else {
            holer.setGone(R.id.ll_month_title);
        }

        TextView tv_expend_type_text = (TextView) holer.getView(R.id.tv_expend_type_text);

        // Only these two pay types set tv_expend_type_text.
        if (ONCE_ORDER.equals(model.getPAYTYPE())) {
            String firstLetter = model.getREALNAME();
            String target = "预约" + firstLetter +  "医生的单次视频咨询";
            String part =firstLetter ;
            setSpecifiedTextsColor(target, part, mContext.getResources().getColor(R.color.Cambridge_blue), tv_expend_type_text);
        } else if (PRIVATE_DOCTOR.equals(model.getPAYTYPE())) {
            String firstLetter = model.getREALNAME();
            String target = "绑定" + firstLetter +  "医生为您的私人医生";
            String part =firstLetter ;
            setSpecifiedTextsColor(target, part, mContext.getResources().getColor(R.color.Cambridge_blue), tv_expend_type_text);
        }
        if (WECHAT_PAY_TYPE.equals(model.getPaycanal())) {
            holer.setText(R.id.tv_pay_type,"微信支付");
        }
        holer.setText(R.id.tv_expend_date, times[0] + "年" + times[1] + "月" + times[2] + "日")
                .setText(R.id.tv_expend_money, model.getActualPay() + "元")
                .setText(R.id.tv_state_text, model.getType().equals(PAY_TYPE) ? "支付" : "退款");
    }

    /**
     * @param text 需要操作的文字信息
     * @param specifiedTexts  需要指定的文字信息
     * @param color           显示文字的颜色
     * @param tv              view控件
     */
    public void setSpecifiedTextsColor(String text, String specifiedTexts, int color, TextView tv) {
        // Finds every non-overlapping occurrence of specifiedTexts by searching the rest of the
        // text after each match. For text "abab" and part "ab", the first match is at 0 and the
        // search restarts at 2. The second match is found at 0 in "ab", which gives 2, and the
        // next search in "" returns -1. Spans then cover 0 to 2 and 2 to 4.
        List<Integer> sTextsStartList = new ArrayList<>();
        int sTextLength = specifiedTexts.length();
        String temp = text;
        int lengthFront = 0;//记录被找出后前面的字符串的长度
        int start = 0;
        // An empty part would always be found at index 0 and never advance, so the search is
        // skipped and no span is added.
        if (sTextLength > 0) {
            do {
                start = temp.indexOf(specifiedTexts);
                if (start != -1) {
                    start = start + lengthFront;
                    sTextsStartList.add(start);
                    lengthFront = start + sTextLength;
                    temp = text.substring(lengthFront);
                }
            } while (start != -1);
        }
        SpannableStringBuilder styledText = new SpannableStringBuilder(text);
        for (Integer i : sTextsStartList) {
            // Each range gets its own span object, because setting one span object again moves it
            // rather than adding a second copy.
            styledText.setSpan(new ForegroundColorSpan(color), i, i + sTextLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(styledText);
    }

    public void rerefresh() {
        // Clears the header positions so each month's header goes to the first of its rows that
        // binds after the refresh.
        judgeMap.clear();
        notifyDataSetChanged();
    }

    public void putMonth(String month, String expend) {
        // The month key must match the month text taken from the pay time, for example 05.
        monthMap.put(month, expend);
    }
}
