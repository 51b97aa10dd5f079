/*
 * Drives the member app's drug-delivery screens under Robolectric against a running backend,
 * checking both what the screens show and what the server stores. Each test signs in, seeds server
 * data through signed form POSTs (call and post), then launches activities from intents taken off
 * the shadow application's started-activity queue and taps views. Async responses are awaited by
 * polling with waitFor. Fixtures build on each other: seedPrescription makes a prescription,
 * pricedOrder adds a default address and an order at hospital 601, and shippedOrder pays and
 * advances that order. Setup and teardown share JVM system properties and PayTask's static paid
 * flag, so both are reset around every test.
 */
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
import com.evralio.memberpublic.activity.CommentActivity;
import com.evralio.memberpublic.activity.CreateAddressActivity;
import com.evralio.memberpublic.activity.CureRecordActivityTwo;
import com.evralio.memberpublic.activity.DrugDeliveryServiceChargeActivity;
import com.evralio.memberpublic.activity.DrugDeliveryStatusActivity;
import com.evralio.memberpublic.activity.ModifyAddressActivity;
import com.evralio.memberpublic.activity.PayResultActivity;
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
        // Each test starts with Alipay answering "not paid", so a pay tap shows the cancel toast
        // until the test sets the flag to true itself.
        PayTask.setAnswerPaidForTest(false);
        // Clears the app's quick-click guard so the test's first tap is not dropped; tap repeats
        // this for every later tap.
        allowQuickClick();
    }

    /**
     * Undoes the setup even when a test failed midway. That covers a paid flag left true by an
     * assertion failing inside payByAlipay, and proxy settings that would otherwise reach other
     * test classes in the same JVM.
     */
    @After
    public void unpaid() {
        PayTask.setAnswerPaidForTest(false);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // ------------------------------------------------------------------ jobs

    /** 62: from a consultation plan, 配送药 → pick the free hospital → no address yet → create one → the order screen. */
    @Test
    public void job62_homeDeliveryFromFreeHospital() throws Exception {
        // Each job signs in with its own number, so the addresses and orders of one test never
        // show up in another.
        login("13915000062");
        String prescription = seedPrescription();
        // The doctor ID must be 103, the doctor whose slots seedPrescription books.
        Intent plan = new Intent(app(), CureRecordActivityTwo.class).putExtra("objectId", prescription).putExtra("doctorID", "103");
        CureRecordActivityTwo record = launch(plan);
        // No order exists yet, so this opens the hospital picker rather than the order screen.
        tap(record.findViewById(R.id.drugDistribution));
        SelectDrugDeliveryEnterpriseActivity select = launch(nextStarted(5000));
        LinearLayout cards = select.findViewById(R.id.mEnterpriseLayout);
        // The cards arrive from the server asynchronously. There are two: index 0 is the free
        // hospital and index 1 the charging one.
        waitFor("hospital cards", 5000, () -> cards.getChildCount() == 2);
        tap(cards.getChildAt(0).findViewById(R.id.itemRootView));
        // Checks that card 0 really is the free-of-charge hospital before confirming.
        assertEquals("西药：免服务费，同城配送。", ((TextView) cards.getChildAt(0).findViewById(R.id.mEnterpriseTitle)).getText().toString());
        ((EditText) select.findViewById(R.id.mDesc)).setText("请下午送");
        // The user has no saved address, so confirming opens the create-address form with
        // is_no_address set instead of making the order.
        tap(select.findViewById(R.id.mSuerBtn));

        Intent create = nextStarted(5000);
        assertEquals(CreateAddressActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("is_no_address", false));
        CreateAddressActivity form = launch(create);
        fillAddress(form, "王小明", "13915000062", "科技园南区十二栋三单元");
        tap(form.findViewById(R.id.rightBtn));
        waitFor("address saved", 5000, form::isFinishing);
        // Robolectric does not route results between activities by itself. The form's result
        // intent is handed to the picker's onActivityResult here, and that is what makes the order
        // and opens the order screen.
        shadowOf(select).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        Intent status = nextStarted(5000);
        assertEquals(DrugDeliveryStatusActivity.class.getName(), status.getComponent().getClassName());
        // The order screen takes the prescription ID as a long extra, so the seeded string ID is
        // parsed before comparing; 0 is the default when the extra is missing.
        assertEquals(Long.parseLong(prescription), status.getLongExtra("prescriptionID", 0));
        JsonObject order = order(prescription);
        assertEquals("王小明", order.get("name").getAsString());
        // The stored address is the region chosen in fillAddress followed by the typed detail.
        assertEquals("广东省深圳市南山区科技园南区十二栋三单元", order.get("address").getAsString());
        assertEquals("请下午送", order.get("note").getAsString());
        // A free hospital needs no service charge, so the order is created right away in the
        // unpaid state.
        assertEquals("order_unpaid", order.get("status").getAsString());
    }

    /** 71: the address book: create (with its checks), edit, set default, delete after confirming, select for an order. */
    @Test
    public void job71_deliveryAddresses() throws Exception {
        login("13915000071");
        // One default address is seeded on the server, so the list starts with exactly one row.
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", "李四", "tel", "13915000171", "region", "北京市东城区",
                "address", "东直门内大街八号院", "isDefault", "yes");
        // The controller is kept so that pause().resume() can later make the manager reload its
        // list.
        ActivityController<AddressManagerActivity> manager = Robolectric.buildActivity(AddressManagerActivity.class).setup();
        ListView list = manager.get().findViewById(R.id.mListView);
        waitFor("one address", 5000, () -> rows(list) == 1);

        tap(manager.get().findViewById(R.id.createNewAddress));
        CreateAddressActivity form = launch(nextStarted(2000));
        View save = form.findViewById(R.id.rightBtn);
        // The form checks its fields in order: name, then phone, then region, then detail. Each
        // tap below fixes one field and checks the next message.
        tap(save);
        assertEquals("请先填写收货人姓名。", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.consigneeNickName)).setText("张三");
        ((EditText) form.findViewById(R.id.consigneePhone)).setText("1391500");
        tap(save);
        assertEquals("手机号码格式不对。", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.consigneePhone)).setText("13915000271");
        tap(save);
        assertEquals("请先选择所在地区。", ShadowToast.getTextOfLatestToast());
        // fillAddress supplies the region but only a four-character detail, which trips the
        // minimum-length check.
        fillAddress(form, "张三", "13915000271", "西湖1号");
        tap(save);
        assertEquals("详细地址不能少于5个子", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.consigneeAddresDesc)).setText("西湖大道一号");
        tap(save);
        waitFor("address saved", 5000, form::isFinishing);
        // The manager reloads its rows on resume, so the saved address appears only after this
        // cycle.
        manager.pause().resume();
        waitFor("two addresses", 5000, () -> rows(list) == 2);

        // The address just made is the second row and is not the default.
        View second = row(list, 1);
        assertEquals("设为默认", ((TextView) second.findViewById(R.id.isDefault)).getText().toString());
        tap(second.findViewById(R.id.isDefault));
        // The lambda fetches the row again on every poll, because row builds a fresh view from the
        // adapter each time.
        waitFor("default moved", 5000, () -> "默认地址".equals(((TextView) row(list, 1).findViewById(R.id.isDefault)).getText().toString()));
        // Moving the default clears it from the other row, so only one address is default at a
        // time.
        assertEquals("设为默认", ((TextView) row(list, 0).findViewById(R.id.isDefault)).getText().toString());

        // Editing opens the modify screen pre-filled with the row's current values.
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

        // Delete first shows a confirm dialog; cancel leaves both rows in place.
        tap(row(list, 0).findViewById(R.id.mDelete));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.cancelBtn));
        assertEquals(2, rows(list));
        tap(row(list, 0).findViewById(R.id.mDelete));
        // Confirming deletes the first row, which is the originally seeded address.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.suerBtn));
        waitFor("one left", 5000, () -> rows(list) == 1);
        // The server agrees that only one address remains, so the deletion reached it and is not
        // just a UI change.
        assertEquals(1, call("/SendMedicine/api/address/GetDeliveryAddress").getAsJsonObject("data").getAsJsonArray("data").size());

        // Tapping a row's body returns that address to the caller as selectBean and finishes the
        // manager.
        tap(row(list, 0).findViewById(R.id.mUserMessageLayout));
        assertTrue(manager.get().isFinishing());
        Intent picked = shadowOf(manager.get()).getResultIntent();
        assertEquals("张三丰", ((com.evralio.memberpublic.bean.DrugDeliveryAddressBean) picked.getSerializableExtra("selectBean")).getName());
    }


    /** 63: a charging hospital → pay its service charge by Alipay (WeChat is not installed) → the result screen makes the order → address → order screen. */
    @Test
    public void job63_payServiceCharge() throws Exception {
        login("13915000063");
        String prescription = seedPrescription();
        // Card 1 is the charging hospital, whose confirm opens the service-charge screen instead
        // of the address form.
        DrugDeliveryServiceChargeActivity charge = launch(chooseHospital(prescription, 1));
        assertEquals("服务费：20.0元", ((TextView) charge.findViewById(R.id.serviceChargeNum)).getText().toString());
        View pay = charge.findViewById(R.id.payServiceCharge);
        tap(pay);
        // Paying with no method chosen only shows a toast.
        assertEquals("请先选择支付方式。", ShadowToast.getTextOfLatestToast());
        tap(charge.findViewById(R.id.rb_wechat_pay));
        tap(pay);
        waitFor("WeChat asked", 5000, () -> "启动微信支付。".equals(ShadowToast.getTextOfLatestToast()));
        // WeChat gives a toast but starts no activity.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        tap(charge.findViewById(R.id.rb_alipay_pay));
        tap(pay);
        // The flag is false, so Alipay answers "cancelled" and no order is created on the server.
        waitFor("Alipay answer", 5000, () -> "您已取消支付。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, order(prescription));

        PayTask.setAnswerPaidForTest(true);
        tap(pay);
        // afterAlipay waits for the paid toast and the delayed start of the result screen.
        PayResultActivity result = launch(afterAlipay());
        TextView state = result.findViewById(R.id.tv_pay_state);
        waitFor("paid", 5000, () -> "支付成功".equals(state.getText().toString()));
        assertEquals("您已成功支付中医医院煎药中心药品配送服务费，\n快去提交申请吧~",
                ((TextView) result.findViewById(R.id.tv_result_detail_content)).getText().toString());
        // The confirm works only once the order's code has arrived; earlier taps just ask the user
        // to wait, hence the retry loop.
        Intent create = tapUntilStarted(result.findViewById(R.id.tv_result_affirm));
        assertEquals(CreateAddressActivity.class.getName(), create.getComponent().getClassName());
        // The result screen stays open so that it can receive the address form's result below.
        assertFalse(result.isFinishing());
        CreateAddressActivity form = launch(create);
        fillAddress(form, "陈静", "13915000163", "科技园南区十二栋三单元");
        tap(form.findViewById(R.id.rightBtn));
        waitFor("address saved", 5000, form::isFinishing);
        // Delivering the form's result to the result screen makes the order and opens the order
        // screen.
        shadowOf(result).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Intent status = nextStarted(5000);
        assertEquals(DrugDeliveryStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("陈静", order(prescription).get("name").getAsString());
        // Unlike the free hospital's order in job 62, this order's medicine type is the charging
        // hospital's.
        assertEquals("中药代煎", order(prescription).get("medicineType").getAsString());
    }

    /** 63: when the paid service charge's order can't be made, the result screen still lets the user leave. */
    @Test
    public void job63_aFailedOrderStillLetsTheUserLeave() throws Exception {
        login("13915000263");
        DrugDeliveryServiceChargeActivity charge = launch(chooseHospital(seedPrescription(), 1));
        tap(charge.findViewById(R.id.rb_alipay_pay));
        // Keeps the real URL of the order-making request so the finally block can restore it.
        String make = com.evralio.memberpublic.HttpMethodPublicConstants.getRequestUrlFromMap("GENERATE_SEND_MEDICINE_90");
        // The suffix makes the request fail. The URL map outlives this test, so the restore in
        // finally runs even if an assertion fails.
        com.evralio.memberpublic.HttpMethodPublicConstants.setRequestUrlToMap("GENERATE_SEND_MEDICINE_90", make + "-unreachable");
        try {
            PayTask.setAnswerPaidForTest(true);
            tap(charge.findViewById(R.id.payServiceCharge));
            PayResultActivity result = launch(afterAlipay());
            waitFor("paid", 5000, () -> "支付成功".equals(text(result, R.id.tv_pay_state)));
            // Waits for the failing request to end before the tap, so the tap sees the failed
            // state.
            letRequestsFinish();
            // Even without an order, confirm closes the result screen instead of leaving the user
            // stuck.
            tap(result.findViewById(R.id.tv_result_affirm));
            assertTrue(result.isFinishing());
        } finally {
            com.evralio.memberpublic.HttpMethodPublicConstants.setRequestUrlToMap("GENERATE_SEND_MEDICINE_90", make);
        }
    }

    /** 64: the order screen of a shipped order: consignee, times, costs, number, pictures, courier step, logistics screen. */
    @Test
    public void job64_trackOrder() throws Exception {
        login("13915000064");
        // pricedOrder uses hospital 601 and a default address with tel "139150001" plus the last
        // two digits of this login, so "64" gives 13915000164.
        String prescription = pricedOrder("周宁");
        String sm = order(prescription).get("smOrderID").getAsString();
        payByAlipay("/sm/payService/getPayMedicineCost", "smOrderID", sm);
        // Each ReceivedMedicine call moves the paid order one step; here it hands the order to the
        // courier.
        call("/SendMedicine/api/order/ReceivedMedicine", "smOrderID", sm);
        DrugDeliveryStatusActivity status = statusOf(prescription);
        assertEquals("周宁", text(status, R.id.deliveryNickName));
        assertEquals("13915000164", text(status, R.id.deliveryPhone));
        assertEquals("广东省深圳市南山区科技园南区十二栋三单元", text(status, R.id.deliveryAddressDesc));
        assertFalse(text(status, R.id.orderGenerateTime).isEmpty());
        assertFalse(text(status, R.id.pricingTime).isEmpty());
        assertFalse(text(status, R.id.payTime).isEmpty());
        assertEquals("核价成功", text(status, R.id.pricingStatusName));
        // The total is the medicine fee plus the freight: 35.8 + 10 = 45.8.
        assertEquals("费用总计：45.8元", text(status, R.id.mTotalCost));
        assertEquals("药费：35.8元", text(status, R.id.mMedicalCost));
        assertEquals("运费：10元", text(status, R.id.mTransitCost));
        assertEquals("订单编号：" + sm, text(status, R.id.orderNum));
        assertEquals("医院处方及发票信息", text(status, R.id.pictureTitle));
        // The courier's latest step loads separately from the order and fills in later.
        waitFor("courier step", 5000, () -> text(status, R.id.logisticsAddress).startsWith("顺丰速运已揽收"));

        com.evralio.core.view.MenuGridView grid = status.findViewById(R.id.mGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking picture 1 opens the photo wall with both picture URLs and starts at position 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent photos = nextStarted(2000);
        assertEquals(com.evralio.kangs.activity.PhotoWallActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(2, photos.getStringArrayListExtra("mData").size());
        assertEquals(1, photos.getIntExtra("position", -1));

        tap(status.findViewById(R.id.logisticsLayout));
        com.evralio.memberpublic.activity.LogisticsDetailActivity logistics = launch(nextStarted(2000));
        assertEquals("在途中", text(logistics, R.id.logisticsStatus));
        // The waybill number is the order number with an "S" prefix.
        assertEquals("运单编号：S" + sm, text(logistics, R.id.logisticsNum));
        waitFor("carrier", 5000, () -> "承运来源：顺丰速运".equals(text(logistics, R.id.mCarrierUnit)));
        assertEquals(1, rows(logistics.findViewById(R.id.mListView)));

        // Once the order is on its way, neither the address nor rating can be changed; both
        // refusals are local toasts.
        tap(status.findViewById(R.id.addressLayout));
        assertEquals("订单当前状态不容许修改送药地址。", ShadowToast.getTextOfLatestToast());
        tap(status.findViewById(R.id.mCommentButton));
        assertEquals("当前状态不能评价。", ShadowToast.getTextOfLatestToast());
    }

    /** 65: an unpaid order takes another address from the address book. */
    @Test
    public void job65_changeOrderAddress() throws Exception {
        login("13915000065");
        String prescription = pricedOrder("孙丽");
        // The second address is not default, so the order keeps the first until the user picks
        // this one.
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", "孙强", "tel", "13915000265", "region", "上海市徐汇区",
                "address", "漕溪北路八十八号", "isDefault", "no");
        DrugDeliveryStatusActivity status = statusOf(prescription);
        tap(status.findViewById(R.id.addressLayout));
        Intent book = nextStarted(2000);
        AddressManagerActivity manager = launch(book);
        ListView list = manager.findViewById(R.id.mListView);
        // The list holds pricedOrder's default address and the one just added.
        waitFor("addresses", 5000, () -> rows(list) == 2);
        tap(row(list, 1).findViewById(R.id.mUserMessageLayout));
        // Handing the manager's selection back updates the screen at once. The server-side change
        // follows asynchronously, hence the wait below.
        shadowOf(status).receiveResult(book, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        assertEquals("孙强", text(status, R.id.deliveryNickName));
        waitFor("order address changed", 5000, () -> "孙强".equals(order(prescription).get("name").getAsString()));
        assertEquals("上海市徐汇区漕溪北路八十八号", order(prescription).get("address").getAsString());
    }

    /** 66: cancelling closes the order screen; asking again at the same charging hospital owes nothing (980005) and makes the order at once. */
    @Test
    public void job66_cancelOrder() throws Exception {
        login("13915000066");
        String prescription = seedPrescription();
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", "吴敏", "tel", "13915000166", "region", "北京市东城区",
                "address", "东直门内大街八号院", "isDefault", "yes");
        // The service charge at hospital 602 is paid and the order made directly on the server,
        // with no UI involved.
        payByAlipay("/sm/payService/getPayServiceCharge", "prescriptionID", prescription, "hospitalID", "602");
        call("/SendMedicine/api/order/GenerateSendMedicineOrder", "prescriptionID", prescription, "hospitalID", "602");
        DrugDeliveryStatusActivity status = statusOf(prescription);
        // Cancelling finishes the order screen and removes the order, so order returns null.
        tap(status.findViewById(R.id.clearOrderBotton));
        waitFor("cancelled", 5000, status::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(null, order(prescription));

        DrugDeliveryServiceChargeActivity charge = launch(chooseHospital(prescription, 1));
        tap(charge.findViewById(R.id.rb_alipay_pay));
        // The charge is already paid, so this tap makes the order and opens the order screen
        // without any Alipay round trip.
        tap(charge.findViewById(R.id.payServiceCharge));
        Intent again = nextStarted(5000);
        assertEquals(DrugDeliveryStatusActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("order_unpaid", order(prescription).get("status").getAsString());
    }

    /** 67: paying for the medicine by Alipay; the result screen's confirm moves the order on and the order screen reloads. */
    @Test
    public void job67_payMedicine() throws Exception {
        login("13915000067");
        String prescription = pricedOrder("郑洁");
        DrugDeliveryStatusActivity status = statusOf(prescription);
        View pay = status.findViewById(R.id.payBotton);
        // The agreement box starts ticked, so this first tap unticks it and the pay tap is
        // refused.
        tap(status.findViewById(R.id.payAgreement));
        tap(pay);
        assertEquals("请认真核对咨询方案和医院信息，并确认无误。", ShadowToast.getTextOfLatestToast());
        // Ticking it again moves the refusal on to the missing payment method.
        tap(status.findViewById(R.id.payAgreement));
        tap(pay);
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        tap(status.findViewById(R.id.rb_alipay_pay));
        tap(pay);
        waitFor("Alipay answer", 5000, () -> "您已取消支付。".equals(ShadowToast.getTextOfLatestToast()));

        PayTask.setAnswerPaidForTest(true);
        tap(pay);
        PayResultActivity result = launch(afterAlipay());
        waitFor("paid", 5000, () -> "支付成功".equals(text(result, R.id.tv_pay_state)));
        assertEquals("您已成功支付药费，\n快去看看订单状态吧~", text(result, R.id.tv_result_detail_content));
        // Confirming finishes the result screen, and the order screen reloads to show the
        // logistics section.
        tap(result.findViewById(R.id.tv_result_affirm));
        assertTrue(result.isFinishing());
        waitFor("order shipped", 5000, () -> status.findViewById(R.id.logisticsLayout).getVisibility() == View.VISIBLE);
        // Paying for the medicine takes this order straight to delivering.
        assertEquals("order_delivering", order(prescription).get("status").getAsString());
        assertEquals(View.VISIBLE, status.findViewById(R.id.payStatusLayout).getVisibility());
    }

    /** 68: confirming receipt of a delivering order; a finished order can't be confirmed again. */
    @Test
    public void job68_confirmReceipt() throws Exception {
        login("13915000068");
        // shippedOrder leaves the order delivering, the only state in which receipt can be
        // confirmed.
        String prescription = shippedOrder("冯刚");
        DrugDeliveryStatusActivity status = statusOf(prescription);
        tap(status.findViewById(R.id.suerRecipientButton));
        waitFor("finished", 5000, () -> "order_finished".equals(order(prescription).get("status").getAsString()));
        waitFor("courier signed", 5000, () -> text(status, R.id.logisticsAddress).startsWith("已签收"));
        // The order is now finished, so a second confirmation is refused with a toast.
        tap(status.findViewById(R.id.suerRecipientButton));
        assertEquals("当前状态不能确认收货。", ShadowToast.getTextOfLatestToast());
    }

    /** 69: rating a finished delivery (both rows needed, 1–5 stars); the order is then all done. */
    @Test
    public void job69_rateDelivery() throws Exception {
        login("13915000069");
        String prescription = shippedOrder("何琳");
        // A second ReceivedMedicine call moves the shipped order to finished, the only state
        // rating accepts.
        call("/SendMedicine/api/order/ReceivedMedicine", "smOrderID", order(prescription).get("smOrderID").getAsString());
        DrugDeliveryStatusActivity status = statusOf(prescription);
        tap(status.findViewById(R.id.mCommentButton));
        Intent rate = nextStarted(2000);
        assertEquals(order(prescription).get("smOrderID").getAsString(), rate.getStringExtra("smOrderID"));
        CommentActivity comment = launch(rate);
        // Only the logistics row is rated. The service-attitude row stays unrated, and the server
        // refuses the commit.
        tap(comment.findViewById(R.id.mLogisticsService4));
        tap(comment.findViewById(R.id.commitBtn));
        // String.valueOf guards against a null toast while the server's answer is still on its
        // way.
        waitFor("refused", 5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("评分应为1到5"));
        assertFalse(comment.isFinishing());
        tap(comment.findViewById(R.id.mServiceAttitude5));
        tap(comment.findViewById(R.id.commitBtn));
        waitFor("rated", 5000, comment::isFinishing);
        assertEquals("评论成功。", ShadowToast.getTextOfLatestToast());
        JsonObject done = order(prescription);
        assertEquals("all_done", done.get("status").getAsString());
        // Passing the rating screen's result code back makes the order screen reload and hide the
        // rating and receipt bar.
        shadowOf(status).receiveResult(rate, shadowOf(comment).getResultCode(), null);
        waitFor("reloaded", 5000, () -> status.findViewById(R.id.mCommentAndSuerRecipientLayout).getVisibility() == View.GONE);
    }

    /** 70: the order list from the home page: 未完成 and 已完成 groups, an order opens its screen, 预约医生 and customer service. */
    @Test
    public void job70_orderList() throws Exception {
        com.evralio.memberpublic.activity.MainActivity main = login("13915000070");
        // One order stays priced and unfinished; the other is shipped and then received, so it is
        // finished.
        String open = pricedOrder("林涛");
        String done = shippedOrder("林涛");
        call("/SendMedicine/api/order/ReceivedMedicine", "smOrderID", order(done).get("smOrderID").getAsString());
        tap(main.findViewById(R.id.rl_xue_zhi_guan_li));
        Intent listIntent = nextStarted(2000);
        ActivityController<com.evralio.demo.member.activity.DrugDeliveryListActivity> controller =
                Robolectric.buildActivity(com.evralio.demo.member.activity.DrugDeliveryListActivity.class, listIntent).setup();
        ListView groups = controller.get().findViewById(R.id.mListView);
        // Group 0 is unfinished and group 1 finished. The finished list is requested after the
        // unfinished one, so waiting on it covers both.
        waitFor("groups", 5000, () -> rows(groups) == 2 && children(groups, 1) == 1);
        assertEquals(1, children(groups, 0));
        LinearLayout finished = row(groups, 1).findViewById(R.id.childLayout);
        assertEquals("已完成", ((TextView) row(groups, 1).findViewById(R.id.groupName)).getText().toString());
        // The free hospital's order shows the western-medicine type.
        assertEquals("西药", ((TextView) finished.getChildAt(0).findViewById(R.id.deliveryType)).getText().toString());
        tap(finished.getChildAt(0));
        // A child row opens the order screen of its own prescription.
        assertEquals(Long.parseLong(done), nextStarted(2000).getLongExtra("prescriptionID", 0));

        String sm = order(open).get("smOrderID").getAsString();
        payByAlipay("/sm/payService/getPayMedicineCost", "smOrderID", sm);
        call("/SendMedicine/api/order/ReceivedMedicine", "smOrderID", sm);
        // Two steps after paying: the first hands the order to the courier, the second finishes
        // it.
        call("/SendMedicine/api/order/ReceivedMedicine", "smOrderID", sm);
        controller.pause().resume();
        // After a reload both orders sit under finished and none under unfinished.
        waitFor("both finished", 5000, () -> children(groups, 1) == 2);
        assertEquals(0, children(groups, 0));
        String list = com.evralio.memberpublic.HttpMethodPublicConstants.getRequestUrlFromMap("GET_ORDER_LIST_109");
        // The broken URL makes the first list request fail. The finally block restores it so the
        // rest of the test and later tests reach the server.
        com.evralio.memberpublic.HttpMethodPublicConstants.setRequestUrlToMap("GET_ORDER_LIST_109", list + "-unreachable");
        try { // the first list fails, so the second is never asked for: the loading dialog still closes
            controller.pause().resume();
            letRequestsFinish();
        } finally {
            com.evralio.memberpublic.HttpMethodPublicConstants.setRequestUrlToMap("GET_ORDER_LIST_109", list);
        }
        // The loading dialog is a fragment; none must remain after the failed load.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof com.evralio.core.view.LoadingDialog));

        tap(controller.get().findViewById(R.id.linkCustomerService));
        Intent chat = nextStarted(2000);
        assertEquals(com.evralio.kangs.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Customer service opens a chat with the fixed IM ID "1000".
        assertEquals("1000", chat.getStringExtra("receiveIMId"));
        tap(controller.get().findViewById(R.id.appointmentDoctor));
        assertTrue(controller.get().isFinishing());
        // Booking a doctor ends the list with RESULT_OK. Main, given that result, switches its
        // pager to page 1.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
    }

    /** 72: the spending history: total, the year, each month's sum and its payments. */
    @Test
    public void job72_spendingHistory() throws Exception {
        com.evralio.memberpublic.activity.MainActivity main = login("13915000072");
        String prescription = seedPrescription();
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", "钱进", "tel", "13915000172", "region", "北京市东城区",
                "address", "东直门内大街八号院", "isDefault", "yes");
        // Three payments are made: the service charge, the medicine cost, and a single video
        // consultation.
        payByAlipay("/sm/payService/getPayServiceCharge", "prescriptionID", prescription, "hospitalID", "602");
        call("/SendMedicine/api/order/GenerateSendMedicineOrder", "prescriptionID", prescription, "hospitalID", "602");
        payByAlipay("/sm/payService/getPayMedicineCost", "smOrderID", order(prescription).get("smOrderID").getAsString());
        // Books doctor 103 for tomorrow with the helper from the home-page tests; the not-paid
        // list then holds that booking.
        HomeJobsTest.book("103", LocalDate.now().plusDays(1), 0);
        payByAlipay("/mv/payService/getSinglePayInfo", "orderID", call("/memberMyService/getNotPayService")
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("orderID").getAsString());
        tap(main.findViewById(R.id.rl_bottom_my));
        tap(main.findViewById(R.id.rl_my_finance_detail));
        com.evralio.memberpublic.activity.FinanceDetailActivity history = launch(nextStarted(2000));
        // The total arrives asynchronously and sums all three payments.
        waitFor("total", 5000, () -> "181.0元".equals(text(history, R.id.tv_all_expend)));
        android.widget.Spinner years = history.findViewById(R.id.sp_select_year);
        waitFor("year", 5000, () -> years.getAdapter().getCount() == 1);
        // All payments fall in the current year, so the year picker offers only that year.
        assertEquals(String.valueOf(LocalDate.now().getYear()), years.getAdapter().getItem(0));
        android.support.v7.widget.RecyclerView items = history.findViewById(R.id.rv_finance_detail_recyclerview);
        waitFor("items", 5000, () -> items.getAdapter().getItemCount() == 3);
        // Without a measure and layout pass the RecyclerView creates no children, and getChildAt
        // would return null.
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        View first = items.getChildAt(0);
        // All three payments are in the current month, so the first row's month header shows the
        // same sum as the total.
        assertEquals("181.0元", ((TextView) first.findViewById(R.id.tv_month_expend)).getText().toString());
        assertEquals("本月", ((TextView) first.findViewById(R.id.tv_month_name)).getText().toString());
        assertEquals("支付", ((TextView) first.findViewById(R.id.tv_state_text)).getText().toString());
        // The month header appears only on a month's first row.
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.ll_month_title).getVisibility());
        java.util.List<String> paid = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Joins each row's amount and type so the checks below do not depend on the order of
            // the rows.
            paid.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_expend_money)).getText().toString()
                    + ((TextView) items.getChildAt(i).findViewById(R.id.tv_expend_type_text)).getText());
        }
        assertTrue(paid.toString(), paid.contains("20.0元预约王芳医生的单次视频咨询"));
        assertTrue(paid.toString(), paid.contains("141.0元诊疗费用"));
    }

    // ------------------------------------------------------------------ rules

    /** The order codes and states the screens act on: 980003, an existing order, 980001, a waiting order, a cancel refused. */
    @Test
    public void orderCodesAndStates() throws Exception {
        login("13915000073");
        String first = seedPrescription();
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", "杨帆", "tel", "13915000173", "region", "北京市东城区",
                "address", "东直门内大街八号院", "isDefault", "no");
        // Card 0 with an address already saved makes the order at once and opens the order screen,
        // skipping the address form.
        Intent status = chooseHospital(first, 0);
        assertEquals(DrugDeliveryStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("order_unpaid", order(first).get("status").getAsString());

        CureRecordActivityTwo record = launch(new Intent(app(), CureRecordActivityTwo.class).putExtra("objectId", first).putExtra("doctorID", "103"));
        tap(record.findViewById(R.id.drugDistribution));
        // Once an order exists, the consultation plan's delivery button goes straight to its order
        // screen.
        assertEquals(DrugDeliveryStatusActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        SelectDrugDeliveryEnterpriseActivity again = launch(new Intent(app(), SelectDrugDeliveryEnterpriseActivity.class)
                .putExtra("prescriptionID", Long.parseLong(first)));
        LinearLayout cards = again.findViewById(R.id.mEnterpriseLayout);
        waitFor("hospital cards", 5000, () -> cards.getChildCount() == 2);
        tap(cards.getChildAt(0).findViewById(R.id.itemRootView));
        tap(again.findViewById(R.id.mSuerBtn));
        // Choosing a hospital again for the same prescription is refused by the server, and the
        // picker stays open.
        waitFor("refused", 5000, () -> "该处方已有送药订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // Opened while the order is unpaid, then paid on the server behind the screen's back, so
        // the screen's state is stale.
        DrugDeliveryStatusActivity stale = statusOf(first);
        payByAlipay("/sm/payService/getPayMedicineCost", "smOrderID", order(first).get("smOrderID").getAsString());
        tap(stale.findViewById(R.id.clearOrderBotton));
        // The server, not the stale screen, decides: the paid order refuses cancellation and stays
        // paid.
        waitFor("cancel refused", 5000, () -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        assertEquals("order_paid", order(first).get("status").getAsString());

        // Deletes the user's only address, so the next order is made without one.
        call("/SendMedicine/api/address/DeleteDeliveryAddress", "addressID",
                call("/SendMedicine/api/address/GetDeliveryAddress").getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("addressID").getAsString());
        String second = seedPrescription();
        // With no address the server answers 980002, and the order waits for pricing.
        assertEquals("980002", call("/SendMedicine/api/order/GenerateSendMedicineOrder", "prescriptionID", second, "hospitalID", "601")
                .getAsJsonObject("data").get("code").getAsString());
        DrugDeliveryStatusActivity waiting = statusOf(second);
        assertEquals("核价申请", text(waiting, R.id.pricingStatusName));
        // While pricing is pending the pay bar is hidden and the only action is the pricing
        // cancel.
        assertEquals(View.GONE, waiting.findViewById(R.id.bottomRootLayout).getVisibility());
        tap(waiting.findViewById(R.id.pricingClearOrder));
        waitFor("cancelled", 5000, waiting::isFinishing);
        assertEquals(null, order(second));
    }

    // ------------------------------------------------------------------ helpers

    /** From the hospital picker: the card at index (0 free, 1 charging) and 确定; returns the screen it opens. */
    private static Intent chooseHospital(String prescription, int index) {
        // The prescription ID is sent as a long, as the consultation plan sends it.
        SelectDrugDeliveryEnterpriseActivity select = launch(new Intent(app(), SelectDrugDeliveryEnterpriseActivity.class)
                .putExtra("prescriptionID", Long.parseLong(prescription)));
        LinearLayout cards = select.findViewById(R.id.mEnterpriseLayout);
        waitFor("hospital cards", 5000, () -> cards.getChildCount() == 2);
        // Confirming before choosing a card is refused with a toast; every caller checks this
        // guard on the way.
        tap(select.findViewById(R.id.mSuerBtn));
        assertEquals("请先选择一个医院。", ShadowToast.getTextOfLatestToast());
        tap(cards.getChildAt(index).findViewById(R.id.itemRootView));
        tap(select.findViewById(R.id.mSuerBtn));
        // The opened screen depends on the hospital and on the server's answer: the address form,
        // the service-charge screen, or the order screen.
        return nextStarted(5000);
    }

    /** The pay screens open the result screen 2 s after Alipay answers paid. */
    private static Intent afterAlipay() {
        // This toast appears only when Alipay answers paid; a cancel would time out here.
        waitFor("Alipay answer", 5000, () -> "支付完成，正在跳转页面请耐心等待。".equals(ShadowToast.getTextOfLatestToast()));
        // The result screen is started after a 2 s delay, so the main looper's clock is moved on
        // by 2 s to run it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent result = nextStarted(2000);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /** Taps until the screen starts another (a tap before the order's code is known only asks to wait). */
    private static Intent tapUntilStarted(View v) {
        // A one-element array lets the lambda store the intent, since lambdas can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor("next screen", 5000, () -> {
            tap(v);
            // getNextStartedActivity removes the intent from the queue, so it must be kept here or
            // it would be lost.
            return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Pays an order the server hands out by Alipay (the stand-in answering paid), as the pay screens do. */
    private static void payByAlipay(String path, String... kv) throws Exception {
        // Appends the Alipay channel to the caller's pairs. For example {"smOrderID", id} becomes
        // {"smOrderID", id, "payCanal", "zfb"}.
        String[] args = Arrays.copyOf(kv, kv.length + 2);
        args[kv.length] = "payCanal";
        args[kv.length + 1] = "zfb";
        // The server returns the signed pay string that the pay screens hand to PayTask.
        String info = call(path, args).getAsJsonObject("data").get("sign").getAsString();
        PayTask.setAnswerPaidForTest(true);
        // With the flag true, payV2 answers resultStatus "9000", the paid status; the flag is
        // cleared again right after so later taps are unaffected.
        assertEquals("9000", new PayTask(null).payV2(info, true).get("resultStatus"));
        PayTask.setAnswerPaidForTest(false);
    }

    /** A prescription with an order at the free hospital for a default address: the pharmacy has priced it. */
    private static String pricedOrder(String consignee) throws Exception {
        String prescription = seedPrescription();
        // Derives the consignee tel from the login: "13915000064".substring(9) gives "64", so the
        // tel is "13915000164".
        String tel = "139150001" + UserInfo.getInstance().getTel().substring(9);
        call("/SendMedicine/api/address/AddDeliveryAddress", "name", consignee, "tel", tel, "region", "广东省深圳市南山区",
                "address", "科技园南区十二栋三单元", "isDefault", "yes");
        // The address is the default, so ordering at hospital 601 uses it without any UI.
        call("/SendMedicine/api/order/GenerateSendMedicineOrder", "prescriptionID", prescription, "hospitalID", "601");
        return prescription;
    }

    /** A priced order paid for and handed to the courier. */
    private static String shippedOrder(String consignee) throws Exception {
        String prescription = pricedOrder(consignee);
        // The delivery order's own ID, smOrderID, differs from the prescription ID and drives the
        // payment and the status steps.
        String sm = order(prescription).get("smOrderID").getAsString();
        payByAlipay("/sm/payService/getPayMedicineCost", "smOrderID", sm);
        call("/SendMedicine/api/order/ReceivedMedicine", "smOrderID", sm);
        return prescription;
    }

    /**
     * Opens the order screen and returns only after its order has loaded.
     */
    private static DrugDeliveryStatusActivity statusOf(String prescription) {
        DrugDeliveryStatusActivity status = launch(new Intent(app(), DrugDeliveryStatusActivity.class)
                .putExtra("prescriptionID", Long.parseLong(prescription)));
        // The order number field holds just its label until the order arrives, so any extra text
        // means loaded.
        waitFor("order", 5000, () -> text(status, R.id.orderNum).length() > "订单编号：".length());
        return status;
    }

    /**
     * Reads a TextView's text by ID; the view must be a TextView or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts a group's child rows.
     */
    private static int children(ListView groups, int group) {
        // Returns 0 while the group row does not exist yet, so waits can poll before the list has
        // loaded.
        return rows(groups) <= group ? 0 : ((LinearLayout) row(groups, group).findViewById(R.id.childLayout)).getChildCount();
    }

    /** Signs in; any screen started meanwhile is taken, so the next one looked for is the test's own. */
    private static com.evralio.memberpublic.activity.MainActivity login(String tel) {
        // Every user signs in with password "abc123".
        com.evralio.memberpublic.activity.MainActivity main = signIn(tel, "abc123");
        // Each call takes one started intent off the queue, and idling lets pending work start any
        // further screens, until none are left.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** A user's tap some time after the last one (the app drops a tap within 500 ms of the previous one). */
    private static void tap(View v) {
        // Resets the quick-click guard so taps in a tight loop or polling lambda are not dropped.
        // Idling afterwards runs the click's posted work.
        allowQuickClick();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the consignee and picks 广东省 / 深圳市 / 南山区 in the region picker, as a user does. */
    private static void fillAddress(Activity form, String name, String tel, String detail) {
        ((EditText) form.findViewById(R.id.consigneeNickName)).setText(name);
        ((EditText) form.findViewById(R.id.consigneePhone)).setText(tel);
        ((EditText) form.findViewById(R.id.consigneeAddresDesc)).setText(detail);
        // The region field may not open its picker until its data has loaded, so the tap repeats
        // until the popup shows.
        waitFor("region picker", 5000, () -> {
            tap(form.findViewById(R.id.selectProvinceCityAreaTV));
            PopupWindow p = shadowOf(app()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        // The latest popup is the region picker opened above.
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        pick(picker.findViewById(R.id.provinceList), 1);
        pick(picker.findViewById(R.id.cityList), 1);
        pick(picker.findViewById(R.id.areaList), 2);
        // Positions 1, 1 and 2 of the three lists give the region asserted here, which the order
        // checks in the jobs expect.
        assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.selectProvinceCityAreaTV)).getText().toString());
    }

    /**
     * Clicks a row of a picker list, as a user does.
     */
    private static void pick(ListView list, int position) {
        // Idling before the click lets the list fill from the previous pick; idling after runs the
        // click's handler.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list without an adapter counts as empty, so waits can poll before the screen sets one.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Builds a fresh, unattached row view from the adapter. Callers fetch it again after each
     * change instead of keeping an old one.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Books a video consultation with 王芳 and describes the illness, which opens a prescription; returns its ID. */
    private static String seedPrescription() throws Exception {
        // Tries up to 89 days ahead, with two slots per day, and takes the first slot the server
        // accepts.
        for (int d = 1; d < 90; d++) {
            for (int i = 0; i < 2; i++) {
                // The visit ID combines the day, doctor 103 and the slot. For example, epoch day
                // 20000 and slot 0 give 20000 × 1000000 + 10300 + 0 = 20000010300.
                long visitID = LocalDate.now().plusDays(d).toEpochDay() * 1000000L + 103 * 100 + i;
                JsonObject booked = call("/mv/COMService/singleOrderVisit", "visitID", "" + visitID, "other", "false");
                // Code "0" means the slot was booked; any other answer moves on to the next slot.
                if ("0".equals(booked.get("code").getAsString())) {
                    String orderID = booked.getAsJsonObject("data").get("orderID").getAsString();
                    // Describing the illness opens the consultation's prescription, whose objectID
                    // is then read back.
                    call("/prescription/modifyPrescription", "prescription", "{\"orderID\":\"" + orderID + "\",\"description\":\"咳嗽三天\"}");
                    return call("/prescription/getPrescription", "orderID", orderID).getAsJsonObject("data").get("objectID").getAsString();
                }
            }
        }
        // Fails the test after all 178 slots are refused.
        throw new AssertionError("no free slot");
    }

    /** The delivery order of a prescription as the server holds it. */
    private static JsonObject order(String prescriptionID) {
        // With no order, data.data is not an object, so this returns null; the tests check for
        // null after cancelling.
        JsonElement o = call("/SendMedicine/api/order/GetSendMedicineOrder", "prescriptionID", prescriptionID).getAsJsonObject("data").get("data");
        return o.isJsonObject() ? o.getAsJsonObject() : null;
    }

    /** A signed request (token, appid, time, sign) to the stand-in server as the signed-in user. */
    private static JsonObject call(String path, String... kv) {
        // Turns checked exceptions into AssertionError so the helper can be used inside waitFor
        // lambdas and fail the test.
        try {
            return post(path, kv);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a form-encoded POST as the signed-in user and parses the reply as a JSON object.
     */
    private static JsonObject post(String path, String... kv) throws Exception {
        // The token comes from the current sign-in, so login must run first.
        String token = UserInfo.getInstance().getToken();
        String time = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 of the token, app ID, time and secret key, sorted lexicographically
        // and then concatenated, so it does not depend on their order.
        String[] parts = {token, HttpConstants.APP_ID, time, HttpConstants.SECRET_KEY};
        Arrays.sort(parts);
        StringBuilder body = new StringBuilder("token=" + token + "&appid=" + HttpConstants.APP_ID + "&time=" + time
                + "&sign=" + AesUtil.md5(String.join("", parts).getBytes(StandardCharsets.UTF_8)));
        // kv holds key-value pairs; an odd length fails at kv[i + 1]. Only values are URL-encoded,
        // so keys must be plain ASCII.
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("member.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, which call turns into a failed test.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
