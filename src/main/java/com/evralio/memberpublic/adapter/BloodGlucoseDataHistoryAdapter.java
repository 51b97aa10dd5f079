/*
 * Formats blood glucose history rows from each record's date string, reading value, time-of-day
 * code, note and input source. The date is split by fixed character positions. The month is shown
 * with a Chinese numeral and the day without a leading zero. The time code maps to a fixed label,
 * blank notes get a placeholder, and the first letter of the source decides manual versus device.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodGlucoseDataModel;

import java.util.List;

public class BloodGlucoseDataHistoryAdapter extends BaseListAdapter<BloodGlucoseDataModel> {

    /**
     * Indexed directly by the parsed month number, so entry 0 is padding and months 1 to 12 land
     * on their own numerals.
     */
    private String[] monthArr = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    public BloodGlucoseDataHistoryAdapter(Context context, List<BloodGlucoseDataModel> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, BloodGlucoseDataModel model, int position) throws Exception {
        // The date must be at least 10 characters with year at 0-3, month at 5-6 and day at 8-9,
        // as in yyyy-MM-dd. Shorter strings throw StringIndexOutOfBoundsException.
        String year = model.getDate().substring(0, 4);
        String month = model.getDate().substring(5, 7);
        String day = model.getDate().substring(8, 10);
        // A day of "05" shows as "5", while "15" is shown unchanged.
        if ("0".equals(day.substring(0, 1))) {
            viewHolder.setText(R.id.tv_day, day.substring(1, 2));
        } else {
            viewHolder.setText(R.id.tv_day, day);
        }
        // Month "03" parses to 3 and selects monthArr[3], followed by the month character.
        viewHolder.setText(R.id.tv_month, monthArr[Integer.parseInt(month)] + "月")//月
                .setText(R.id.tv_year, year)//年
                .setText(R.id.tv_xue_tang, model.getBloodGlucose() + "mmol/L");//血糖值
        // A code not listed here leaves the time label as it was.
        switch (model.getTimeQuantum()) {
            case "ES":
                viewHolder.setText(R.id.tv_time_type, "晨起空腹");//血糖时间点
                break;
            case "AB":
                viewHolder.setText(R.id.tv_time_type, "早餐后");//血糖时间点
                break;
            case "BL":
                viewHolder.setText(R.id.tv_time_type, "午餐前");//血糖时间点
                break;
            case "AL":
                viewHolder.setText(R.id.tv_time_type, "午餐后");//血糖时间点
                break;
            case "BD":
                viewHolder.setText(R.id.tv_time_type, "晚餐前");//血糖时间点
                break;
            case "AD":
                viewHolder.setText(R.id.tv_time_type, "晚餐后");//血糖时间点
                break;
            case "BS":
                viewHolder.setText(R.id.tv_time_type, "睡前");//血糖时间点
                break;
            default:
                break;
        }
        // Empty notes and the literal strings "null" and "(null)" all show the placeholder
        // instead.
        viewHolder.setText(R.id.tv_describe, !TextUtils.isEmpty(model.getDescription()) && !"null".equals(model.getDescription()) && !"(null)".equals(model.getDescription()) ? model.getDescription() : "未填写备注");//备注
        // A source starting with "I" is shown as manual input. Anything else is shown as device
        // collection, and an empty source throws.
        if ("I".equals(model.getInputFrom().substring(0, 1))) {
            viewHolder.setText(R.id.tv_from, "手动输入");//来源
        } else {
            viewHolder.setText(R.id.tv_from, "设备采集");//来源
        }
    }
}
