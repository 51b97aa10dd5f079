package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evralio.kangs.activity.PhotoWallActivity;
import com.evralio.memberpublic.activity.CureRecordActivityTwo;
import com.evralio.memberpublic.activity.ElectronHistoryActivity;
import com.evralio.memberpublic.activity.ShuiMianMonitorActivity;
import com.evralio.memberpublic.activity.TongueListActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import backend.MemberBackend;

/** Electronic record, consultation plans and reports (jobs 54–61), run through the app's screens. */
public class RecordJobsTest extends AppTestSupport {
    private static final String PW = "abc123";

    /** Job 54: the record's header and rows from what the user and the doctors stored; each row opens its screen. */
    @Test
    public void electronicRecordTimeline() throws Exception {
        String tel = "13914000001";
        String token = MemberBackend.issueTestToken(tel, PW);
        post(token, "/memberManager/modifyMemberInfomation", "userInfo",
                "{\"realName\":\"李华\",\"sex\":\"F\",\"birthday\":\"1990-01-01\"}");
        form("/pages/habitus/submit", "T", token, "result", "气虚质");
        form("/pages/sleep/submit", "T", token, "totalScore", "6");
        String reportID = report(token, "2", "2024-06-01", "空腹血糖偏高");
        photo(token, reportID);
        photo(token, reportID);

        ElectronHistoryActivity record = launch(tapHome(signIn(tel, PW), R.id.rl_dian_zi_bing_li));
        RecyclerView list = record.findViewById(R.id.lv_history_list);
        waitFor("record rows", 10000, () -> list.getAdapter().getItemCount() == 4);
        waitFor("constitution", 5000, () -> text(record, R.id.tizhiTestResult).equals("体质：气虚质"));
        assertEquals("李华", text(record, R.id.tv_user_name));
        assertEquals("性别：女", text(record, R.id.tv_user_gender));
        assertEquals("年龄：" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(record, R.id.tv_user_age));

        View sleep = row(list, 0);
        assertEquals("睡眠评测", text(sleep, R.id.typeName));
        View report = row(list, 1);
        assertEquals("2024-06-01 ", text(report, R.id.typeDate));
        assertEquals("空腹血糖偏高", text(report, R.id.typeDataContent));
        assertEquals(View.VISIBLE, report.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.INVISIBLE, report.findViewById(R.id.imageView3).getVisibility());
        View plan = row(list, 2);
        assertEquals("张明", text(plan, R.id.doctorName));
        assertEquals("头晕一月，血压偏高。", text(plan, R.id.typeDataContent));

        report.findViewById(R.id.imageView2).performClick();
        Intent wall = nextStarted(1000);
        assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(1, wall.getIntExtra("position", -1));
        assertEquals(2, wall.getStringArrayListExtra("mData").size());
        plan.performClick();
        Intent two = nextStarted(1000);
        assertEquals(CureRecordActivityTwo.class.getName(), two.getComponent().getClassName());
        assertEquals("101", two.getStringExtra("doctorID"));
        sleep.performClick();
        assertEquals(ShuiMianMonitorActivity.class.getName(), nextStarted(1000).getComponent().getClassName());

        // A sub-list that changed (here the tongue list, after a photo was added) hands back RESULT_OK: the record reloads
        tap(record.findViewById(R.id.rl_she_xiang));
        Intent tongue = nextStarted(1000);
        assertEquals(TongueListActivity.class.getName(), tongue.getComponent().getClassName());
        report(token, "-400", "2024-07-01", "舌淡苔白");
        shadowOf(record).receiveResult(tongue, Activity.RESULT_OK, null);
        waitFor("reloaded record", 10000, () -> list.getAdapter().getItemCount() == 5);
    }

    // ---------------------------------------------------------------- helpers

    private static long lastTap;

    /** Taps a view as a user does: not within the app's 500 ms double-tap guard (CoreUtil.isFastClick) of the last tap. */
    private static void tap(View v) throws InterruptedException {
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        v.performClick();
        lastTap = System.currentTimeMillis();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent tapHome(com.evralio.memberpublic.activity.MainActivity main, int id) throws Exception {
        waitFor("home page", 5000, () -> main.findViewById(id) != null && main.findViewById(id).isShown());
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the login screen opens the main screen on two callbacks; only the screens started from here count
        }
        tap(main.findViewById(id));
        return nextStarted(3000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The bound view of a RecyclerView row, scrolled into place. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " shown", holder != null);
        return holder.itemView;
    }

    /** A report the user stores on the server (categoriesID: a report type, -400 tongue, -1 offline prescription). */
    private static String report(String token, String categoriesID, String date, String description) throws Exception {
        JsonObject r = new JsonObject();
        r.addProperty("categoriesID", categoriesID);
        r.addProperty("reportDate", date);
        r.addProperty("description", description);
        return reply(call("/member/report/addOrModifyReport", signed(token, "report", r.toString()), null)).get("data").getAsString();
    }

    /** One photo of a report, uploaded as the app does (multipart "file", query reportID). */
    private static void photo(String token, String reportID) throws Exception {
        reply(call("/member/report/uploadInspectionReport?" + signed(token, "reportID", reportID), null, png()));
    }

    /** Posts A, S, T and one field; a field named userInfo is encrypted with the request time, as the app does. */
    private static JsonObject post(String token, String path, String key, String value) throws Exception {
        return reply(call(path, signed(token, key, value), null));
    }

    private static void form(String path, String... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        call(path, sb.toString(), null);
    }

    private static String signed(String token, String key, String value) throws Exception {
        String time = HttpUtils.getSystemTime();
        String v = "userInfo".equals(key) ? HttpUtils.encryption(time, value) : value;
        return "A=" + HttpConstants.APP_ID + "&S=" + HttpUtils.encryption(HttpConstants.SECRET_KEY, time) + "&T=" + token
                + "&" + key + "=" + URLEncoder.encode(v, "UTF-8");
    }

    private static JsonObject reply(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        assertEquals(body, "0", o.get("code").getAsString());
        return o;
    }

    private static String call(String path, String formBody, byte[] file) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("member.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        byte[] body;
        if (file != null) {
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(file);
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
            body = out.toByteArray();
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            body = formBody.getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static byte[] png() {
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gwMwDC0JAMg9mQEkEhIxAAAAAElFTkSuQmCC");
    }
}
