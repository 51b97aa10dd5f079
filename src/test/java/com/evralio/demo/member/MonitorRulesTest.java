/*
 * Robolectric tests that drive the member app's health-monitoring screens end to end: a
 * blood-pressure cuff reached through BluetoothService over an RFCOMM socket, a glucose meter
 * reached over Bluetooth LE, and the manual entry forms for both readings. Each test signs in with
 * its own phone number through start, walks the screens by tapping views, and feeds device bytes
 * through helpers shared with MonitorJobsTest. The tests check the toasts, labels and frames
 * written to the device. Saving tests point the upload request at a dead address, so each save has
 * to fall back to a local row, which onlyBp or onlyBg then reads back.
 */
package com.evralio.demo.member;

import static com.evralio.demo.member.MonitorJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.demo.member.activity.BloodGlucoseShowDetailActivity;
import com.evralio.demo.member.activity.ShowBloodPressureDetailActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.activity.BloodGlucoseActivity;
import com.evralio.memberpublic.activity.BloodPressureActivity;
import com.evralio.memberpublic.activity.InputBloodGlucoseDataActivity;
import com.evralio.memberpublic.activity.InputBloodPressureDataActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.XueTangMonitorActivity;
import com.evralio.memberpublic.activity.XueYaMonitorActivity;
import com.evralio.memberpublic.bean.BloodGlucoseBean;
import com.evralio.memberpublic.bean.BloodPressureBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.bluetooth.BluetoothService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** The rules and error paths the health-monitoring jobs rest on. */
public class MonitorRulesTest extends AppTestSupport {

    /**
     * Loopback port 9 normally has no listener, so the connection is refused at once. Tests map an
     * upload request key to this address, and the app must then take its keep-locally path.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:9/unreachable";

    /** The cuff screen, opened from the dashboard with Bluetooth off. */
    private static ActivityController<BloodPressureActivity> cuffScreen(MainActivity main) {
        // Set before any screen opens, so every activity built afterwards sees the adapter already
        // off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        tap(monitor.findViewById(R.id.tv_start_measure));
        // Robolectric records a startActivity call instead of launching it, so the intent the tap
        // produced is fetched and built here; setup runs create, start and resume.
        ActivityController<BloodPressureActivity> measure = Robolectric.buildActivity(BloodPressureActivity.class,
                started(BloodPressureActivity.class, 2000)).setup();
        scan(measure.get());
        return measure;
    }

    /** The glucose monitor, opened from the dashboard on a phone with Bluetooth LE. */
    private static XueTangMonitorActivity meterMonitor(MainActivity main) {
        XueTangMonitorActivity monitor = open(main, R.id.rl_add_xue_tang);
        // The feature flag goes on after the monitor opens but before the start tap, so the LE
        // support check made on the tap sees it.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return monitor;
    }

    /**
     * Runs one cuff session through a low-battery report, stop and restart taps, a corrupt result,
     * a result split across reads and a device error.
     */
    @Test
    public void cuffLowBatteryButtonsBrokenFramesAndMeasuringError() throws Exception {
        BloodPressureActivity measure = cuffScreen(start("13913001043")).get();
        Cuff cuff = found("MTK-B2");
        // A power level the screen must report with its low-battery warning, as the wait below
        // requires.
        cuff.power = 3500;
        ServiceController<BluetoothService> service = startCuffService("00:11:22:33:44:55");
        waitFor("battery", 5000, () -> cuff.answer() && "血压计电量不足,请及时充电".equals(text(measure, R.id.tv_equipment_power)));
        // Checks the exact frame the app last wrote to the cuff.
        assertTrue(cuff.received.toString().endsWith("cc80020304040001"));
        TextView button = measure.findViewById(R.id.tv_start_measure);
        // While measuring, the button reads "停止测量" (stop). A tap switches it to "重新测量" (measure
        // again), and a second tap resumes measuring.
        assertEquals("停止测量", button.getText().toString());
        tap(button);
        assertEquals("重新测量", button.getText().toString());
        tap(button);
        assertEquals("停止测量", button.getText().toString());
        waitFor("measuring", 5000, () -> cuff.answer() && "120".equals(text(measure, R.id.tv_change_number)));
        // The two taps must leave exactly these two frames, in this order, at the end of what the
        // cuff received.
        assertTrue(cuff.received.toString().endsWith("cc80020301030003cc80020301020002"));

        // noise, a result whose check byte is wrong, then a pressure frame split across two reads
        cuff.send("0102cc80");
        // The wrong check byte is the trailing "00". If this frame were accepted it would open the
        // detail screen, and the loop below forbids that.
        cuff.send("cc8002080106007800500048" + "00");
        cuff.send("cc800204010500");
        // Running the main looper between the two halves makes the parser see them as separate
        // reads, so it must buffer the first part until the last two bytes arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        cuff.send("82" + "80");
        waitFor("split frame", 5000, () -> "130".equals(text(measure, R.id.tv_change_number)));
        // Drains every recorded activity start. None may target the detail screen, which proves
        // the corrupt result was dropped rather than shown.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), String.valueOf(i.getComponent()).contains("ShowBloodPressureDetail"));
        }

        cuff.send("cc8002030107" + "01" + "06");
        // The error frame must raise the "测量失败" (measurement failed) toast and put the button back
        // to measure-again.
        waitFor("error", 5000, () -> cuff.answer() && "测量失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重新测量", button.getText().toString());
        // After the error, the frame written last equals the first of the pair written after the
        // two taps.
        assertTrue(cuff.received.toString().endsWith("cc80020301030003"));
        service.destroy();
    }

    /**
     * Covers a scan that finds no cuff, a cuff whose socket refuses the connection, and a
     * link-level disconnect.
     */
    @Test
    public void cuffNotFoundNotConnectingAndDisconnected() throws Exception {
        MainActivity main = start("13913002043");
        ActivityController<BloodPressureActivity> first = cuffScreen(main);
        // A device with this name is not taken as a cuff. The screen shows the not-found toast,
        // resets its button, and starts no service.
        found("MiBand 4");
        assertEquals("未搜索到蓝牙设备,请先确认蓝牙设备处于可连接状态！", ShadowToast.getTextOfLatestToast());
        assertEquals("重新测量", text(first.get(), R.id.tv_start_measure));
        assertNull(shadowOf(app()).getNextStartedService());
        // The first screen is torn down before a second one opens from the same dashboard.
        first.pause().stop().destroy();

        BloodPressureActivity measure = cuffScreen(main).get();
        Cuff cuff = found("RBP-A1");
        android.bluetooth.BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        socket.close();
        // The socket for this address and the serial-port UUID is set to fail its connect with an
        // IOException.
        shadowOf(socket).setConnectException(new IOException("refused"));
        startCuffService("00:11:22:33:44:55");
        BloodPressureActivity screen = measure;
        waitFor("not connected", 5000, () -> "重新测量".equals(text(screen, R.id.tv_start_measure)));
        // Nothing was written to the cuff, because the connection never opened.
        assertEquals("", cuff.received.toString());

        // The broadcast carries no device extra. After the looper runs, the screen must show "未连接"
        // (not connected) and reset its reading to 0.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未连接", text(measure, R.id.tv_connect_state_text));
        assertEquals("0", text(measure, R.id.tv_change_number));
    }

    /**
     * Stops the service while its socket connect is still blocked.
     */
    @Test
    public void aCuffConnectionStillPendingWhenTheServiceStopsIsClosed() throws Exception {
        android.bluetooth.BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
        // Holds connect until unblockConnect is called below.
        shadowOf(socket).blockConnect();
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class,
                new Intent().putExtra(BluetoothService.EXTRA_ADDRESS, "00:11:22:33:44:55")).create().startCommand(0, 1);
        waitFor("connecting", 5000, socket::isConnected);
        // The service is destroyed while connect is still held, so its close must happen before
        // the connection completes.
        service.destroy();
        shadowOf(socket).unblockConnect();
        // Gives the connect call, now released off the main thread, time to return before the
        // looper runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(socket.isConnected());
        // A connection that completes after the service has stopped must stay closed, and the
        // service must not announce it with ACTION_CONNECT.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> BluetoothService.ACTION_CONNECT.equals(i.getAction())));
    }

    @Test
    public void measuredReadingMedicineRowsSleepScoreOfflineSaveAndDiscard() throws Exception {
        start("13913001044");
        // The sleep score goes in under the current token before the reading. This is why the
        // analysis below uses the poor-sleep wording.
        submit("/pages/sleep/submit", "T", UserInfo.getInstance().getToken(), "totalScore", "18");
        ShowBloodPressureDetailActivity detail = measured(150, 95, 72);
        waitFor("analysis", 5000, () -> !text(detail, R.id.tv_condition_analysis).isEmpty());
        assertEquals(detail.getString(R.string.blood_pressure_analysis_3_sleep_bad), text(detail, R.id.tv_condition_analysis));

        tap(detail.findViewById(R.id.cb_take_medicine));
        // Adding a medicine row while the first row is empty is refused with a toast.
        tap(detail.findViewById(R.id.tv_add_take_medicine));
        assertEquals("请将以上服药信息填写完整", ShadowToast.getTextOfLatestToast());
        pickDrug(detail, R.id.et_medicine_name_one, 1);
        ((EditText) detail.findViewById(R.id.et_medicine_dosage_one)).setText("10");
        int[] times = {R.id.tv_selected_time_one, R.id.tv_selected_time_tow, R.id.tv_selected_time_three,
                R.id.tv_selected_time_four, R.id.tv_selected_time_five};
        // Each pass sets one row's time to (8 + row):05 and taps add, then picks the photograph
        // entry in the sheet that opens. The fifth add hits the limit of five rows.
        for (int row = 0; row < 5; row++) {
            tap(detail.findViewById(times[row]));
            pickTime(8 + row, 5);
            tap(detail.findViewById(R.id.tv_add_take_medicine));
            Dialog sheet = latest(android.support.v7.app.AlertDialog.class);
            sheet.findViewById(R.id.tv_photograph).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("服药记录不能超过5条", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_take_medicine_detail_five).getVisibility());
        // New rows copy the first row's drug name, so the fifth row shows the same name.
        assertEquals(text(detail, R.id.et_medicine_name_one), text(detail, R.id.et_medicine_name_five));

        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_PRESSURE_68", UNREACHABLE);
        tap(detail.findViewById(R.id.tv_save));
        waitFor("kept locally", 10000, detail::isFinishing);
        assertEquals("已保存至本地", ShadowToast.getTextOfLatestToast());
        BloodPressureBean row = onlyBp();
        assertEquals("no", row.getUploading_tag());
        assertEquals("T", row.getIs_take_medicine());
        assertEquals(5, row.getMedicine_name().split(",").length);
        // Times are joined with commas, and each hour and minute pair is written with " : ". For
        // example, pass 0 gives "08 : 05".
        assertEquals("08 : 05,09 : 05,10 : 05,11 : 05,12 : 05", row.getTake_medicine_time());
        // The failed upload must leave the server with no blood-pressure rows.
        assertEquals(0, server("/member/booldPressure/getBloodPressure").getJSONArray("data").length());

        ShowBloodPressureDetailActivity discarded = measured(118, 76, 66);
        // Cancelling asks for confirmation. Accepting it closes the screen without saving, so the
        // stored row count stays at one.
        tap(discarded.findViewById(R.id.tv_cancel));
        android.support.v7.app.AlertDialog ask = latest(android.support.v7.app.AlertDialog.class);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(discarded.isFinishing());
        assertEquals(1, bps().size());
    }

    @Test
    public void manualBloodPressureChecksAndOfflineSave() throws Exception {
        MainActivity main = start("13913001045");
        XueYaMonitorActivity monitor = open(main, R.id.rl_add_xue_ya);
        InputBloodPressureDataActivity input = open(monitor, R.id.tv_input_xueya);
        // Dragging the diastolic slider to 125 puts it above systolic, which the confirm tap
        // rejects.
        drag(input.findViewById(R.id.sv_diastole), 80, 125);
        tap(input.findViewById(R.id.tv_confirm));
        assertEquals("收缩压(高压)应大于舒张压(低压)", ShadowToast.getTextOfLatestToast());
        drag(input.findViewById(R.id.sv_diastole), 125, 70);

        java.util.Calendar later = java.util.Calendar.getInstance();
        // Tomorrow's date is rejected as later than now. Moving back three days from tomorrow
        // gives a date two days ago, which is accepted.
        later.add(java.util.Calendar.DAY_OF_MONTH, 1);
        tap(input.findViewById(R.id.rl_select_date));
        pickDate(later.get(java.util.Calendar.YEAR), later.get(java.util.Calendar.MONTH), later.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals("血压测量的时间不能晚于现在", ShadowToast.getTextOfLatestToast());
        tap(input.findViewById(R.id.rl_select_date));
        later.add(java.util.Calendar.DAY_OF_MONTH, -3);
        pickDate(later.get(java.util.Calendar.YEAR), later.get(java.util.Calendar.MONTH), later.get(java.util.Calendar.DAY_OF_MONTH));
        tap(input.findViewById(R.id.rl_select_time));
        pickTime(6, 40);

        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_PRESSURE_68", UNREACHABLE);
        tap(input.findViewById(R.id.tv_confirm));
        waitFor("kept locally", 10000, input::isFinishing);
        assertEquals("已保存至本地", ShadowToast.getTextOfLatestToast());
        BloodPressureBean row = onlyBp();
        assertEquals("no", row.getUploading_tag());
        assertEquals("70", row.getDiastole_pressure());
        // The chosen time is stored without the spaces used in the medicine times.
        assertEquals("06:40", row.getSelected_time());
        assertEquals(1, row.getTime_mode());
        // The stored date is the accepted date, formatted as yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(later.getTime()), row.getSelected_date());
    }

    @Test
    public void manualGlucoseChecksAndOfflineSave() throws Exception {
        MainActivity main = start("13913001049");
        XueTangMonitorActivity monitor = open(main, R.id.rl_add_xue_tang);
        InputBloodGlucoseDataActivity input = open(monitor, R.id.tv_input_xuetang);
        // Confirming is refused first for a missing value, then for a missing time period.
        // Choosing before-sleep stores "BS".
        tap(input.findViewById(R.id.tv_confirm));
        assertEquals("请输入血糖值", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.tv_xue_tang_data)).setText("12.3");
        tap(input.findViewById(R.id.tv_confirm));
        assertEquals("请选择血糖产生的时间段", ShadowToast.getTextOfLatestToast());
        tap(input.findViewById(R.id.ll_befor_sleep));
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_GLUCOSE_69", UNREACHABLE);
        tap(input.findViewById(R.id.tv_confirm));
        waitFor("kept locally", 10000, input::isFinishing);
        assertEquals("已保存至本地", ShadowToast.getTextOfLatestToast());
        BloodGlucoseBean row = onlyBg();
        assertEquals("no", row.getUploading_tag());
        assertEquals("BS", row.getTime_quantum());
        assertEquals("12.3", row.getBlood_glucose());
    }

    /**
     * The LE scan must wait until the adapter reports it is on.
     */
    @Test
    public void meterScanStartsOnceBluetoothHasTurnedOn() throws Exception {
        XueTangMonitorActivity monitor = meterMonitor(start("13913002048"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        tap(monitor.findViewById(R.id.tv_start_measure));
        ActivityController<BloodGlucoseActivity> measure = Robolectric.buildActivity(BloodGlucoseActivity.class,
                started(BloodGlucoseActivity.class, 2000)).create();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_ON); // a phone's enable() takes a while
        measure.start().resume();
        // No LE scan may begin while the adapter is still turning on.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // The state-change broadcast with STATE_ON is what lets the scan begin, and connectMeter
        // then reaches the meter.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        connectMeter();
        assertEquals("设备连接成功，获取数据中......", text(measure.get(), R.id.tv_device_connect_state));
    }

    /**
     * Takes four readings in a row. Each one ignores a foreign device, waits out a short frame,
     * and shows the converted value. Only the last reading is saved.
     */
    @Test
    public void meterIgnoresOtherDevicesConvertsValuesAndKeepsAnUnsentReading() throws Exception {
        XueTangMonitorActivity monitor = meterMonitor(start("13913001048"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each pair holds the varying byte sent in the meter's result frame and the string the
        // detail screen must receive for it.
        String[][] readings = {{"b5", "10.1"}, {"c8", "11.1"}, {"b7", "10.2"}, {"5a", "5.0"}};
        BloodGlucoseShowDetailActivity detail = null;
        for (String[] reading : readings) {
            tap(monitor.findViewById(R.id.tv_start_measure));
            BloodGlucoseActivity measure = launch(started(BloodGlucoseActivity.class, 2000));
            BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
            shadowOf(other).setName("Mi Band");
            // A scan hit from a device with another name must not open any GATT connection.
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(other, -40, new byte[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
            BluetoothGatt gatt = connectMeter();
            meterSends(gatt, "5503");
            // The short frame alone must not end the measuring screen. Only the full result frame
            // does.
            assertFalse(measure.isFinishing());
            meterSends(gatt, "550e0319010a081e00" + reading[0] + "000000");
            Intent result = started(BloodGlucoseShowDetailActivity.class, 2000);
            assertEquals(reading[0], reading[1], result.getStringExtra("result"));
            detail = launch(result);
        }
        // Only the last detail screen, showing 5.0, is saved, with before-supper stored as "BD".
        // onlyBg shows no earlier reading was kept.
        tap(detail.findViewById(R.id.tv_befor_supper));
        HttpMethodPublicConstants.setRequestUrlToMap("ADD_OR_ALTER_BLOOD_GLUCOSE_69", UNREACHABLE);
        tap(detail.findViewById(R.id.tv_save_data));
        BloodGlucoseShowDetailActivity saving = detail;
        waitFor("kept locally", 10000, saving::isFinishing);
        assertEquals("已保存至本地", ShadowToast.getTextOfLatestToast());
        BloodGlucoseBean row = onlyBg();
        assertEquals("no", row.getUploading_tag());
        assertEquals("BD", row.getTime_quantum());
        assertEquals("5.0", row.getBlood_glucose());
        assertTrue(row.getTimestamp() > 0);
    }
}
