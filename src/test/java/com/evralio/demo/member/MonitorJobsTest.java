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

import com.evralio.core.util.CoreUtil;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.member.activity.BloodGlucoseShowDetailActivity;
import com.evralio.demo.member.activity.BloodPressureDataDetailActivity;
import com.evralio.demo.member.activity.ShowBloodPressureDetailActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.activity.BloodGlucoseActivity;
import com.evralio.memberpublic.activity.BloodPressureActivity;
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

    private static final String PW = "abc123";

    // ---------------------------------------------------------------- job 42

    @Test
    public void job42_bloodPressureDashboardChartsLocalReadingsByTabAndTimeOfDay() throws Exception {
        MainActivity main = start("13913000042");
        String member = UserInfo.getInstance().getMemberID() + "";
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

        tap(screen.findViewById(R.id.tv_mean));
        assertChart(chart, new String[] {"2025-03-01", "2025-03-03"}, "130.0", "130.0");
        assertEquals("85.0", ((String[]) ReflectionHelpers.getField(chart, "strArrayDown"))[0]);

        tap(screen.findViewById(R.id.tv_query));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_query_frame).getVisibility());
        tap(screen.findViewById(R.id.rl_selected_start_date));
        pickDate(2025, 2, 2);
        tap(screen.findViewById(R.id.rl_selected_end_date));
        pickDate(2025, 2, 3);
        tap(screen.findViewById(R.id.tv_start_query));
        assertChart(chart, new String[] {"2025-03-03 14:00"}, "130");
    }

    // ---------------------------------------------------------------- job 43

    @Test
    public void job43_measureWithTheBluetoothCuffOpensTheResult() throws Exception {
        MainActivity main = start("13913000043");
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(monitor.findViewById(R.id.tv_start_measure));
        BloodPressureActivity measure = launch(nextStarted(2000));
        Cuff cuff = discoverCuff(measure);
        ServiceController<BluetoothService> service = startCuffService("00:11:22:33:44:55");
        TextView button = measure.findViewById(R.id.tv_start_measure);
        waitFor("connected and charged", 5000, () -> cuff.answer()
                && "4000mv".equals(text(measure, R.id.tv_equipment_power)));
        assertEquals("已连接", text(measure, R.id.tv_connect_state_text));
        assertEquals("停止测量", button.getText().toString());
        waitFor("live pressure", 5000, () -> cuff.answer() && "120".equals(text(measure, R.id.tv_change_number)));
        cuff.send("cc8002080106007800500048" + "6d");
        Intent result = started(ShowBloodPressureDetailActivity.class, 5000);
        assertEquals(ShowBloodPressureDetailActivity.class.getName(), result.getComponent().getClassName());
        MeasurementResult m = (MeasurementResult) result.getSerializableExtra("result");
        assertEquals(120, m.getCheckShrink());
        assertEquals(80, m.getCheckDiastole());
        assertEquals(72, m.getCheckHeartRate());
        assertTrue(measure.isFinishing());
        waitFor("stop sent", 2000, () -> cuff.answer() && cuff.received.toString().endsWith("cc80020301030003"));
        service.destroy();
    }

    // ---------------------------------------------------------------- job 44

    @Test
    public void job44_reviewAnnotateAndSaveAMeasuredReading() throws Exception {
        start("13913000044");
        ShowBloodPressureDetailActivity detail = measured(150, 95, 72);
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
        tap(detail.findViewById(R.id.tv_selected_time_one));
        pickTime(7, 30);
        assertEquals("07 : 30", text(detail, R.id.tv_selected_time_one));
        tap(detail.findViewById(R.id.tv_save));
        waitFor("saved", 5000, detail::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        BloodPressureBean row = onlyBp();
        assertEquals("yes", row.getUploading_tag());
        assertEquals("晨练后", row.getDescription());
        assertEquals(drug, row.getMedicine_name());
        JSONObject server = server("/member/booldPressure/getBloodPressure");
        JSONObject bp = server.getJSONArray("data").getJSONObject(0);
        assertEquals("150", bp.getString("hypertension"));
        assertEquals(row.getTimestamp(), bp.getString("createTime"));
        JSONObject med = server.getJSONArray("BloodPressureMedicine").getJSONObject(0);
        assertEquals(drug, med.getString("medicineName"));
        assertEquals("07:30", med.getString("takeTime"));
    }

    // ---------------------------------------------------------------- job 45

    @Test
    public void job45_enterABloodPressureByHand() throws Exception {
        MainActivity main = start("13913000045");
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        tap(monitor.findViewById(R.id.tv_input_xueya));
        InputBloodPressureDataActivity input = launch(nextStarted(2000));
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
        assertEquals("InputValue", bp.getString("inputType"));
        assertEquals(row.getTimestamp(), bp.getString("createTime"));
    }

    // ---------------------------------------------------------------- job 46

    @Test
    public void job46_bloodPressureHistoryDetailAndDelete() throws Exception {
        String tel = "13913000046";
        String token = backend.MemberBackend.issueTestToken(tel, PW);
        postBp(token, "2025-04-01", "09:00", 118, 76, 1743469200000L);
        postBp(token, "2025-04-05", "21:00", 146, 92, 1743858000000L);
        MainActivity main = start(tel);
        waitFor("readings synced", 5000, () -> bps().size() == 2);
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        tap(monitor.findViewById(R.id.tv_show_list));
        ShowBloodPressureDataHistory history = launch(nextStarted(2000));
        ListView list = history.findViewById(R.id.mListview);
        waitFor("rows", 2000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(rowText(list, 0).contains("146"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BloodPressureDataDetailActivity detail = launch(nextStarted(2000));
        waitFor("spoken", 5000, () -> String.valueOf(SpeechSynthesizer.getLastSpokenText()).contains("146"));

        swipeDelete(list, 1);
        waitFor("deleted", 5000, () -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bps().size());
        assertEquals("146", bps().get(0).getShrink_pressure());
        JSONArray left = server("/member/booldPressure/getBloodPressure").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("1743858000000", left.getJSONObject(0).getString("createTime"));
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity start(String tel) throws Exception {
        PreferenceHelper.getInstance(app()).putBoolean("FIRSTSTART", false);
        UserInfo.getInstance().exit(app());
        MemberDBManager.getInstance().releaseDb();
        shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION);
        SpeechSynthesizer.createSynthesizer(app(), null).stopSpeaking();
        ReflectionHelpers.setStaticField(CoreUtil.class, "lastClickTime", 0L);
        return signIn(tel, PW);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int button) {
        tap(from.findViewById(button));
        return launch(nextStarted(2000));
    }

    /** Waits for the app to start the given screen, passing over any other it started before. */
    private static Intent started(Class<?> screen, long timeoutMs) {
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
    private static void tap(View v) {
        ReflectionHelpers.setStaticField(CoreUtil.class, "lastClickTime", 0L);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void storeBp(String member, String date, String time, int shrink, int diastole, int mode) throws Exception {
        BloodPressureBean b = new BloodPressureBean();
        b.setMember_id(member);
        b.setSelected_date(date);
        b.setSelected_time(time);
        b.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime() + "");
        b.setShrink_pressure(shrink + "");
        b.setDiastole_pressure(diastole + "");
        b.setHeart_rate("70");
        b.setTime_mode(mode);
        b.setUploading_tag("yes");
        b.setInput_from("InputValue");
        MemberDBManager.getInstance().saveOrUpdateBloodPressureBeanByMemberId(b);
    }

    private static List<BloodPressureBean> bps() {
        return MemberDBManager.getInstance().queryBloodPressureBeanByMemberId(UserInfo.getInstance().getMemberID() + "");
    }

    private static BloodPressureBean onlyBp() {
        List<BloodPressureBean> rows = bps();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static void assertChart(View chart, String[] dates, String... tops) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.join(",", dates), String.join(",", (String[]) ReflectionHelpers.getField(chart, "strArrayDate")));
        assertEquals(String.join(",", tops), String.join(",", (String[]) ReflectionHelpers.getField(chart, "strArrayTop")));
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog d = latest(DatePickerDialog.class);
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog d = latest(TimePickerDialog.class);
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a scale from one value to another as a finger would, slowly so it does not fling, and lets it redraw. */
    private static void drag(ScaleView scale, int from, int to) {
        int space = ReflectionHelpers.getField(scale, "space");
        long t = SystemClock.uptimeMillis();
        float x = 500, dx = (from - to) * space;
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x + dx, 10, 0));
        scale.draw(new Canvas(Bitmap.createBitmap(Math.max(1, scale.getWidth()), Math.max(1, scale.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        collectText(list.getAdapter().getView(position, null, list), sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Swipes a row open and taps its "删除" button. */
    private static void swipeDelete(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        View button = findText(row, "删除");
        tap(button);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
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
    private static ShowBloodPressureDetailActivity measured(int shrink, int diastole, int pulse) {
        Intent intent = new Intent(app(), ShowBloodPressureDetailActivity.class);
        intent.putExtra("result", new MeasurementResult(shrink, diastole, pulse));
        return launch(intent);
    }

    /** Taps a medicine name, picks a drug from the list the picker shows and hands the choice back. */
    private static void pickDrug(ShowBloodPressureDetailActivity detail, int nameField, int position) {
        tap(detail.findViewById(nameField));
        Intent request = nextStarted(2000);
        SelectBloodPressureDrugActivity picker = launch(request);
        ListView list = picker.findViewById(R.id.mListView);
        assertTrue(list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the measuring screen scan and finds the cuff as the system would report it. */
    private static Cuff discoverCuff(BloodPressureActivity measure) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Intent enable = shadowOf(app()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(measure).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(adapter.isDiscovering());
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("RBP-A1");
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isDiscovering());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        try {
            return new Cuff(device.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the service the measuring screen asked for, as the system would. */
    private static ServiceController<BluetoothService> startCuffService(String address) {
        Intent asked = shadowOf(app()).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), asked.getComponent().getClassName());
        assertEquals(address, asked.getStringExtra("PREFS_BLUETOOTH_PRE_ADDR_STRING"));
        return Robolectric.buildService(BluetoothService.class, asked).create().startCommand(0, 1);
    }

    /**
     * The blood pressure cuff at the other end of the RFCOMM socket: it reads the commands the phone writes and
     * answers them with its frames (connect ack, battery 4000 mV, a live pressure of 120 once started).
     */
    private static class Cuff {
        final StringBuilder received = new StringBuilder();
        final InputStream commands;
        final OutputStream frames;
        int power = 4000;

        Cuff(android.bluetooth.BluetoothSocket socket) {
            commands = shadowOf(socket).getOutputStreamSink();
            frames = shadowOf(socket).getInputStreamFeeder();
        }

        /** Answers what has arrived; always true so it can sit inside a wait condition. */
        boolean answer() {
            try {
                while (commands.available() >= 8) {
                    byte[] b = new byte[8];
                    commands.read(b);
                    String cmd = hex(b);
                    received.append(cmd);
                    if (cmd.equals("cc80020301010001")) {
                        send("cc80020301010001");
                    } else if (cmd.equals("cc80020304040001")) {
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

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- the stand-in server, as the app calls it

    private static JSONObject server(String path, String... kv) throws Exception {
        return new JSONObject(post(UserInfo.getInstance().getToken(), path, kv)).getJSONObject("data");
    }

    private static String post(String token, String path, String... kv) throws Exception {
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
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static void postBp(String token, String date, String time, int shrink, int diastole, long createTime) throws Exception {
        JSONObject bp = new JSONObject().put("hypertension", shrink).put("hypotension", diastole).put("heartRate", 70)
                .put("reportDate", date).put("reportTime", time).put("createTime", createTime + "").put("remark", "")
                .put("inputType", "InputValue").put("isTakeMedicine", "F").put("tel", "");
        post(token, "/member/booldPressure/addOrModifyBloodPressure", "bloodPressure", bp.toString(), "Medicine", "[]");
    }
}
