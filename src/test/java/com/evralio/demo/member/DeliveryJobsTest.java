package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evralio.demo.member.activity.SelectDrugDeliveryEnterpriseActivity;
import com.evralio.memberpublic.activity.AddressManagerActivity;
import com.evralio.memberpublic.activity.CreateAddressActivity;
import com.evralio.memberpublic.activity.CureRecordActivityTwo;
import com.evralio.memberpublic.activity.DrugDeliveryStatusActivity;
import com.evralio.memberpublic.activity.ModifyAddressActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.AesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

/** Jobs 62–72: drug delivery orders, their addresses, payment, tracking and rating, and the spending history. */
public class DeliveryJobsTest extends AppTestSupport {

    @Before
    public void courierThroughBackend() {
        String server = System.getProperty("member.server");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.substring(server.lastIndexOf(':') + 1));
        PayTask.setAnswerPaidForTest(false);
        pause();
    }

    @After
    public void unpaid() {
        PayTask.setAnswerPaidForTest(false);
    }

    // ------------------------------------------------------------------ jobs

    /** 62: from a consultation plan, 配送药 → pick the free hospital → no address yet → create one → the order screen. */
    @Test
    public void job62_homeDeliveryFromFreeHospital() throws Exception {
        login("13915000062");
        String prescription = seedPrescription();
        Intent plan = new Intent(app(), CureRecordActivityTwo.class).putExtra("objectId", prescription).putExtra("doctorID", "103");
        CureRecordActivityTwo record = launch(plan);
        tap(record.findViewById(R.id.drugDistribution));
        SelectDrugDeliveryEnterpriseActivity select = launch(nextStarted(5000));
        LinearLayout cards = select.findViewById(R.id.mEnterpriseLayout);
        waitFor("hospital cards", 5000, () -> cards.getChildCount() == 2);
        tap(cards.getChildAt(0).findViewById(R.id.itemRootView));
        assertEquals("西药：免服务费，同城配送。", ((TextView) cards.getChildAt(0).findViewById(R.id.mEnterpriseTitle)).getText().toString());
        ((EditText) select.findViewById(R.id.mDesc)).setText("请下午送");
        tap(select.findViewById(R.id.mSuerBtn));

        Intent create = nextStarted(5000);
        assertEquals(CreateAddressActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("is_no_address", false));
        CreateAddressActivity form = launch(create);
        fillAddress(form, "王小明", "13915000062", "科技园南区十二栋三单元");
        tap(form.findViewById(R.id.rightBtn));
        waitFor("address saved", 5000, form::isFinishing);
        shadowOf(select).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        Intent status = nextStarted(5000);
        assertEquals(DrugDeliveryStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(Long.parseLong(prescription), status.getLongExtra("prescriptionID", 0));
        JsonObject order = order(prescription);
        assertEquals("王小明", order.get("name").getAsString());
        assertEquals("广东省深圳市南山区科技园南区十二栋三单元", order.get("address").getAsString());
        assertEquals("请下午送", order.get("note").getAsString());
        assertEquals("order_unpaid", order.get("status").getAsString());
    }

    /** 71: the address book: create (with its checks), edit, set default, delete after confirming, select for an order. */
    @Test
    public void job71_deliveryAddresses() throws Exception {
        login("13915000071");
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", "李四", "tel", "13915000171", "region", "北京市东城区",
                "address", "东直门内大街八号院", "isDefault", "yes");
        ActivityController<AddressManagerActivity> manager = Robolectric.buildActivity(AddressManagerActivity.class).setup();
        ListView list = manager.get().findViewById(R.id.mListView);
        waitFor("one address", 5000, () -> rows(list) == 1);

        tap(manager.get().findViewById(R.id.createNewAddress));
        CreateAddressActivity form = launch(nextStarted(2000));
        View save = form.findViewById(R.id.rightBtn);
        tap(save);
        assertEquals("请先填写收货人姓名。", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.consigneeNickName)).setText("张三");
        ((EditText) form.findViewById(R.id.consigneePhone)).setText("1391500");
        tap(save);
        assertEquals("手机号码格式不对。", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.consigneePhone)).setText("13915000271");
        tap(save);
        assertEquals("请先选择所在地区。", ShadowToast.getTextOfLatestToast());
        fillAddress(form, "张三", "13915000271", "西湖1号");
        tap(save);
        assertEquals("详细地址不能少于5个子", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.consigneeAddresDesc)).setText("西湖大道一号");
        tap(save);
        waitFor("address saved", 5000, form::isFinishing);
        manager.pause().resume();
        waitFor("two addresses", 5000, () -> rows(list) == 2);

        View second = row(list, 1);
        assertEquals("设为默认", ((TextView) second.findViewById(R.id.isDefault)).getText().toString());
        tap(second.findViewById(R.id.isDefault));
        waitFor("default moved", 5000, () -> "默认地址".equals(((TextView) row(list, 1).findViewById(R.id.isDefault)).getText().toString()));
        assertEquals("设为默认", ((TextView) row(list, 0).findViewById(R.id.isDefault)).getText().toString());

        tap(row(list, 1).findViewById(R.id.mEdit));
        Intent edit = nextStarted(2000);
        assertEquals(ModifyAddressActivity.class.getName(), edit.getComponent().getClassName());
        ModifyAddressActivity modify = launch(edit);
        assertEquals("张三", ((EditText) modify.findViewById(R.id.consigneeNickName)).getText().toString());
        ((EditText) modify.findViewById(R.id.consigneeNickName)).setText("张三丰");
        tap(modify.findViewById(R.id.rightBtn));
        waitFor("address modified", 5000, modify::isFinishing);
        manager.pause().resume();
        waitFor("renamed", 5000, () -> "张三丰".equals(((TextView) row(list, 1).findViewById(R.id.mNickName)).getText().toString()));

        tap(row(list, 0).findViewById(R.id.mDelete));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.cancelBtn));
        assertEquals(2, rows(list));
        tap(row(list, 0).findViewById(R.id.mDelete));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.suerBtn));
        waitFor("one left", 5000, () -> rows(list) == 1);
        assertEquals(1, call("/SendMedicine/api/address/GetDeliveryAddress").getAsJsonObject("data").getAsJsonArray("data").size());

        tap(row(list, 0).findViewById(R.id.mUserMessageLayout));
        assertTrue(manager.get().isFinishing());
        Intent picked = shadowOf(manager.get()).getResultIntent();
        assertEquals("张三丰", ((com.evralio.memberpublic.bean.DrugDeliveryAddressBean) picked.getSerializableExtra("selectBean")).getName());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in; LoginActivity opens Main twice (on the upload's success and on its finish), so both starts are taken. */
    private static com.evralio.memberpublic.activity.MainActivity login(String tel) {
        com.evralio.memberpublic.activity.MainActivity main = signIn(tel, "abc123");
        while (shadowOf(app()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** A user's tap some time after the last one (the app drops a tap within 500 ms of the previous one). */
    private static void tap(View v) {
        pause();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            java.lang.reflect.Field last = com.evralio.core.util.CoreUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the consignee and picks 广东省 / 深圳市 / 南山区 in the region picker, as a user does. */
    private static void fillAddress(Activity form, String name, String tel, String detail) {
        ((EditText) form.findViewById(R.id.consigneeNickName)).setText(name);
        ((EditText) form.findViewById(R.id.consigneePhone)).setText(tel);
        ((EditText) form.findViewById(R.id.consigneeAddresDesc)).setText(detail);
        waitFor("region picker", 5000, () -> {
            tap(form.findViewById(R.id.selectProvinceCityAreaTV));
            PopupWindow p = shadowOf(app()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        pick(picker.findViewById(R.id.provinceList), 1);
        pick(picker.findViewById(R.id.cityList), 1);
        pick(picker.findViewById(R.id.areaList), 2);
        assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.selectProvinceCityAreaTV)).getText().toString());
    }

    private static void pick(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Books a video consultation with 王芳 and describes the illness, which opens a prescription; returns its ID. */
    private static String seedPrescription() throws Exception {
        for (int d = 1; d < 90; d++) {
            for (int i = 0; i < 2; i++) {
                long visitID = LocalDate.now().plusDays(d).toEpochDay() * 1000000L + 103 * 100 + i;
                JsonObject booked = call("/mv/COMService/singleOrderVisit", "visitID", "" + visitID, "other", "false");
                if ("0".equals(booked.get("code").getAsString())) {
                    String orderID = booked.getAsJsonObject("data").get("orderID").getAsString();
                    call("/prescription/modifyPrescription", "prescription", "{\"orderID\":\"" + orderID + "\",\"description\":\"咳嗽三天\"}");
                    return call("/prescription/getPrescription", "orderID", orderID).getAsJsonObject("data").get("objectID").getAsString();
                }
            }
        }
        throw new AssertionError("no free slot");
    }

    /** The delivery order of a prescription as the server holds it. */
    private static JsonObject order(String prescriptionID) throws Exception {
        JsonElement o = call("/SendMedicine/api/order/GetSendMedicineOrder", "prescriptionID", prescriptionID).getAsJsonObject("data").get("data");
        return o.isJsonObject() ? o.getAsJsonObject() : null;
    }

    /** A signed request (token, appid, time, sign) to the stand-in server as the signed-in user. */
    private static JsonObject call(String path, String... kv) throws Exception {
        String token = UserInfo.getInstance().getToken();
        String time = String.valueOf(System.currentTimeMillis());
        String[] parts = {token, HttpConstants.APP_ID, time, HttpConstants.SECRET_KEY};
        Arrays.sort(parts);
        StringBuilder body = new StringBuilder("token=" + token + "&appid=" + HttpConstants.APP_ID + "&time=" + time
                + "&sign=" + AesUtil.md5(String.join("", parts).getBytes(StandardCharsets.UTF_8)));
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("member.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
