/*
 * Drives the blood pressure, blood glucose, sleep and constitution screens end to end under
 * Robolectric. Each test begins with start(), which clears the previous session and signs in a
 * fresh number. Data is seeded either straight into MemberDBManager or by posting to the member
 * server in the same form the app sends. Devices are played through Bluetooth shadows: a Cuff on
 * an RFCOMM socket for the pressure cuff, and a GATT with write and notify characteristics for the
 * glucose meter. Outcomes are read from chart fields through reflection, local rows, server
 * replies, toasts and the last spoken text. Each started screen is taken from the started intents
 * and launched, so helpers must be called in the order the app starts them.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.member.activity.BloodGlucoseShowDetailActivity;
import com.evralio.demo.member.activity.BloodPressureDataDetailActivity;
import com.evralio.demo.member.activity.ShowBloodPressureDetailActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.activity.BloodGlucoseActivity;
import com.evralio.memberpublic.activity.BloodPressureActivity;
import com.evralio.memberpublic.activity.ElectronHistoryActivity;
import com.evralio.memberpublic.activity.InputBloodGlucoseDataActivity;
import com.evralio.memberpublic.activity.InputBloodPressureDataActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.SelectBloodPressureDrugActivity;
import com.evralio.memberpublic.activity.ShowBloodGlucoseDataHistoryActivity;
import com.evralio.memberpublic.activity.ShowBloodPressureDataHistory;
import com.evralio.memberpublic.activity.XueTangMonitorActivity;
import com.evralio.memberpublic.activity.XueYaMonitorActivity;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.bluetooth.BluetoothService;
import com.evralio.memberpublic.bluetooth.MeasurementResult;
import com.evralio.memberpublic.db.MemberDBManager;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.ScaleView;
import com.iflytek.cloud.SpeechSynthesizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** Health monitoring (jobs 42–53): blood pressure and glucose with their devices, sleep and constitution tests. */
public class MonitorJobsTest extends AppTestSupport {

    /**
     * Shared by signIn and issueTestToken, so data seeded on the server belongs to the account
     * that then signs in.
     */
    static final String PW = "abc123";

    // ---------------------------------------------------------------- job 42

    @Test
    public void job42_bloodPressureDashboardChartsLocalReadingsByTabAndTimeOfDay() throws Exception {
        MainActivity main = start("13913000042");
        // Seeded rows carry the signed-in member id, the id that bps and the chart select by.
        String member = UserInfo.getInstance().getMemberID() + "";
        // Three readings over two days with time modes 1, 3 and 2. The am tab below keeps only the
        // 08:00 reading and the night tab only the 20:00 one.
        storeBp(member, "2025-03-01", "08:00", 120, 80, 1);
        storeBp(member, "2025-03-01", "20:00", 140, 90, 3);
        storeBp(member, "2025-03-03", "14:00", 130, 85, 2);
        XueYaMonitorActivity screen = open(main, R.id.rl_add_xue_ya);
        View chart = screen.findViewById(R.id.my_chart_view);
        assertChart(chart, new String[] {"2025-03-01 08:00", "2025-03-01 20:00", "2025-03-03 14:00"}, "120", "140", "130");

        tap(screen.findViewById(R.id.tv_am));
        assertChart(chart, new String[] {"2025-03-01 08:00"}, "120");
        tap(screen.findViewById(R.id.tv_night));
        assertChart(chart, new String[] {"2025-03-01 20:00"}, "140");

        // The mean tab groups readings by day. The first day averages (120 + 140) / 2 = 130.0
        // systolic and (80 + 90) / 2 = 85.0 diastolic; the other day has only 130, shown as 130.0.
        tap(screen.findViewById(R.id.tv_mean));
        assertChart(chart, new String[] {"2025-03-01", "2025-03-03"}, "130.0", "130.0");
        assertEquals("85.0", ((String[]) ReflectionHelpers.getField(chart, "strArrayDown"))[0]);

        tap(screen.findViewById(R.id.tv_query));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_query_frame).getVisibility());
        tap(screen.findViewById(R.id.rl_selected_start_date));
        // DatePickerDialog months are zero-based, so 2 picks the third month. The range from its
        // 2nd to its 3rd day keeps only the 14:00 reading.
        pickDate(2025, 2, 2);
        tap(screen.findViewById(R.id.rl_selected_end_date));
        pickDate(2025, 2, 3);
        tap(screen.findViewById(R.id.tv_start_query));
        assertChart(chart, new String[] {"2025-03-03 14:00"}, "130");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_query_frame).getVisibility());
        tap(screen.findViewById(R.id.tv_query));
        tap(screen.findViewById(R.id.rl_selected_start_date));
        // Moving the start past every reading leaves the chart with no dates.
        pickDate(2025, 2, 4);
        tap(screen.findViewById(R.id.tv_start_query));
        assertChart(chart, new String[0]);
    }

    // ---------------------------------------------------------------- job 43

    @Test
    public void job43_measureWithTheBluetoothCuffOpensTheResult() throws Exception {
        MainActivity main = start("13913000043");
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        // With Bluetooth off, the measuring screen asks to enable it; scan answers that request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(monitor.findViewById(R.id.tv_start_measure));
        BloodPressureActivity measure = launch(nextStarted(2000));
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) { // results come from this app alone
            assertTrue(!w.intentFilter.hasAction(BluetoothService.ACTION_DATA_READ) || (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        }
        Cuff cuff = discoverCuff(measure);
        ServiceController<BluetoothService> service = startCuffService("00:11:22:33:44:55");
        TextView button = measure.findViewById(R.id.tv_start_measure);
        // waitFor polls its condition. Calling cuff.answer() inside it replies to every command
        // the phone has written since the last poll, so the handshake moves forward while the test
        // waits.
        waitFor("connected and charged", 5000, () -> cuff.answer()
                && "4000mv".equals(text(measure, R.id.tv_equipment_power)));
        assertEquals("已连接", text(measure, R.id.tv_connect_state_text));
        assertEquals("停止测量", button.getText().toString());
        waitFor("live pressure", 5000, () -> cuff.answer() && "120".equals(text(measure, R.id.tv_change_number)));
        // The cuff's final frame. The app turns it into the result screen with 120, 80 and 72, and
        // the measuring screen finishes.
        cuff.send("cc8002080106007800500048" + "6d");
        Intent result = started(ShowBloodPressureDetailActivity.class, 5000);
        assertEquals(ShowBloodPressureDetailActivity.class.getName(), result.getComponent().getClassName());
        MeasurementResult m = (MeasurementResult) result.getSerializableExtra("result");
        assertEquals(120, m.getCheckShrink());
        assertEquals(80, m.getCheckDiastole());
        assertEquals(72, m.getCheckHeartRate());
        assertTrue(measure.isFinishing());
        // The log of commands the cuff received must end with the one written after the result,
        // the one the wait names stop sent.
        waitFor("stop sent", 2000, () -> cuff.answer() && cuff.received.toString().endsWith("cc80020301030003"));
        service.destroy();
    }

    // ---------------------------------------------------------------- job 44

    @Test
    public void job44_reviewAnnotateAndSaveAMeasuredReading() throws Exception {
        start("13913000044");
        // Opens the result screen directly with the given reading, without the cuff.
        ShowBloodPressureDetailActivity detail = measured(150, 95, 72);
        // Speech is checked by polling, because the screen speaks its analysis after it opens; the
        // spoken text must contain the analysis shown on screen.
        waitFor("spoken analysis", 5000, () -> String.valueOf(SpeechSynthesizer.getLastSpokenText()).contains("高压是150"));
        String analysis = text(detail, R.id.tv_condition_analysis);
        assertEquals(detail.getString(R.string.blood_pressure_analysis_3_sleep_good), analysis);
        assertTrue(SpeechSynthesizer.getLastSpokenText().contains(analysis));
        ((EditText) detail.findViewById(R.id.et_shu_ru_bei_zhu)).setText("晨练后");
        tap(detail.findViewById(R.id.cb_take_medicine));
        pickDrug(detail, R.id.et_medicine_name_one, 0);
        String drug = text(detail, R.id.et_medicine_name_one);
        assertFalse(drug.isEmpty());
        ((EditText) detail.findViewById(R.id.et_medicine_dosage_one)).setText("5");
        // Once medicine is ticked, a row needs a name, a dose and a time. With the time missing,
        // the toast appears and the screen stays open.
        tap(detail.findViewById(R.id.tv_save)); // no time picked yet
        assertEquals("请将以上服药信息填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        tap(detail.findViewById(R.id.tv_selected_time_one));
        pickTime(7, 30);
        // The screen shows the time with spaces around the colon, while the server receives 07:30.
        assertEquals("07 : 30", text(detail, R.id.tv_selected_time_one));
        tap(detail.findViewById(R.id.tv_save));
        waitFor("saved", 5000, detail::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        BloodPressureBean row = onlyBp();
        assertEquals("yes", row.getUploading_tag());
        assertEquals("晨练后", row.getDescription());
        assertEquals(drug, row.getMedicine_name());
        // server() asks the member server what it holds for this account. The local timestamp must
        // equal the server's createTime, which ties the two records together.
        JSONObject server = server("/member/booldPressure/getBloodPressure");
        JSONObject bp = server.getJSONArray("data").getJSONObject(0);
        assertEquals("150", bp.getString("hypertension"));
        assertEquals(row.getTimestamp(), bp.getString("createTime"));
        JSONObject med = server.getJSONArray("BloodPressureMedicine").getJSONObject(0);
        assertEquals(drug, med.getString("medicineName"));
        assertEquals("07:30", med.getString("takeTime"));
    }

    @Test
    public void job44_aReadingWithTwoDrugsComesBackWholeFromTheSync() throws Exception {
        start("13913000144");
        ShowBloodPressureDetailActivity detail = measured(150, 95, 72);
        twoDrugs(detail, "20");
        String drugs = text(detail, R.id.et_medicine_name_one) + "," + text(detail, R.id.et_medicine_name_tow);
        // Points the upload at a path that cannot answer. The finally block restores it, so later
        // tests see the real URL even when the wait fails.
        String upload = HttpMethodPublicConstants.getRequestUrlFromMap("ADD_OR_ALTER_BLOOD_PRESSURE_68");
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_PRESSURE_68", upload + "-unreachable");
        try { // the upload fails: the reading is kept locally, unsent
            tap(detail.findViewById(R.id.tv_save));
            waitFor("saved", 5000, detail::isFinishing);
        } finally {
            HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_PRESSURE_68", upload);
        }
        BloodPressureBean saved = onlyBp();
        assertEquals(drugs, saved.getMedicine_name());
        assertEquals("no", saved.getUploading_tag());
        // Signing in again runs the background sync, which uploads rows tagged no and turns their
        // tag to yes.
        start("13913000144"); // the background sync sends it
        waitFor("reading sent", 10000, () -> "yes".equals(onlyBp().getUploading_tag()));

        // With the local row deleted, the next sign-in downloads it again. It must bring back the
        // heart rate and both drug rows, joined by commas.
        MemberDBManager.getInstance().deleteBloodPressureBeanByMemberIdAndTime(saved.getMember_id(), saved.getTimestamp());
        start("13913000144");
        waitFor("reading synced", 10000, () -> bps().size() == 1);
        BloodPressureBean synced = onlyBp();
        assertEquals("72", synced.getHeart_rate());
        assertEquals(drugs, synced.getMedicine_name());
        assertEquals("5,20", synced.getMedicine_dosage());
        assertEquals("07:30,19:45", synced.getTake_medicine_time());
    }

    @Test
    public void job44_aDrugRowLeftWithoutADoseIsStillSaved() throws Exception {
        start("13913000244");
        ShowBloodPressureDetailActivity detail = measured(150, 95, 72);
        // The second dose is left empty. The dosage is stored as "5," with nothing after the
        // comma, and the server still gets exactly one reading.
        twoDrugs(detail, "");
        tap(detail.findViewById(R.id.tv_save));
        waitFor("saved", 5000, detail::isFinishing);
        assertEquals("5,", onlyBp().getMedicine_dosage());
        assertEquals(1, server("/member/booldPressure/getBloodPressure").getJSONArray("data").length());
    }

    // ---------------------------------------------------------------- job 45

    @Test
    public void job45_enterABloodPressureByHand() throws Exception {
        MainActivity main = start("13913000045");
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        tap(monitor.findViewById(R.id.tv_input_xueya));
        InputBloodPressureDataActivity input = launch(nextStarted(2000));
        // Drags the systolic scale from 120 to 135 and the diastolic from 80 to 88; the shown
        // value confirms the first drag landed.
        drag(input.findViewById(R.id.sv_shrink), 120, 135);
        drag(input.findViewById(R.id.sv_diastole), 80, 88);
        assertEquals("135 mmHg", text(input, R.id.tv_shrink_value));
        ((EditText) input.findViewById(R.id.et_input_describe)).setText("手动");
        tap(input.findViewById(R.id.tv_confirm));
        waitFor("saved", 5000, input::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        BloodPressureBean row = onlyBp();
        assertEquals("135", row.getShrink_pressure());
        assertEquals("88", row.getDiastole_pressure());
        assertEquals("yes", row.getUploading_tag());
        JSONObject bp = server("/member/booldPressure/getBloodPressure").getJSONArray("data").getJSONObject(0);
        assertEquals("88", bp.getString("hypotension"));
        // A hand entry is uploaded with inputType InputValue and the same createTime as the local
        // row.
        assertEquals("InputValue", bp.getString("inputType"));
        assertEquals(row.getTimestamp(), bp.getString("createTime"));
    }

    // ---------------------------------------------------------------- job 46

    @Test
    public void job46_bloodPressureHistoryDetailAndDelete() throws Exception {
        String tel = "13913000046";
        String token = backend.MemberBackend.issueTestToken(tel, PW);
        // Two readings are put on the server before this account signs in; the sync after start
        // must bring both into the local database.
        postBp(token, "2025-04-01", "09:00", 118, 76, 1743469200000L);
        postBp(token, "2025-04-05", "21:00", 146, 92, 1743858000000L);
        MainActivity main = start(tel);
        waitFor("readings synced", 5000, () -> bps().size() == 2);
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        tap(monitor.findViewById(R.id.tv_show_list));
        ShowBloodPressureDataHistory history = launch(nextStarted(2000));
        ListView list = history.findViewById(R.id.mListview);
        waitFor("rows", 2000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 holds 146, so the later reading is listed first.
        assertTrue(rowText(list, 0).contains("146"));

        // Clicking the row opens its detail screen, which speaks the reading.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BloodPressureDataDetailActivity detail = launch(nextStarted(2000));
        waitFor("spoken", 5000, () -> String.valueOf(SpeechSynthesizer.getLastSpokenText()).contains("146"));

        // Deletes position 1, the 118/76 reading, both locally and on the server, leaving the one
        // posted with the later createTime.
        swipeDelete(list, 1);
        waitFor("deleted", 5000, () -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bps().size());
        assertEquals("146", bps().get(0).getShrink_pressure());
        JSONArray left = server("/member/booldPressure/getBloodPressure").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("1743858000000", left.getJSONObject(0).getString("createTime"));
    }


    // ---------------------------------------------------------------- job 47

    @Test
    public void job47_bloodGlucoseDashboardChartsEachPeriodWithItsLimits() throws Exception {
        MainActivity main = start("13913000047");
        String member = UserInfo.getInstance().getMemberID() + "";
        // Two ES readings and one AB reading. The chart's first tab shows only the AB one.
        storeBg(member, 1000L, "2025-05-01", "ES", "5.6");
        storeBg(member, 2000L, "2025-05-02", "ES", "7.4");
        storeBg(member, 3000L, "2025-05-03", "AB", "9.8");
        XueTangMonitorActivity screen = open(main, R.id.rl_add_xue_tang);
        View chart = screen.findViewById(R.id.my_chart_view);
        // Each period sets its own max, centre and min lines: ES gives 7.0, 6.1 and 4.0, and the
        // other two tabs here give 11.1, 9.4 and 4.0.
        assertGlucose(chart, "2025-05-03", "9.8", 11.1, 9.4, 4.0);
        tap(screen.findViewById(R.id.tv_morning_limosis));
        assertGlucose(chart, "2025-05-01,2025-05-02", "5.6,7.4", 7.0, 6.1, 4.0);
        tap(screen.findViewById(R.id.ll_befor_sleep));
        // A period with no readings leaves dates and values empty but still sets its limit lines.
        assertGlucose(chart, "", "", 11.1, 9.4, 4.0);
    }

    // ---------------------------------------------------------------- job 48

    @Test
    public void job48_measureWithTheBleMeterReadsSpeaksAndSaves() throws Exception {
        MainActivity main = start("13913000048");
        XueTangMonitorActivity monitor = open(main, R.id.rl_add_xue_tang);
        // The BLE feature flag is turned on before the tap, so the screen can take the BLE path.
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        tap(monitor.findViewById(R.id.tv_start_measure));
        BloodGlucoseActivity measure = launch(started(BloodGlucoseActivity.class, 2000));
        BluetoothGatt gatt = connectMeter();
        assertEquals("设备连接成功，获取数据中......", text(measure, R.id.tv_device_connect_state));
        // After 1.1 s of looper time the app has written a command to the meter; only its first
        // bytes are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(hex(shadowOf(gatt).getLatestWrittenBytes()).startsWith("5a0b05"));
        // The meter's notification; the app reads 10.0 from it, opens the result screen and
        // finishes the measuring screen.
        meterSends(gatt, "550e0319010a081e00b4000000");
        Intent result = started(BloodGlucoseShowDetailActivity.class, 2000);
        assertEquals("10.0", result.getStringExtra("result"));
        assertTrue(measure.isFinishing());

        BloodGlucoseShowDetailActivity detail = launch(result);
        assertTrue(SpeechSynthesizer.getLastSpokenText().contains("血糖值是10.0毫摩尔每升"));
        tap(detail.findViewById(R.id.tv_save_data));
        // Saving needs a time period first. Without one the toast appears and nothing is stored.
        assertEquals("请先选择血糖测量的时间段", ShadowToast.getTextOfLatestToast());
        tap(detail.findViewById(R.id.tv_after_breakfast));
        ((EditText) detail.findViewById(R.id.et_input_describe)).setText("早餐面食");
        tap(detail.findViewById(R.id.tv_save_data));
        waitFor("saved", 5000, detail::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        BloodGlucoseBean row = onlyBg();
        assertEquals("AB", row.getTime_quantum());
        assertEquals("yes", row.getUploading_tag());
        // For a device reading, the stored note is the user's text with a fixed prefix in front of
        // it.
        assertEquals("穿戴设备采集早餐面食", row.getDescription());
        JSONObject bg = server("/member/booldGlucose/getBloodGlucose").getJSONArray("data").getJSONObject(0);
        assertEquals("10.0", bg.getString("bloodGlucose"));
        assertEquals("AB", bg.getString("bloodBlucoseTime"));
        // The local timestamp is a number and the server's createTime a string, so they are
        // compared as text.
        assertEquals(row.getTimestamp() + "", bg.getString("createTime"));
    }

    // ---------------------------------------------------------------- job 49

    @Test
    public void job49_enterAGlucoseValueByHandNotInTheFuture() throws Exception {
        MainActivity main = start("13913000049");
        XueTangMonitorActivity monitor = open(main, R.id.rl_add_xue_tang);
        InputBloodGlucoseDataActivity input = open(monitor, R.id.tv_input_xuetang);
        ((EditText) input.findViewById(R.id.tv_xue_tang_data)).setText("6.5");
        tap(input.findViewById(R.id.tv_before_lunch));
        ((TextView) input.findViewById(R.id.et_input_describe)).setText("午饭前");
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Tomorrow is rejected with a toast and the date stays today. Two days back from there is
        // yesterday, which is accepted and stored as the reading's date.
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        tap(input.findViewById(R.id.rl_select_date));
        pickDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals("血糖产生的日期不能大于今天", ShadowToast.getTextOfLatestToast());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, text(input, R.id.tv_select_date));
        day.add(java.util.Calendar.DAY_OF_MONTH, -2);
        tap(input.findViewById(R.id.rl_select_date));
        pickDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        tap(input.findViewById(R.id.tv_confirm));
        waitFor("saved", 5000, input::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        BloodGlucoseBean row = onlyBg();
        assertEquals(yesterday, row.getSelected_date());
        assertEquals("BL", row.getTime_quantum());
        assertEquals("yes", row.getUploading_tag());
        JSONObject bg = server("/member/booldGlucose/getBloodGlucose").getJSONArray("data").getJSONObject(0);
        assertEquals("6.5", bg.getString("bloodGlucose"));
        assertEquals(yesterday, bg.getString("reportDate"));
        assertEquals("午饭前", bg.getString("remark"));
    }

    // ---------------------------------------------------------------- job 50

    @Test
    public void job50_glucoseHistoryDetailAndDelete() throws Exception {
        String tel = "13913000050";
        String token = backend.MemberBackend.issueTestToken(tel, PW);
        postBg(token, "2025-06-01", "ES", "5.2", 1748736000000L, "空腹");
        postBg(token, "2025-06-02", "AD", "8.9", 1748822400000L, "晚饭后");
        MainActivity main = start(tel);
        waitFor("readings synced", 5000, () -> bgs().size() == 2);
        XueTangMonitorActivity monitor = open(main, R.id.rl_add_xue_tang);
        ShowBloodGlucoseDataHistoryActivity history = open(monitor, R.id.tv_show_list);
        ListView list = history.findViewById(R.id.lv_blood_glucose);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(list, 0).contains("8.9"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BloodGlucoseShowDetailActivity detail = launch(started(BloodGlucoseShowDetailActivity.class, 2000));
        assertTrue(SpeechSynthesizer.getLastSpokenText().endsWith("血糖值是8.9毫摩尔每升。"));
        // Opened from history, the detail is read-only: the save button is hidden, and the note
        // and period label come from the stored reading.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_save_data).getVisibility());
        assertEquals("晚饭后", text(detail, R.id.et_input_describe));
        assertEquals("晚餐后血糖", text(detail, R.id.tv_top_data_time));

        // Deleting position 1 removes the 5.2 reading locally and on the server, leaving 8.9 on
        // both sides.
        swipeDelete(list, 1);
        waitFor("deleted", 5000, () -> list.getAdapter().getCount() == 1);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bgs().size());
        JSONArray left = server("/member/booldGlucose/getBloodGlucose").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("8.9", left.getJSONObject(0).getString("bloodGlucose"));
    }

    // ---------------------------------------------------------------- job 51

    @Test
    public void job51_deviceInstructionPages() throws Exception {
        MainActivity main = start("13913000051");
        XueYaMonitorActivity bp = open(main, R.id.rl_add_xue_ya);
        // The blood pressure instructions have 3 pages and the glucose ones 4, and every page must
        // build its view.
        assertPages(open(bp, R.id.tv_use_explain), 3);
        XueTangMonitorActivity bg = open(main, R.id.rl_add_xue_tang);
        assertPages(open(bg, R.id.tv_use_explain), 4);
    }

    // ---------------------------------------------------------------- job 52

    @Test
    public void job52_sleepAssessmentQuestionnaireListRecordAndGraph() throws Exception {
        MainActivity main = start("13913000052");
        String token = UserInfo.getInstance().getToken();
        Activity record = open(main, R.id.rl_dian_zi_bing_li);
        tap(record.findViewById(R.id.tv_add));
        View sleepItem = null; // in the add menu; a loading dialog may have shown after it
        // Goes through every shown dialog and keeps the last one that contains the sleep item.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            sleepItem = d.findViewById(R.id.sleepEvaluationLayout) != null ? d.findViewById(R.id.sleepEvaluationLayout) : sleepItem;
        }
        sleepItem.performClick();
        Activity sleep = launch(started(com.evralio.memberpublic.activity.ShuiMianMonitorActivity.class, 2000));
        String form = loaded(sleep, R.id.wb_shui_mian);
        // The questionnaire page is loaded with the session token as T; fetching it directly must
        // show the totalScore field.
        assertEquals(System.getProperty("member.server") + "/pages/sleep?T=" + token, form);
        assertTrue(get(form).contains("name=\"totalScore\""));
        // Submits the form straight to the server, as the web view would. The list must then hold
        // one past test dated today.
        submit("/pages/sleep/submit", "T", token, "totalScore", "12");

        Activity list = open(sleep, R.id.tv_show_list);
        RecyclerView rows = list.findViewById(R.id.rv_shui_mian_list_recyclerview);
        waitFor("a past test", 5000, () -> rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        assertTrue(((TextView) row.findViewById(R.id.tv_date)).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        tap(row.findViewById(R.id.rl_layout_item));
        Activity one = launch(started(com.evralio.memberpublic.activity.ShuiMianRecordActivity.class, 2000));
        assertTrue(get(loaded(one, R.id.wb_shui_mian)).contains("总分：12"));
        Activity graph = open(one, R.id.tv_shuimian_graph);
        String graphUrl = loaded(graph, R.id.wb_graph);
        assertEquals(System.getProperty("member.server") + "/pages/sleep/graph?T=" + token, graphUrl);
        // The graph page, also keyed by the token, must list the submitted score.
        assertTrue(get(graphUrl).contains(" 12</li>"));
    }

    // ---------------------------------------------------------------- job 53

    @Test
    public void job53_constitutionQuestionnaireListRecordAndRecordHeader() throws Exception {
        MainActivity main = start("13913000053");
        String token = UserInfo.getInstance().getToken();
        tap(main.findViewById(R.id.rl_dian_zi_bing_li));
        // Built through a controller rather than launch, so it can be paused and resumed later to
        // refresh its header.
        org.robolectric.android.controller.ActivityController<ElectronHistoryActivity> shown = Robolectric.buildActivity(
                ElectronHistoryActivity.class, started(ElectronHistoryActivity.class, 2000)).setup();
        ElectronHistoryActivity record = shown.get();
        waitFor("header", 5000, () -> "体质：未测试".equals(text(record, R.id.tizhiTestResult)));
        Activity test = open(record, R.id.tizhiTestBtn);
        String form = loaded(test, R.id.wb_ti_zhi_liang_biao);
        // Takes the first form value ending in 质 as the answer to submit.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("value=\"([^\"]+质)\"").matcher(get(form));
        assertTrue(m.find());
        String answer = m.group(1);
        submit("/pages/habitus/submit", "T", token, "result", answer);

        Activity list = open(test, R.id.tv_show_list);
        RecyclerView rows = list.findViewById(R.id.rv_ti_zhi_liang_biao_list_recyclerview);
        waitFor("a past test", 5000, () -> rows.getAdapter().getItemCount() == 1);
        tap(row(rows, 0).findViewById(R.id.rl_layout_item));
        Activity one = launch(started(com.evralio.memberpublic.activity.TiZhiLiangBiaoRecordActivity.class, 2000));
        assertTrue(get(loaded(one, R.id.wb_ti_zhi_liang_biao)).contains("体质：" + answer));

        // Pausing and resuming must refresh the header to the submitted result.
        shown.pause().resume();
        waitFor("header", 5000, () -> ("体质：" + answer).equals(text(record, R.id.tizhiTestResult)));
    }

    // ---------------------------------------------------------------- helpers

    static MainActivity start(String tel) throws Exception {
        // Clears the first-start flag, the signed-in user and the open database, grants the
        // Bluetooth and location permissions and stops any speech. Each test therefore begins
        // without the previous test's session, rows or spoken text.
        PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", false);
        UserInfo.getInstance().exit(app());
        MemberDBManager.getInstance().releaseDb();
        shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION);
        SpeechSynthesizer.createSynthesizer(app(), null).stopSpeaking();
        allowQuickClick();
        return signIn(tel, PW);
    }

    /**
     * The caller's target type decides the cast; if the wrong screen started, the failure shows
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int button) {
        tap(from.findViewById(button));
        return launch(nextStarted(2000));
    }

    /** Waits for the app to start the given screen, passing over any other it started before. */
    static Intent started(Class<?> screen, long timeoutMs) {
        // The loop drains the queue of started intents. Intents for other screens are taken off
        // and dropped, so a later nextStarted will not see them.
        final Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), timeoutMs, () -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** A tap, a moment after the one before (the app ignores taps closer than its fast-click interval). */
    static void tap(View v) {
        allowQuickClick();
        v.performClick();
        // Runs the looper after the click so that toasts, started screens and redraws are in place
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void storeBp(String member, String date, String time, int shrink, int diastole, int mode) throws Exception {
        BloodPressureBean b = new BloodPressureBean();
        b.setMember_id(member);
        b.setSelected_date(date);
        b.setSelected_time(time);
        // Epoch milliseconds of date and time in the default time zone, kept as a string; the
        // chart's labels use the same yyyy-MM-dd HH:mm form.
        b.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime() + "");
        b.setShrink_pressure(shrink + "");
        b.setDiastole_pressure(diastole + "");
        b.setHeart_rate("70");
        b.setTime_mode(mode);
        b.setUploading_tag("yes");
        b.setInput_from("InputValue");
        MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(b);
    }

    static List<BloodPressureBean> bps() {
        return MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(UserInfo.getInstance().getMemberID() + "");
    }

    static BloodPressureBean onlyBp() {
        List<BloodPressureBean> rows = bps();
        // Fails unless the signed-in member has exactly one reading.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static void storeBg(String member, long timestamp, String date, String period, String value) {
        BloodGlucoseBean b = new BloodGlucoseBean();
        b.setMember_id(member);
        // The caller passes the timestamp directly, so the order of the rows follows it rather
        // than the fixed 00:00 time.
        b.setTimestamp(timestamp);
        b.setSelected_date(date);
        b.setSelected_time("00:00");
        b.setTime_quantum(period);
        b.setBlood_glucose(value);
        b.setUploading_tag("yes");
        b.setInput_from("InputValue");
        MemberDBManager.getInstance().saveOrUpdateBloodGlucoseBean(b);
    }

    static List<BloodGlucoseBean> bgs() {
        return MemberDBManager.getInstance().queryBloodGlucoseBeanByMemberId(UserInfo.getInstance().getMemberID() + "");
    }

    static BloodGlucoseBean onlyBg() {
        List<BloodGlucoseBean> rows = bgs();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static void assertGlucose(View chart, String dates, String values, double max, double center, double min) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dates, String.join(",", (String[]) ReflectionHelpers.getField(chart, "strArrayDate")));
        assertEquals(values, String.join(",", (String[]) ReflectionHelpers.getField(chart, "strArrayDown")));
        // A delta of 0 means the limits must match exactly.
        assertEquals(max, (double) ReflectionHelpers.getField(chart, "xueTangMax"), 0);
        assertEquals(center, (double) ReflectionHelpers.getField(chart, "xueTangCenter"), 0);
        assertEquals(min, (double) ReflectionHelpers.getField(chart, "xueTangMin"), 0);
    }

    private static final String METER = "C0:26:DA:00:00:48";

    /** The scan finds the Bioland meter; it accepts the connection and offers its write and notify characteristics. */
    static BluetoothGatt connectMeter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice meter = adapter.getRemoteDevice(METER);
        shadowOf(meter).setName("Bioland-BGM");
        // Delivers the scan result to the single registered LE callback. The screen is then
        // expected to stop scanning, which leaves no callbacks.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(meter).getBluetoothGatts();
        // The newest GATT is the connection the screen has just opened to the meter.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00001002-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        // The service is made discoverable before the connection is reported, so the app's
        // discovery finds both characteristics.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(METER);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** A notification from the meter on its notify characteristic. */
    static void meterSends(BluetoothGatt gatt, String hexFrame) {
        BluetoothGattCharacteristic notify = gatt.getServices().get(0)
                .getCharacteristic(UUID.fromString("00001002-0000-1000-8000-00805f9b34fb"));
        // Two hex digits make one byte: "b4" parses to 180, and the cast turns it into −76.
        byte[] b = new byte[hexFrame.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hexFrame.substring(2 * i, 2 * i + 2), 16);
        }
        notify.setValue(b);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPages(Activity instructions, int pages) {
        ViewPager pager = instructions.findViewById(R.id.mViewPager);
        assertEquals(pages, pager.getAdapter().getCount());
        for (int i = 0; i < pages; i++) {
            // Jumps to page i without animation; instantiateItem then returns that page's
            // fragment, whose view must have been created.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter()
                    .instantiateItem(pager, i);
            assertTrue(page.getClass().getSimpleName(), page.getView() != null);
        }
    }

    /** The URL the screen's web view was given, once the app has fetched it. */
    private static String loaded(Activity a, int webView) {
        WebView web = a.findViewById(webView);
        // Waits until the app has called loadUrl, which can happen after a fetch.
        waitFor("a page", 5000, () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Lays a list out so its rows exist, and returns one. */
    private static View row(RecyclerView rv, int position) {
        // A single 1080×1920 layout with no scrolling, so only rows that fit get holders; any
        // other position returns null here and the call fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the web view shows for a page. */
    private static String get(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole response and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    /** The web page's form, submitted as the web view would. */
    static void submit(String action, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv holds name/value pairs: ("T", token, "totalScore", "12") gives T=…&totalScore=12. An
        // odd count fails at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(enc(kv[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("member.server") + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The server's reply must contain 提交成功 for the submit to count.
        assertTrue(get(c).contains("提交成功"));
    }

    private static String get(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    static void assertChart(View chart, String[] dates, String... tops) {
        shadowOf(Looper.getMainLooper()).idle();
        // Dates and systolic values are compared as comma-joined strings, so an empty chart
        // matches an empty array.
        assertEquals(String.join(",", dates), String.join(",", (String[]) ReflectionHelpers.getField(chart, "strArrayDate")));
        assertEquals(String.join(",", tops), String.join(",", (String[]) ReflectionHelpers.getField(chart, "strArrayTop")));
    }

    static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog, so a picker reopened later wins over an older
        // one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog d = latest(DatePickerDialog.class);
        // Sets the date, then clicks the positive button as a user confirming would, so the
        // screen's listener runs.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(int hour, int minute) {
        TimePickerDialog d = latest(TimePickerDialog.class);
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a scale from one value to another as a finger would, slowly so it does not fling, and lets it redraw. */
    static void drag(ScaleView scale, int from, int to) {
        // dx = (from − to) × space: 120 → 135 gives −15 × space, so the finger moves left. The
        // moves come 1 s and 3 s after the down, slow enough not to fling.
        int space = ReflectionHelpers.getField(scale, "space");
        long t = SystemClock.uptimeMillis();
        float x = 500, dx = (from - to) * space;
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // Uses at least one pixel per side because createBitmap rejects a zero size, which an
        // unlaid scale would have.
        scale.draw(new Canvas(Bitmap.createBitmap(Math.max(1, scale.getWidth()), Math.max(1, scale.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        collectText(list.getAdapter().getView(position, null, list), sb);
        return sb.toString();
    }

    static void collectText(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Appends each TextView's text followed by '|', depth-first, so a row's texts come out
            // in view order.
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Swipes a row open and taps its "删除" button. */
    private static void swipeDelete(ListView list, int position) {
        // Builds a fresh row view from the adapter and taps its 删除 button directly; that button's
        // listener performs the delete.
        View row = list.getAdapter().getView(position, null, list);
        View button = findText(row, "删除");
        tap(button);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        // Depth-first search that returns the first view whose text equals the given string, or
        // null when none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The result screen as the cuff's reading opens it. */
    static ShowBloodPressureDetailActivity measured(int shrink, int diastole, int pulse) {
        Intent intent = new Intent(app(), ShowBloodPressureDetailActivity.class);
        // Puts the reading under the same result extra the cuff flow uses.
        intent.putExtra("result", new MeasurementResult(shrink, diastole, pulse));
        return launch(intent);
    }

    /** Taps a medicine name, picks a drug from the list the picker shows and hands the choice back. */
    /** Ticks 服药 and fills two drug rows: the first 5 at 07:30, the second with the given dose at 19:45. */
    static void twoDrugs(ShowBloodPressureDetailActivity detail, String secondDose) {
        tap(detail.findViewById(R.id.cb_take_medicine));
        pickDrug(detail, R.id.et_medicine_name_one, 0);
        ((EditText) detail.findViewById(R.id.et_medicine_dosage_one)).setText("5");
        tap(detail.findViewById(R.id.tv_selected_time_one));
        pickTime(7, 30);
        // Adds the second drug row, then taps rl_select_image in the dialog that appears before
        // picking its drug.
        tap(detail.findViewById(R.id.tv_add_take_medicine));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_image));
        pickDrug(detail, R.id.et_medicine_name_tow, 1);
        ((EditText) detail.findViewById(R.id.et_medicine_dosage_tow)).setText(secondDose);
        tap(detail.findViewById(R.id.tv_selected_time_tow));
        pickTime(19, 45);
    }

    static void pickDrug(ShowBloodPressureDetailActivity detail, int nameField, int position) {
        tap(detail.findViewById(nameField));
        // The name field starts the drug picker; its intent is kept so the result can be returned
        // against it.
        Intent request = nextStarted(2000);
        SelectBloodPressureDrugActivity picker = launch(request);
        ListView list = picker.findViewById(R.id.mListView);
        assertTrue(list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the detail screen as the system would when
        // the picker closes.
        shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the measuring screen scan and finds the cuff as the system would report it. */
    private static Cuff discoverCuff(BloodPressureActivity measure) {
        scan(measure);
        return found("RBP-A1");
    }

    /** Bluetooth is off: the user lets the screen turn it on, and it starts scanning. */
    static void scan(BloodPressureActivity measure) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intent enable = shadowOf(app()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(measure).receiveResult(enable, Activity.RESULT_OK, null);
        // Gives the screen 1.1 s of looper time to start discovery after Bluetooth is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(adapter.isDiscovering());
    }

    /** The scan reports a device of that name, and ends. */
    static Cuff found(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The address startCuffService later expects the screen to ask for.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // The discovery-finished broadcast lets the screen act on the device it found.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Opens an RFCOMM socket to that device with the service's SPP UUID; Cuff works
            // through the shadow streams of this socket.
            return new Cuff(device.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the service the measuring screen asked for, as the system would. */
    static ServiceController<BluetoothService> startCuffService(String address) {
        Intent asked = shadowOf(app()).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), asked.getComponent().getClassName());
        assertEquals(address, asked.getStringExtra("PREFS_BLUETOOTH_PRE_ADDR_STRING"));
        // Creates the service with the intent the screen asked for, then starts it with no flags
        // and start id 1.
        return Robolectric.buildService(BluetoothService.class, asked).create().startCommand(0, 1);
    }

    /**
     * The blood pressure cuff at the other end of the RFCOMM socket: it reads the commands the phone writes and
     * answers them with its frames (connect ack, battery 4000 mV, a live pressure of 120 once started).
     */
    static class Cuff {
        /**
         * Hex of every command read so far, in order; waits look at its end.
         */
        final StringBuilder received = new StringBuilder();
        /**
         * The bytes the phone wrote, read by the cuff.
         */
        final InputStream commands;
        /**
         * Bytes fed to the phone as if the cuff had sent them.
         */
        final OutputStream frames;
        /**
         * Battery level in millivolts sent in the battery reply; the screen shows it as 4000mv.
         */
        int power = 4000;

        Cuff(android.bluetooth.BluetoothSocket socket) {
            commands = shadowOf(socket).getOutputStreamSink();
            frames = shadowOf(socket).getInputStreamFeeder();
        }

        /** Answers what has arrived; always true so it can sit inside a wait condition. */
        boolean answer() {
            try {
                // Reads only whole 8-byte commands; a partial one stays unread until the next
                // call.
                while (commands.available() >= 8) {
                    byte[] b = new byte[8];
                    commands.read(b);
                    String cmd = hex(b);
                    received.append(cmd);
                    if (cmd.equals("cc80020301010001")) {
                        send("cc80020301010001");
                    } else if (cmd.equals("cc80020304040001")) {
                        // The last byte is the XOR of every byte after cc80. For 4000 = 0x0fa0:
                        // 0x02 ^ 0x04 ^ 0x04 ^ 0x04 = 0x06, then ^ 0x0f = 0x09, then ^ 0xa0 =
                        // 0xa9, giving cc80020404040fa0a9.
                        send(String.format("cc8002040404%04x", power) + String.format("%02x", 0x02 ^ 0x04 ^ 0x04 ^ 0x04
                                ^ (power >> 8) ^ (power & 0xff)));
                    } else if (cmd.equals("cc80020301020002")) {
                        send("cc80020401050078" + "7a");
                    }
                }
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        void send(String hex) {
            try {
                byte[] b = new byte[hex.length() / 2];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                frames.write(b);
                frames.flush();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking with 0xff prints bytes unsigned: −1 becomes ff, not a negative number.
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- the stand-in server, as the app calls it

    static JSONObject server(String path, String... kv) throws Exception {
        // Posts with the signed-in token and returns the reply's data object.
        return new JSONObject(post(UserInfo.getInstance().getToken(), path, kv)).getJSONObject("data");
    }

    static String post(String token, String path, String... kv) throws Exception {
        // Every call carries A (the app id), S (the system time encrypted with the secret key) and
        // T (the token) ahead of the caller's fields.
        StringBuilder body = new StringBuilder("A=").append(enc(HttpMethodPublicConstants.getAppId()))
                .append("&S=").append(enc(HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime())))
                .append("&T=").append(enc(token));
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(enc(kv[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("member.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    private static String enc(String s) throws Exception {
        // Null is sent as an empty value.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static void postBp(String token, String date, String time, int shrink, int diastole, long createTime) throws Exception {
        JSONObject bp = new JSONObject().put("hypertension", shrink).put("hypotension", diastole).put("heartRate", 70)
                .put("reportDate", date).put("reportTime", time).put("createTime", createTime + "").put("remark", "")
                .put("inputType", "InputValue").put("isTakeMedicine", "F").put("tel", "");
        // Medicine is an empty JSON array, so the reading has no drugs.
        post(token, "/member/booldPressure/addOrModifyBloodPressure", "bloodPressure", bp.toString(), "Medicine", "[]");
    }

    private static void postBg(String token, String date, String period, String value, long createTime, String remark) throws Exception {
        JSONObject bg = new JSONObject().put("bloodGlucose", value).put("reportDate", date).put("reportTime", "00:00")
                .put("bloodBlucoseTime", period).put("createTime", createTime + "").put("remark", remark)
                .put("inputType", "InputValue").put("tel", "");
        // Posts one glucose reading for the given period and note to the server under the given
        // token.
        post(token, "/member/booldGlucose/addOrModifyBloodGlucose", "bloodGlucose", bg.toString());
    }
}
