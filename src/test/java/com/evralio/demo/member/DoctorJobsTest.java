/*
 * Robolectric tests drive the member app's doctor screens end to end against a backend reached
 * over HTTP, covering the specialist and private-doctor lists, search, profiles, following,
 * booking, paying, services and collections. Each test signs in a fresh account through signedIn,
 * taps with click and polls with await, which runs the main looper on in 20 ms steps between
 * checks. Screens the app starts are taken from the shadow application by next and launched by
 * hand, so a flow is followed one screen at a time. Server replies are detected by scanning log
 * lines tagged with the request name, so callers clear ShadowLog before the request they wait for.
 * Static filter state in the two doctor fragments is reset before every sign-in because it
 * outlives a single test.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.KeyEvent;
import android.widget.EditText;
import com.alipay.sdk.app.PayTask;
import com.evralio.memberpublic.activity.InputDiseaseStateActivity;
import com.evralio.memberpublic.activity.MyCollectActivity;
import com.evralio.memberpublic.activity.MyServiceActivity;
import com.evralio.memberpublic.activity.PayActivity;
import com.evralio.memberpublic.activity.PayResultActivity;
import com.evralio.memberpublic.activity.SelectInsteadPersionReservationActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.widget.KCalendar;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import java.time.LocalDate;
import android.widget.TextView;

import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.PrivateDoctorDetailActivity;
import com.evralio.memberpublic.activity.PrivateDoctorTeamServiceIntroduceActivity;
import com.evralio.memberpublic.activity.ShowPrivateDoctorTeamServiceDetailActivity;
import com.evralio.memberpublic.fragment.CloudDoctorFragment;
import com.evralio.memberpublic.fragment.MajorDoctorFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 27–41: specialists, private doctors, my doctors, search, the doctor profile, following, booking, paying, my services, collections. */
public class DoctorJobsTest extends AppTestSupport {

    /**
     * Walks the specialist filters in turn (department, then title, then clinic day) and checks
     * that each narrows the list, that resetting restores it, and that a row opens the profile.
     */
    @Test
    public void specialistsFilterByDepartmentTitleAndDayThenOpenADoctor() {
        MainActivity main = cloudDoctor("13912000001");
        RecyclerView list = main.findViewById(R.id.rv_major_doctor_recyclerview);
        // The list appends answers that overlap, so the unfiltered count is read only once every
        // getSpecialist request has been answered.
        settled("getSpecialist");
        assertEquals(4, rows(list, R.id.tv_doctor_list_name).size());
        assertEquals("出诊费 : 50元/次", rows(list, R.id.tv_doctor_list_price).get(0));

        // Opening the department panel fills the two-level department lists; the second level
        // starts with four entries before any first-level pick.
        click(main.findViewById(R.id.rl_ke_shi));
        ListView levelOne = main.findViewById(R.id.lv_yi_ji_lie_biao);
        ListView levelTwo = main.findViewById(R.id.lv_er_ji_lie_biao);
        await("departments", 5000, () -> count(levelTwo) == 4);
        // Choosing first-level entry 1 leaves two entries in the second level; performItemClick
        // with a null view still reaches the list's item listener.
        levelOne.performItemClick(null, 1, 0);
        assertEquals(2, levelTwo.getAdapter().getCount());
        levelTwo.performItemClick(null, 0, 0);
        // Picking the first second-level department reloads the list from the server, so the await
        // polls until exactly the two matching doctors remain.
        await("心血管内科 doctors", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("张明", "赵强")));

        // The screening panel's title filter is applied only when the affirm button is tapped,
        // which is why each choice is followed by tv_affirm.
        click(main.findViewById(R.id.rl_shai_xuan));
        click(main.findViewById(R.id.tv_zhu_ren_yi_shi));
        click(main.findViewById(R.id.tv_affirm));
        await("主任医师 only", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("张明")));

        // Undoing the filters needs both steps: the title set back to unrestricted and the
        // department set back to first-level entry 0, second-level entry 0; the full four rows
        // come back only after both.
        click(main.findViewById(R.id.rl_shai_xuan));
        click(main.findViewById(R.id.tv_bu_xian_zhi_cheng));
        levelOne.performItemClick(null, 0, 0);
        click(main.findViewById(R.id.rl_ke_shi));
        levelTwo.performItemClick(null, 0, 0);
        await("all departments again", 5000, () -> rows(list, R.id.tv_doctor_list_name).size() == 4);
        // clickDay taps the first Saturday in the month the panel's calendar shows; the day filter
        // also waits for the affirm tap.
        clickDay(main.findViewById(R.id.date_table), Calendar.SATURDAY);
        click(main.findViewById(R.id.tv_affirm));
        await("Saturday doctors", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("王芳", "赵强")));

        // Taps the first of the Saturday doctors; the profile intent carries the doctor id under
        // the key doctorID.
        click(row(list, 0).findViewById(R.id.rl_private_doctor_item));
        Intent detail = next(2000);
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("doctorID"));
    }

    /**
     * Checks the private-doctor tab's prices and that a row opens the private profile with the ids
     * and monthly price.
     */
    @Test
    public void privateDoctorCatalogueShowsPricesAndOpensTheDoctor() {
        MainActivity main = cloudDoctor("13912000002");
        click(main.findViewById(R.id.tv_fragment_private_doctor));
        RecyclerView list = main.findViewById(R.id.rv_private_doctor_recyclerview);
        // The private list is loaded when its tab opens, so this waits up to 10 s for both rows.
        await("private doctors", 10000, () -> rows(list, R.id.tv_doctor_list_name).size() == 2);
        assertEquals(List.of("张明", "王芳"), rows(list, R.id.tv_doctor_list_name));
        // The price column shows the monthly fee and the _yue column the weekly one, one entry per
        // row in list order.
        assertEquals(List.of("300元/月", "250元/月"), rows(list, R.id.tv_doctor_list_price));
        assertEquals(List.of("100元/周", "80元/周"), rows(list, R.id.tv_doctor_list_price_yue));
        // Tapping the second row passes doctorId, teamId and the monthly fee as the string extra m
        // to the private profile.
        click(row(list, 1).findViewById(R.id.rl_private_doctor_item));
        Intent detail = next(2000);
        assertEquals(PrivateDoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("doctorId"));
        assertEquals("2", detail.getStringExtra("teamId"));
        assertEquals("250", detail.getStringExtra("m"));
    }

    /**
     * Follows the team-service introduction to a full image and from there to the customer-service
     * call dialog.
     */
    @Test
    public void teamServiceImagesOpenTheFullImageWithTheCallButton() {
        MainActivity main = cloudDoctor("13912000003");
        click(main.findViewById(R.id.tv_fragment_private_doctor));
        click(main.findViewById(R.id.rl_private_doctor_introduce));
        Intent intro = next(2000);
        assertEquals(PrivateDoctorTeamServiceIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        // next only returns the intent; launch is what actually builds the introduction screen so
        // its images load.
        Activity introScreen = launch(intro);
        RecyclerView images = introScreen.findViewById(R.id.rv_image_list_recyclerview);
        await("service images", 10000, () -> images.getAdapter().getItemCount() == 2);
        // The second image's intent carries the image address under url, checked by its path only
        // because the server part comes from configuration.
        click(row(images, 1).findViewById(R.id.img_show_image));
        Intent full = next(2000);
        assertEquals(ShowPrivateDoctorTeamServiceDetailActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("url").endsWith("/images/service2.png"));
        FragmentActivity fullScreen = launch(full);
        click(fullScreen.findViewById(R.id.img_start_call));
        // The call dialog is a support DialogFragment found by its tag, so the wait polls the
        // fragment manager rather than ShadowDialog.
        await("call dialog", 2000, () -> fullScreen.getSupportFragmentManager().findFragmentByTag("contactCustomerServiceDialog") != null);
        DialogFragment dialog = (DialogFragment) fullScreen.getSupportFragmentManager().findFragmentByTag("contactCustomerServiceDialog");
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.widgets_service_phone)).getText().toString().startsWith("客服电话："));
    }


    /**
     * Builds a user with a current private doctor, an ended one, a pending booking and a finished
     * consultation, then checks how the my-doctor list groups them and where each row and button
     * leads; it ends with the empty and signed-out states.
     */
    @Test
    public void myDoctorsGroupsTheUsersBookingsAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = signedIn("13912100030"); // the catalogue gives this user a consultation with 张明 on 2024-05-06
        // A binding given no dates runs from today to one month later, as the period asserted
        // below shows.
        backend.MemberBackend.bindPrivateDoctor("13912100030", "2");
        // This binding ended in the past, so it adds no row; together with the seeded consultation
        // and the booking below, the list holds three rows.
        backend.MemberBackend.bindPrivateDoctor("13912100030", "1", LocalDate.of(2024, 1, 1), LocalDate.of(2024, 2, 1));
        // book(1) makes a pending consultation for tomorrow, which the list shows under the
        // waiting group.
        book(1);
        click(main.findViewById(R.id.rl_bottom_cloud_doctor));
        click(main.findViewById(R.id.tv_fragment_my_doctor));
        ListView list = main.findViewById(R.id.hv_my_doctor_list);
        // The my-doctor list does not reload by itself after the booking, so a pull-to-refresh
        // forces the request.
        pullToRefresh(list);
        await("my doctors", 10000, () -> count(list) == 3);
        assertEquals(List.of("私人医生", "待咨询", "已完成"), rows(list, R.id.tv_list_title));
        assertEquals(List.of("王芳", "王芳", "张明"), rows(list, R.id.tv_doctor_list_name));
        assertEquals(LocalDate.now() + "~" + LocalDate.now().plusMonths(1), text(row(list, 0), R.id.tv_start_time));
        assertEquals("2024-05-06", text(row(list, 2), R.id.tv_start_time));
        // The private-doctor row (position 0) opens the doctor profile of the bound team's doctor.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("103", next(2000).getStringExtra("doctorID"));
        // The share control of the private-doctor row fetches share data first; the second toast
        // appears only after that fetch has been answered.
        click(row(list, 0).findViewById(R.id.mRecommendLayout));
        await("the private doctor's share info", 10000, () -> ShadowToast.showedToast("正在启动分享..."));
        // A finished consultation opens the cure record screen for its doctor rather than the
        // profile.
        list.performItemClick(row(list, 2), 2, 0);
        Intent record = next(2000);
        assertEquals(com.evralio.memberpublic.activity.CureRecordActivityThree.class.getName(), record.getComponent().getClassName());
        assertEquals("101", record.getStringExtra("doctorID"));
        View row = row(list, 1);
        // A pending row shows the booked date followed by a space and the slot time, so only the
        // date prefix is compared.
        assertTrue(text(row, R.id.tv_start_time).startsWith(LocalDate.now().plusDays(1) + " "));
        list.performItemClick(row, 1, 0);
        Intent edit = next(2000);
        assertEquals(InputDiseaseStateActivity.class.getName(), edit.getComponent().getClassName());
        // from 1002 marks the description screen as editing an existing booking; a new booking
        // passes 1001, as the booking test checks.
        assertEquals(1002, edit.getIntExtra("from", 0));
        click(row.findViewById(R.id.civ_doctor_list_head));
        assertEquals("103", next(2000).getStringExtra("doctorID"));
        click(row.findViewById(R.id.tv_to_advisory));
        assertEquals(com.evralio.kangs.activity.ChatActivity.class.getName(), next(2000).getComponent().getClassName());

        MainActivity none = signedIn("13912100130"); // no doctor records
        click(none.findViewById(R.id.rl_bottom_cloud_doctor));
        click(none.findViewById(R.id.tv_fragment_my_doctor));
        letRequestsFinish();
        // The empty-state include sits in the page two levels above the list, so it is found from
        // the list's grandparent.
        View page = (View) none.findViewById(R.id.hv_my_doctor_list).getParent().getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.include).getVisibility());
        assertEquals("暂无数据", text(page, R.id.tv_data_null_show));

        // Signing out before building a new MainActivity makes the tab show the sign-in hint
        // instead of loading data.
        UserInfo.getInstance().exit(app());
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(guest.findViewById(R.id.rl_bottom_cloud_doctor));
        click(guest.findViewById(R.id.tv_fragment_my_doctor));
        await("guest hint", 2000, () -> "登陆后可查看相关数据".equals(text(guest.findViewById(R.id.hv_my_doctor_list).getRootView(), R.id.tv_data_null_show)));
    }

    /**
     * Checks that sharing a my-doctor row shows a fetching toast, then a starting toast, then logs
     * the WeChat call's result.
     */
    @Test
    public void shareMyDoctorFetchesTheShareInfoAndHandsItToWeChat() {
        MainActivity main = signedIn("13912000031");
        book(9);
        click(main.findViewById(R.id.rl_bottom_cloud_doctor));
        click(main.findViewById(R.id.tv_fragment_my_doctor));
        ListView list = main.findViewById(R.id.hv_my_doctor_list);
        pullToRefresh(list);
        await("my doctors", 10000, () -> count(list) == 1);
        // Clearing the log first means the shareDebug lines checked below can only come from this
        // tap.
        ShadowLog.clear();
        click(row(list, 0).findViewById(R.id.mRecommendLayout));
        assertTrue(ShadowToast.showedToast("正在获取分享数据。"));
        await("share info", 10000, () -> ShadowToast.showedToast("正在启动分享..."));
        await("WeChat asked", 10000, () -> ShadowLog.getLogsForTag("shareDebug").stream().anyMatch(l -> l.msg.contains("结果：")));
        // Under Robolectric the WeChat app is absent, so the call is expected to report false; the
        // assertion message states that.
        assertTrue("WeChat is not installed here", ShadowLog.getLogsForTag("shareDebug").stream().anyMatch(l -> l.msg.endsWith("结果：false")));
    }

    /**
     * Searches by all fields, then by name, hospital and department scopes, opens a result, and
     * checks that both terms went into the history.
     */
    @Test
    public void searchFindsDoctorsByNameDepartmentOrHospitalAndKeepsTheHistory() throws Exception {
        MainActivity main = cloudDoctor("13912000032");
        // The search history lives in the PatientSetting preferences, so clearing them makes the
        // history hold only this test's terms.
        app().getSharedPreferences("PatientSetting", 0).edit().clear().commit();
        click(main.findViewById(R.id.tv_search_doctor));
        Intent search = next(2000);
        // typeTag 2 is the value the doctor search screen is opened with from this tab.
        assertEquals(2, search.getIntExtra("typeTag", -1));
        Activity screen = launch(search);
        EditText box = screen.findViewById(R.id.et_input_seach_detail);
        RecyclerView results = screen.findViewById(R.id.rv_search_result_recyclerview);
        box.setText("第一人民");
        // Enter runs the search over all fields, where the term matches the hospital of two
        // doctors.
        enter(box);
        await("all fields", 5000, () -> rows(results, R.id.tv_doctor_list_name).equals(List.of("张明", "李华")));
        // Switching to the name scope reruns the search with the same text; no name matches, so
        // the null-result view shows.
        click(screen.findViewById(R.id.rl_doctor));
        await("by name", 5000, () -> rows(results, R.id.tv_doctor_list_name).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_result_null).getVisibility());
        click(screen.findViewById(R.id.rl_hospital));
        await("by hospital", 5000, () -> rows(results, R.id.tv_doctor_list_name).size() == 2);
        // The department scope is tapped after the text changes without pressing Enter, so the tap
        // alone reruns the search with the new text; the history still gains the term, as checked
        // at the end.
        box.setText("内分泌");
        click(screen.findViewById(R.id.rl_office));
        await("by department", 5000, () -> rows(results, R.id.tv_doctor_list_name).equals(List.of("李华")));
        click(row(results, 0).findViewById(R.id.rl_private_doctor_item));
        assertEquals("102", next(2000).getStringExtra("doctorID"));
        // Emptying the box shows the history list, newest term first.
        box.setText("");
        RecyclerView history = screen.findViewById(R.id.rv_search_history_recyclerview);
        assertEquals(List.of("内分泌", "第一人民"), rows(history, R.id.tv_search_history_item));
    }

    /**
     * Checks a profile's details, expanding the biography, calendar marks across two month
     * changes, an offline clinic dialog, and a doctor without a biography.
     */
    @Test
    public void doctorProfileShowsDetailsBookableDaysAndOfflineClinics() {
        signedIn("13912000033");
        DoctorDetailActivity screen = profile("101");
        await("profile", 5000, () -> "张明".equals(text(screen, R.id.tv_doctor_name)));
        assertEquals("主任医师", text(screen, R.id.tv_doctor_title));
        assertEquals("50元/次", text(screen, R.id.tv_doctor_price));
        assertEquals("第一人民医院", text(screen, R.id.tv_doctor_hospital));
        assertTrue(text(screen, R.id.tv_doctor_detail_content_text).startsWith("从事心血管内科"));
        // Expanding the biography switches the toggle label to 收起.
        click(screen.findViewById(R.id.rl_open_doxtor_detail));
        assertEquals("收起", text(screen, R.id.tv_open));
        KCalendar cal = screen.findViewById(R.id.date_table);
        click(screen.findViewById(R.id.rl_calendar_next_month));
        // The calendar reports its month 1-based, so the shown month's first day is built directly
        // from its year and month.
        LocalDate first = LocalDate.of(cal.getCalendarYear(), cal.getCalendarMonth(), 1);
        LocalDate monday = first.with(java.time.temporal.TemporalAdjusters.firstInMonth(java.time.DayOfWeek.MONDAY));
        await("next month's clinic days", 5000, () -> cal.hasMarked(monday.toString()));
        // The clinic days are Monday and Wednesday, so in the shown month the first Monday is
        // marked, the Tuesday after is not and the Wednesday is.
        assertTrue(!cal.hasMarked(monday.plusDays(1).toString()) && cal.hasMarked(monday.plusDays(2).toString()));
        assertEquals(cal.getCalendarYear() + "年" + cal.getCalendarMonth() + "月", text(screen, R.id.tv_calendar_date));
        // Tapping that greyed cell moves the calendar one month on, so marks for the month after
        // are awaited.
        click(((ViewGroup) cal.getChildAt(6)).getChildAt(6)); // the grid's last day is greyed, of the month after
        LocalDate monday2 = first.plusMonths(1).with(java.time.temporal.TemporalAdjusters.firstInMonth(java.time.DayOfWeek.MONDAY));
        await("the month after's clinic days", 5000, () -> cal.hasMarked(monday2.toString()));

        // The offline clinic data may arrive after the profile, so the tap is repeated on every
        // poll until a dialog shows.
        await("offline clinics", 5000, () -> {
            click(screen.findViewById(R.id.iv_monday_am));
            return ShadowDialog.getLatestDialog() != null;
        });
        android.app.Dialog clinic = ShadowDialog.getLatestDialog();
        assertEquals("周一上午", text(clinic.findViewById(R.id.tv_offline_date_type)));
        assertEquals("门诊费:50元/次", text(clinic.findViewById(R.id.tv_see_patient_price)));
        assertEquals("门诊楼三楼心内科", text(clinic.findViewById(R.id.tv_office_location)));
        assertEquals("张明医生本人发布于：2024-01-05 08:00", text(clinic.findViewById(R.id.tv_publish_time)));

        // A doctor with an empty biography gets a placeholder text, and this doctor's days are
        // bookable from today.
        DoctorDetailActivity noBio = profile("103");
        await("empty bio", 5000, () -> "医生还未填写简介哟~".equals(text(noBio, R.id.tv_doctor_detail_content_text)));
        await("today bookable", 5000, () -> noBio.<KCalendar>findViewById(R.id.date_table).hasMarked(LocalDate.now().toString()));
    }

    /**
     * Following first asks for a real name; after confirming, the label, the stored name, the
     * server state and the collection list all agree, and a second tap unfollows.
     */
    @Test
    public void followingADoctorAsksForARealNameFirstAndTogglesOnTheServer() {
        signedIn("13912000034");
        DoctorDetailActivity screen = profile("102");
        await("profile", 5000, () -> "未关注".equals(text(screen, R.id.tv_add_doctor_in_collect)));
        click(screen.findViewById(R.id.tv_add_doctor_in_collect));
        // The first follow tap opens a plain Dialog, read through ShadowDialog, asking for the
        // real name.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_realname)).setText("张三");
        click(ask.findViewById(R.id.tv_confirm));
        await("followed", 5000, () -> "已关注".equals(text(screen, R.id.tv_add_doctor_in_collect)));
        assertFalse(ask.isShowing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The confirmed name is also kept in the UserInfo singleton.
        assertEquals("张三", UserInfo.getInstance().getRealName());
        // followLabel opens a fresh profile, so the label reflects what the server now returns
        // rather than this screen's own state.
        assertEquals("已关注", followLabel("102"));

        MyCollectActivity collect = launch(new Intent(app(), MyCollectActivity.class));
        RecyclerView doctors = collect.findViewById(R.id.myFollowDoctorRecyclerView);
        await("collected doctor", 5000, () -> rows(doctors, R.id.tv_doctor_list_name).equals(List.of("李华")));

        // With the real name known, a second tap toggles straight back without the dialog.
        click(screen.findViewById(R.id.tv_add_doctor_in_collect));
        await("unfollowed", 5000, () -> "未关注".equals(text(screen, R.id.tv_add_doctor_in_collect)));
        assertEquals("未关注", followLabel("102"));
    }

    /**
     * Books a video consultation two days ahead, checks the intent to the description screen, then
     * checks that the slot shows as taken and refuses a second booking.
     */
    @Test
    public void bookingAVideoConsultationTakesAnOpenSlotOfAMarkedDay() {
        signedIn("13912000035");
        DoctorDetailActivity screen = profile("103");
        DialogFragment times = openDay(screen, LocalDate.now().plusDays(2));
        assertEquals(LocalDate.now().plusDays(2).format(java.time.format.DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "的预约时间",
                text(times.getView(), R.id.tv_dialog_title));
        // Confirming before any slot is chosen only shows a toast; no screen opens.
        click(times.getView().findViewById(R.id.tv_confirm));
        assertEquals("请先选择医生设置的出诊时间。", ShadowToast.getTextOfLatestToast());
        // openSlot finds the first slot whose status reads 可预约 in the adapter's rows.
        int slot = openSlot(times);
        String begin = text(row(slotList(times), slot), R.id.mStartTime);
        click(row(slotList(times), slot).findViewById(R.id.reservationTimeRootView));
        click(times.getView().findViewById(R.id.tv_confirm));
        Intent describe = next(2000);
        assertEquals(InputDiseaseStateActivity.class.getName(), describe.getComponent().getClassName());
        assertEquals(1001, describe.getIntExtra("from", 0));
        // alertTime joins the ISO date and the slot's start time with one space.
        assertEquals(LocalDate.now().plusDays(2) + " " + begin, describe.getStringExtra("alertTime"));
        // other defaults to true here, so this passes only when the intent sets it to false for a
        // booking for oneself.
        assertTrue(!describe.getBooleanExtra("other", true));
        // Starting the description screen sends the order request, which is what takes the slot.
        InputDiseaseStateActivity booked = launch(describe);
        // Each poll reopens the day's dialog so the slot list is read fresh from the server, and
        // the taken slot is tapped to provoke the refusal toast.
        await("slot taken", 5000, () -> {
            DialogFragment again = openDay(screen, LocalDate.now().plusDays(2));
            boolean taken = "已经预约".equals(text(row(slotList(again), slot), R.id.mStatus));
            if (taken) {
                click(row(slotList(again), slot).findViewById(R.id.reservationTimeRootView));
            }
            again.dismiss();
            return taken;
        });
        assertEquals("您所选的门诊时间已经被人预约。", ShadowToast.getTextOfLatestToast());
        booked.finish();
    }

    /**
     * Booking for another person checks the phone format and refuses one's own number; a valid
     * booking keeps the person for prefilling and for the pick list, where deleting them reaches
     * the server.
     */
    @Test
    public void bookingForAnotherPersonChecksThePhoneAndKeepsThePersonToPickAgain() {
        MainActivity main = signedIn("13912000036");
        DoctorDetailActivity screen = profile("103");
        DialogFragment times = openDay(screen, LocalDate.now().plusDays(3));
        int slot = openSlot(times);
        click(row(slotList(times), slot).findViewById(R.id.reservationTimeRootView));
        // The add-other button turns the dialog's last row into a name and phone form; formRow
        // finds that row again after it has changed.
        click(formRow(times).findViewById(R.id.addOtherButton));
        View form = formRow(times);
        ((EditText) form.findViewById(R.id.otherPersonName)).setText("李四");
        ((EditText) form.findViewById(R.id.otherPersonPhone)).setText("1391200");
        click(times.getView().findViewById(R.id.tv_confirm));
        assertEquals("手机号码填写不正确。", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.otherPersonPhone)).setText("13912000036");
        click(times.getView().findViewById(R.id.tv_confirm));
        assertEquals("不能自己给自己预约。", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app()).getNextStartedActivity() == null);

        // The refusals leave the dialog in an unknown state, so the day is opened afresh and the
        // slot chosen again.
        times = openDay(screen, LocalDate.now().plusDays(3));
        slot = openSlot(times);
        click(row(slotList(times), slot).findViewById(R.id.reservationTimeRootView));
        click(formRow(times).findViewById(R.id.addOtherButton));
        form = formRow(times);
        ((EditText) form.findViewById(R.id.otherPersonName)).setText("李四");
        ((EditText) form.findViewById(R.id.otherPersonPhone)).setText("13912009036");
        click(times.getView().findViewById(R.id.tv_confirm));
        Intent describe = next(2000);
        assertTrue(describe.getBooleanExtra("other", false));
        assertEquals("13912009036", describe.getStringExtra("tel"));
        // Clearing the log lets replied see only this order's answer.
        ShadowLog.clear();
        InputDiseaseStateActivity booked = launch(describe);
        replied("singleOrderVisit");

        // After a booking for someone else, the next dialog prefills that person; the await waits
        // until the form shows their phone.
        DialogFragment next = openDay(screen, LocalDate.now().plusDays(3));
        View nextForm = formRow(next);
        await("last person prefilled", 5000, () -> "13912009036".equals(text(nextForm, R.id.otherPersonPhone)));
        click(nextForm.findViewById(R.id.selectReservationTimePerson));
        Intent pick = next(2000);
        assertEquals(SelectInsteadPersionReservationActivity.class.getName(), pick.getComponent().getClassName());
        SelectInsteadPersionReservationActivity people = launch(pick);
        ListView list = people.findViewById(R.id.mListView);
        await("relations", 5000, () -> count(list) == 1);
        click(people.findViewById(R.id.rightBtn));
        assertEquals("请选择就诊人。", ShadowToast.getTextOfLatestToast());
        ((EditText) nextForm.findViewById(R.id.otherPersonName)).setText("");
        // Choosing the single relation and confirming fills the form and finishes the pick screen.
        list.performItemClick(null, 0, 0);
        click(people.findViewById(R.id.rightBtn));
        assertEquals("李四", text(nextForm, R.id.otherPersonName));
        assertTrue(people.isFinishing());

        SelectInsteadPersionReservationActivity again = launch(pick);
        ListView list2 = again.findViewById(R.id.mListView);
        await("relations", 5000, () -> count(list2) == 1);
        // The delete control is the first child of the row's second child; the wait ends on the
        // success toast.
        click(((ViewGroup) ((ViewGroup) row(list2, 0)).getChildAt(1)).getChildAt(0));
        await("deleted", 5000, () -> "删除成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.noSourceLayout).getVisibility());
        // A freshly launched pick screen also shows the empty layout, which shows the deletion was
        // stored on the server and not only in the list.
        SelectInsteadPersionReservationActivity reopened = launch(pick);
        await("gone on the server", 5000, () -> reopened.findViewById(R.id.noSourceLayout).getVisibility() == View.VISIBLE);
        booked.finish();
    }

    /**
     * Leaving the description screen keeps the typed text as a draft, a new booking restores it,
     * and submitting it goes to payment and clears the draft.
     */
    @Test
    public void describingTheIllnessKeepsADraftRefusesAnEmptyOneAndGoesOnToPayment() {
        signedIn("13912000037");
        // The draft is kept in the PatientSetting preferences, so clearing them first makes the
        // restored text come only from this test.
        app().getSharedPreferences("PatientSetting", 0).edit().clear().commit();
        DoctorDetailActivity screen = profile("103");
        DialogFragment times = openDay(screen, LocalDate.now().plusDays(4));
        click(row(slotList(times), openSlot(times)).findViewById(R.id.reservationTimeRootView));
        click(times.getView().findViewById(R.id.tv_confirm));
        ShadowLog.clear();
        // An ActivityController is used instead of launch so the screen can be taken through
        // pause, stop and destroy, where the draft gets saved.
        org.robolectric.android.controller.ActivityController<InputDiseaseStateActivity> first =
                Robolectric.buildActivity(InputDiseaseStateActivity.class, next(2000)).setup();
        replied("singleOrderVisit");
        // Submitting with an empty description shows the required-field toast and stays on the
        // form.
        click(first.get().findViewById(R.id.tv_disease_detail_submit));
        assertEquals("病情简述内容为必填项，不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) first.get().findViewById(R.id.et_input_disease_detail)).setText("头痛三天");
        ((EditText) first.get().findViewById(R.id.et_input_allergic_history)).setText("青霉素");
        // Destroying the screen with the typed text is what saves the draft.
        first.pause().stop().destroy();

        times = openDay(screen, LocalDate.now().plusDays(4));
        click(row(slotList(times), openSlot(times)).findViewById(R.id.reservationTimeRootView));
        click(times.getView().findViewById(R.id.tv_confirm));
        ShadowLog.clear();
        org.robolectric.android.controller.ActivityController<InputDiseaseStateActivity> second =
                Robolectric.buildActivity(InputDiseaseStateActivity.class, next(2000)).setup();
        InputDiseaseStateActivity form = second.get();
        replied("singleOrderVisit");
        assertEquals("头痛三天", text(form, R.id.et_input_disease_detail));
        assertEquals("青霉素", text(form, R.id.et_input_allergic_history));
        click(form.findViewById(R.id.tv_disease_detail_submit));
        // The submit sends the order and the pay screen opens after the server answers, so the
        // wait is 10 s.
        Intent pay = next(10000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(!pay.getStringExtra("orderId").isEmpty());
        assertTrue(form.isFinishing());
        second.pause().stop().destroy();
        // After a successful submit the stored draft is empty again.
        assertEquals("", app().getSharedPreferences("PatientSetting", 0).getString("INPUT_DISEASE_DETAIL", ""));
    }

    /**
     * Opens a pending booking's description from my doctors, changes it, and checks that a
     * reopened screen shows the new text loaded from the server.
     */
    @Test
    public void editingAPendingBookingsDescriptionSavesItOnTheServer() {
        MainActivity main = signedIn("13912000038");
        book(5);
        click(main.findViewById(R.id.rl_bottom_cloud_doctor));
        click(main.findViewById(R.id.tv_fragment_my_doctor));
        ListView list = main.findViewById(R.id.hv_my_doctor_list);
        pullToRefresh(list);
        await("my doctors", 10000, () -> count(list) == 1);
        // A list holding one pending booking has it at position 0, and tapping it opens the
        // description screen in edit mode.
        list.performItemClick(row(list, 0), 0, 0);
        Intent edit = next(2000);
        InputDiseaseStateActivity form = launch(edit);
        await("stored description", 5000, () -> "病情描述".equals(text(form, R.id.et_input_disease_detail)));
        ((EditText) form.findViewById(R.id.et_input_disease_detail)).setText("症状已缓解");
        click(form.findViewById(R.id.tv_disease_detail_submit));
        // The edit screen finishes itself once the server confirms the change.
        await("saved", 5000, form::isFinishing);
        assertEquals("病情描述修改成功", ShadowToast.getTextOfLatestToast());
        // The same intent is launched again so the text can only come from the server.
        InputDiseaseStateActivity reopened = launch(edit);
        await("new description", 5000, () -> "症状已缓解".equals(text(reopened, R.id.et_input_disease_detail)));
    }

    /**
     * Posts an inspection report straight to the server, attaches it while booking, and checks
     * that editing the booking later shows the report and the description.
     */
    @Test
    public void aReportAttachedFromTheBookingReachesTheServerWithTheDescription() throws Exception {
        signedIn("13912100037");
        // The request carries the app id, the user token and a signature computed from the secret
        // key and the server time, sent form-encoded with the report as URL-encoded JSON.
        String time = com.evralio.memberpublic.util.HttpUtils.getSystemTime();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("member.server")
                + "/member/report/addOrModifyReport").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("A=" + HttpConstants.APP_ID + "&T=" + UserInfo.getInstance().getToken() + "&S="
                + com.evralio.memberpublic.util.HttpUtils.encryption(HttpConstants.SECRET_KEY, time) + "&report="
                + java.net.URLEncoder.encode("{\"categoriesID\":\"1\",\"reportDate\":\"2024-06-01\",\"description\":\"偏高\"}", "UTF-8")).getBytes());
        // A reply code of "0" is taken as the report having been stored.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":\"0\""));
        Intent pay = book(2, form -> {
            click(form.findViewById(R.id.rl_add_inspection_report));
            Intent byDate = next(2000);
            assertTrue(byDate.getBooleanExtra("fromAppointment", false));
            Activity screen = launch(byDate); // reports by date, then those of the date, then the report
            // The report pages are nested, each list holding one row, so screens are opened until
            // the detail screen is reached.
            while (!(screen instanceof com.evralio.memberpublic.activity.InspectionReportDetailActivity)) {
                ListView rows = screen.findViewById(R.id.mListView);
                await("reports", 5000, () -> count(rows) == 1);
                rows.performItemClick(null, 0, 0);
                screen = launch(next(2000));
            }
            Activity detail = screen;
            await("report", 5000, () -> "血压".equals(text(detail, R.id.tv_title_text)));
            // The right button on the detail attaches the report to the booking form, which then
            // lists it by name.
            click(detail.findViewById(R.id.rightBtn));
            assertEquals(List.of("血压"), rows(form.findViewById(R.id.rv_report_recyclerview), R.id.tv_report_name));
        });
        // The order id from the pay intent reopens the booking's description in edit mode, so the
        // report and text shown come from the server.
        InputDiseaseStateActivity edit = launch(new Intent(app(), InputDiseaseStateActivity.class).putExtra("from", 1002)
                .putExtra("orderId", pay.getStringExtra("orderId")));
        await("attached report", 5000, () -> rows(edit.findViewById(R.id.rv_report_recyclerview), R.id.tv_report_name).equals(List.of("血压")));
        await("description", 5000, () -> "病情描述".equals(text(edit, R.id.et_input_disease_detail)));
    }

    /**
     * Checks that paying needs a method, that WeChat Pay starts, that an unpaid Alipay answer
     * keeps the screen open, that a paid answer leads to the result screen, and that a second
     * attempt is refused.
     */
    @Test
    public void payingByAlipayShowsTheFailureUnpaidAndSuccessWhenPaid() {
        signedIn("13912000039");
        Intent pay = book(6);
        PayActivity screen = launch(pay);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rb_wechat_pay).getVisibility());
        // Starting without a method shows the pay_type_alert_text string.
        click(screen.findViewById(R.id.rl_start_pay));
        assertEquals(app().getString(R.string.pay_type_alert_text), ShadowToast.getTextOfLatestToast());
        check(screen.findViewById(R.id.rb_wechat_pay));
        click(screen.findViewById(R.id.rl_start_pay));
        await("WeChat pay started", 10000, () -> "启动微信支付。".equals(ShadowToast.getTextOfLatestToast()));
        // PayTask answers unpaid unless told otherwise, so Alipay reports a cancelled payment and
        // the screen stays.
        check(screen.findViewById(R.id.rb_alipay_pay));
        click(screen.findViewById(R.id.rl_start_pay));
        await("unpaid answer", 10000, () -> "您已取消支付。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
        try {
            // The paid answer is switched on only inside try and always switched back in finally,
            // so later tests still get the unpaid answer.
            PayTask.setAnswerPaidForTest(true);
            click(screen.findViewById(R.id.rl_start_pay));
            Intent result = next(15000);
            assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
            PayResultActivity done = launch(result);
            await("paid", 5000, () -> "支付成功".equals(text(done, R.id.tv_pay_state)));
            // The result text names the doctor and the booked date, six days ahead as booked
            // above.
            assertTrue(text(done, R.id.tv_result_detail_content).startsWith("您已经成功预约：王芳医生" + LocalDate.now().plusDays(6)));
            await("pay screen closed", 2000, screen::isFinishing);
        } finally {
            PayTask.setAnswerPaidForTest(false);
        }
        // The same pay intent for an order already paid is refused; either toast wording is
        // accepted.
        PayActivity twice = launch(pay);
        check(twice.findViewById(R.id.rb_alipay_pay));
        click(twice.findViewById(R.id.rl_start_pay));
        await("already paid", 5000, () -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()) || ShadowToast.getTextOfLatestToast().contains("已支付"));
    }

    /**
     * A private profile shows its team, prices from the extras, follows and books like the
     * ordinary profile; a team id without members still loads the doctor.
     */
    @Test
    public void privateDoctorDetailShowsTheTeamAndFollowsAndBooksLikeTheProfile() {
        signedIn("13912000040");
        // w and m are shown unchanged as the weekly and monthly prices.
        Intent open = new Intent(app(), PrivateDoctorDetailActivity.class).putExtra("doctorId", "101").putExtra("teamId", "1")
                .putExtra("w", "100").putExtra("m", "300");
        PrivateDoctorDetailActivity screen = launch(open);
        RecyclerView team = screen.findViewById(R.id.rv_doctor_team_recyclerView);
        await("team", 5000, () -> rows(team, R.id.tv_team_member_name).equals(List.of("张明", "赵强")));
        await("doctor", 5000, () -> "张明".equals(text(screen, R.id.tv_doctor_list_name)));
        assertEquals("100元/周", text(screen, R.id.tv_doctor_list_price_zhou));
        assertEquals("300元/月", text(screen, R.id.tv_doctor_list_price_yue));
        click(screen.findViewById(R.id.tv_add_doctor_in_collect));
        await("followed", 5000, () -> "已关注".equals(text(screen, R.id.tv_add_doctor_in_collect)));
        // Takes the first Friday at least a week ahead, a day this doctor offers slots on.
        LocalDate day = LocalDate.now().plusDays(7).with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.FRIDAY));
        DialogFragment times = openDay(screen, day);
        click(row(slotList(times), openSlot(times)).findViewById(R.id.reservationTimeRootView));
        click(times.getView().findViewById(R.id.tv_confirm));
        Intent describe = next(2000);
        assertEquals(InputDiseaseStateActivity.class.getName(), describe.getComponent().getClassName());
        // The description screen receives the doctor as a serialized DoctorDetailBean.
        assertEquals("张明", ((com.evralio.memberpublic.bean.DoctorDetailBean) describe.getSerializableExtra("doctorDetailBean")).getRealName());

        PrivateDoctorDetailActivity lonely = launch(new Intent(app(), PrivateDoctorDetailActivity.class).putExtra("doctorId", "103")
                .putExtra("teamId", "9").putExtra("w", "80").putExtra("m", "250"));
        await("no team", 5000, () -> "王芳".equals(text(lonely, R.id.tv_doctor_list_name)));
    }

    /**
     * Lists two unpaid bookings, cancels one, pays the other, then checks the paid list with a
     * bound private doctor and where renew, rebook and refund lead.
     */
    @Test
    public void myServicesListUnpaidAndPaidOrdersAndLeadToPayRefundAndRebook() {
        MainActivity main = signedIn("13912000041");
        book(8);
        book(9);
        click(main.findViewById(R.id.rl_bottom_my));
        click(main.findViewById(R.id.rl_my_service));
        MyServiceActivity services = launch(next(2000));
        RecyclerView unpaid = services.findViewById(R.id.rv_no_pay_service_list);
        RecyclerView paid = services.findViewById(R.id.rv_now_service_list);
        // Both bookings are with the same doctor, so the unpaid list shows the same name twice.
        await("unpaid", 5000, () -> rows(unpaid, R.id.tv_doctor_detail_name).equals(List.of("王芳", "王芳")));
        assertEquals("主治医师", text(row(unpaid, 0), R.id.tv_doctor_detail_post));
        assertEquals("服务费用:20元", text(row(unpaid, 0), R.id.tv_doctor_cost));
        assertEquals(0, count(paid));
        // The second unpaid row's left button reads 取消 and cancels the order on tap, which removes
        // the row.
        View cancel = row(unpaid, 1).findViewById(R.id.tv_dispose_left_btn);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("取消", text(cancel));
        click(cancel);
        await("cancelled row gone", 5000, () -> count(unpaid) == 1);
        // The remaining row's right button opens the pay screen for that order.
        click(row(unpaid, 0).findViewById(R.id.tv_dispose_right_btn));
        Intent pay = next(2000);
        PayActivity payScreen = launch(pay);
        assertEquals("主治医师", text(payScreen, R.id.tv_doctor_title));
        try {
            PayTask.setAnswerPaidForTest(true);
            check(payScreen.findViewById(R.id.rb_alipay_pay));
            click(payScreen.findViewById(R.id.rl_start_pay));
            // Any started activity after paying stands for the result screen; it is only waited
            // for.
            await("paid", 15000, () -> shadowOf(app()).getNextStartedActivity() != null);
        } finally {
            PayTask.setAnswerPaidForTest(false);
        }
        // Binding a private doctor after paying puts the bound doctor at the top of the paid list.
        backend.MemberBackend.bindPrivateDoctor("13912000041", "1");
        MyServiceActivity after = launch(new Intent(app(), MyServiceActivity.class));
        RecyclerView paidNow = after.findViewById(R.id.rv_now_service_list);
        await("paid list", 5000, () -> rows(paidNow, R.id.tv_doctor_detail_name).equals(List.of("张明", "王芳")));
        assertEquals(0, count(after.findViewById(R.id.rv_no_pay_service_list)));
        View bound = row(paidNow, 0);
        // The bound row shows the service period from today to one month later, and its right
        // button reads 取消绑定.
        assertEquals("服务时间:" + LocalDate.now() + " ~ " + LocalDate.now().plusMonths(1), text(bound, R.id.tv_doctor_correlation_time));
        assertEquals("取消绑定", text(bound, R.id.tv_dispose_right_btn));
        // The left button of the bound row renews by opening the private profile with the doctor,
        // team and both prices.
        click(bound.findViewById(R.id.tv_dispose_left_btn));
        Intent renew = next(2000);
        assertEquals(PrivateDoctorDetailActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals(List.of("101", "1", "100", "300"), List.of(renew.getStringExtra("doctorId"), renew.getStringExtra("teamId"),
                renew.getStringExtra("w"), renew.getStringExtra("m")));
        View row = row(paidNow, 1);
        // A paid booking's left button rebooks by opening that doctor's profile.
        assertEquals("再次预约", text(row, R.id.tv_dispose_left_btn));
        click(row.findViewById(R.id.tv_dispose_left_btn));
        Intent again = next(2000);
        assertEquals(DoctorDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("103", again.getStringExtra("doctorID"));
        // The right button of a paid booking opens the customer-service dialog rather than
        // refunding directly.
        click(row.findViewById(R.id.tv_dispose_right_btn));
        await("refund goes to customer service", 2000, () -> after.getSupportFragmentManager().findFragmentByTag("contactCustomerServiceDialog") != null);
    }

    /**
     * Follows a doctor and collects an article, then checks both tabs of the collection screen and
     * what their rows open.
     */
    @Test
    public void collectionsListFollowedDoctorsAndCollectedArticles() {
        MainActivity main = signedIn("13912000042");
        PrivateDoctorDetailActivity doctor = launch(new Intent(app(), PrivateDoctorDetailActivity.class).putExtra("doctorId", "104")
                .putExtra("teamId", "1").putExtra("w", "100").putExtra("m", "300"));
        await("loaded", 5000, () -> "未关注".equals(text(doctor, R.id.tv_add_doctor_in_collect)));
        click(doctor.findViewById(R.id.tv_add_doctor_in_collect));
        await("followed", 5000, () -> "已关注".equals(text(doctor, R.id.tv_add_doctor_in_collect)));
        // The article is launched with favorite "F", the state before collecting.
        Activity article = launch(new Intent(app(), com.evralio.memberpublic.activity.CyclopediaArticleActivity.class)
                .putExtra("url", "x").putExtra("title", "睡眠与健康").putExtra("content", "c").putExtra("titleImage", "i")
                .putExtra("objectID", 303L).putExtra("favorite", "F"));
        click(article.findViewById(R.id.iv_collect));
        await("article collected", 5000, () -> "操作成功。".equals(ShadowToast.getTextOfLatestToast()));

        click(main.findViewById(R.id.rl_bottom_my));
        click(main.findViewById(R.id.rl_my_collect));
        MyCollectActivity collect = launch(next(2000));
        RecyclerView doctors = collect.findViewById(R.id.myFollowDoctorRecyclerView);
        await("doctors", 5000, () -> rows(doctors, R.id.tv_doctor_list_name).equals(List.of("赵强")));
        click(row(doctors, 0).findViewById(R.id.rl_private_doctor_item));
        assertEquals("104", next(2000).getStringExtra("doctorID"));
        // The article tab loads its own list when tapped.
        click(collect.findViewById(R.id.tv_collect_article));
        RecyclerView articles = collect.findViewById(R.id.myFollowArticleRecyclerView);
        await("articles", 5000, () -> rows(articles, R.id.tv_item_titel).equals(List.of("睡眠与健康")));
        click(row(articles, 0).findViewById(R.id.rl_layout_item));
        Intent read = next(2000);
        assertEquals(303L, read.getLongExtra("objectID", 0));
        // Opened from the collection, the article is passed favorite "T".
        assertEquals("T", read.getStringExtra("favorite"));
    }

    /**
     * The past-doctor screen lists only the private doctors whose service period has ended.
     */
    @Test
    public void pastPrivateDoctorsAreThoseWhoseServiceHasEnded() {
        MainActivity main = signedIn("13912100043");
        // This binding ended yesterday, so it counts as past; the current binding below does not
        // appear.
        backend.MemberBackend.bindPrivateDoctor("13912100043", "1", LocalDate.of(2024, 1, 1), LocalDate.now().minusDays(1));
        backend.MemberBackend.bindPrivateDoctor("13912100043", "2");
        click(main.findViewById(R.id.rl_bottom_my));
        click(main.findViewById(R.id.rl_my_before_private_doctor));
        Activity screen = launch(next(2000));
        assertEquals("我的医生们", text(screen, R.id.tv_title_text));
        RecyclerView list = screen.findViewById(R.id.rv_befor_doctor_recyclerview);
        await("past doctors", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("张明")));
        assertEquals("第一人民医院", text(row(list, 0), R.id.tv_doctor_list_hospital_name));
        assertEquals("主任医师", text(row(list, 0), R.id.tv_doctor_list_post));
    }

    /**
     * Sorting by distance and then by reviews reorders the specialists, and a pull-to-refresh
     * keeps the chosen order.
     */
    @Test
    public void specialistsSortByDistanceAndReviewsAndARefreshKeepsTheChoice() {
        MainActivity main = cloudDoctor("13912000050");
        RecyclerView list = main.findViewById(R.id.rv_major_doctor_recyclerview);
        settled("getSpecialist");
        click(main.findViewById(R.id.rl_zong_he_pai_xu));
        click(main.findViewById(R.id.tv_li_wo_zui_jin));
        await("nearest first", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("赵强", "王芳", "张明", "李华")));
        click(main.findViewById(R.id.rl_zong_he_pai_xu));
        click(main.findViewById(R.id.tv_ping_jia_zui_duo));
        await("most reviewed first", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("王芳", "张明", "李华", "赵强")));
        // The log is cleared so that replied waits for the refresh's own answer before reading the
        // order.
        ShadowLog.clear();
        pullToRefresh(list);
        replied("getSpecialist");
        assertEquals(List.of("王芳", "张明", "李华", "赵强"), rows(list, R.id.tv_doctor_list_name));
    }

    /**
     * A name with punctuation is refused when following; as a guest, tapping a bookable day or
     * following sends the user to sign in and closes the profile.
     */
    @Test
    public void followingAndBookingNeedALoginAndAValidRealName() throws Exception {
        signedIn("13912000051");
        DoctorDetailActivity screen = profile("101");
        await("profile", 5000, () -> "未关注".equals(text(screen, R.id.tv_add_doctor_in_collect)));
        click(screen.findViewById(R.id.tv_add_doctor_in_collect));
        // The first follow tap shows the alert_collect_doctor toast and the real-name dialog
        // together.
        assertEquals(app().getString(R.string.alert_collect_doctor), ShadowToast.getTextOfLatestToast());
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_realname)).setText("张三!");
        click(ask.findViewById(R.id.tv_confirm));
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        assertEquals("未关注", text(screen, R.id.tv_add_doctor_in_collect));

        UserInfo.getInstance().exit(app());
        DoctorDetailActivity guest = profile("103");
        KCalendar cal = guest.findViewById(R.id.date_table);
        String today = LocalDate.now().toString();
        await("guest profile", 5000, () -> cal.hasMarked(today));
        // The grid starts on Sunday: getValue is 1 for Monday up to 7 for Sunday, so % 7 gives
        // Sunday 0; today's cell is that offset plus the day minus 1. A month starting on
        // Wednesday (3) with today the 10th gives 12, so row child 12/7+1 = 2 and column 5.
        int index = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7 + LocalDate.now().getDayOfMonth() - 1;
        // The first child of the calendar is skipped, so day rows start at child 1.
        click(((ViewGroup) cal.getChildAt(index / 7 + 1)).getChildAt(index % 7));
        assertEquals("查看医生预约信息，请先进行登陆!", ShadowToast.getTextOfLatestToast());
        // The guest tap starts the login screen and finishes the profile.
        assertEquals(LoginActivityName, next(2000).getComponent().getClassName());
        assertTrue(guest.isFinishing());
        DoctorDetailActivity guest2 = profile("103");
        await("guest profile", 5000, () -> "王芳".equals(text(guest2, R.id.tv_doctor_name)));
        click(guest2.findViewById(R.id.tv_add_doctor_in_collect));
        assertEquals("收藏医生前请先进行登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(guest2.isFinishing());
        // The private profile shows its own sign-in toast for a guest follow and stays open.
        PrivateDoctorDetailActivity privateGuest = launch(new Intent(app(), PrivateDoctorDetailActivity.class).putExtra("doctorId", "101")
                .putExtra("teamId", "1").putExtra("w", "100").putExtra("m", "300"));
        await("private profile", 5000, () -> "张明".equals(text(privateGuest, R.id.tv_doctor_list_name)));
        click(privateGuest.findViewById(R.id.tv_add_doctor_in_collect));
        assertEquals("未登录，登陆后可进行相关操作！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The history keeps at most eleven terms, newest first; a repeated term moves to the front, an
     * invalid term is refused, and the keyboard's search action records a term too.
     */
    @Test
    public void searchHistoryKeepsTheElevenLatestDistinctTerms() throws Exception {
        MainActivity main = cloudDoctor("13912000052");
        app().getSharedPreferences("PatientSetting", 0).edit().clear().commit();
        click(main.findViewById(R.id.tv_search_doctor));
        Activity screen = launch(next(2000));
        EditText box = screen.findViewById(R.id.et_input_seach_detail);
        // Thirteen entries hold twelve distinct terms; the repeated one moves up, and the oldest,
        // the second entry, falls out at the eleven-term limit.
        String[] terms = {"张明", "李华", "王芳", "赵强", "内科", "中医", "医院", "心血管", "内分泌", "社区", "第一", "张明", "人民"};
        for (String term : terms) {
            box.setText(term);
            enter(box);
        }
        box.setText("");
        List<String> history = rows(screen.findViewById(R.id.rv_search_history_recyclerview), R.id.tv_search_history_item);
        assertEquals(List.of("人民", "张明", "第一", "社区", "内分泌", "心血管", "医院", "中医", "内科", "赵强", "王芳"), history);
        // A term with a question mark is refused with a toast.
        box.setText("张明?");
        enter(box);
        assertEquals("请输入正确的搜索内容", ShadowToast.getTextOfLatestToast());
        box.setText("王芳");
        // The IME search action records the term the same way Enter does, so it moves to the head
        // of the history.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        box.setText("");
        assertEquals("王芳", rows(screen.findViewById(R.id.rv_search_history_recyclerview), R.id.tv_search_history_item).get(0));
    }

    // ---------------------------------------------------------------- helpers

    private static final String LoginActivityName = "com.evralio.demo.member.activity.LoginActivity";

    /** Signs in with a fresh account and opens the [云医生] tab, with the specialists' static filters cleared. */
    private static MainActivity cloudDoctor(String tel) {
        // Taps the bottom tab and waits for the specialist list to exist before returning.
        MainActivity main = signedIn(tel);
        click(main.findViewById(R.id.rl_bottom_cloud_doctor));
        await("cloud doctor tab", 2000, () -> main.findViewById(R.id.rv_major_doctor_recyclerview) != null);
        return main;
    }

    /** Signs in with a fresh account; first clears what earlier tests left in the app's static state. */
    private static MainActivity signedIn(String tel) {
        // Taps during sign-in go through the double-tap guard too, so it is reset before any of
        // them.
        allowQuickClick();
        // These fields are static, so each test starts with no department, sort type or plan dates
        // left from the last.
        CloudDoctorFragment.departmentID = null;
        CloudDoctorFragment.sortType = null;
        CloudDoctorFragment.planDates.clear();
        MajorDoctorFragment.departmentID = null;
        MajorDoctorFragment.sortType = null;
        // The Major fragment's plan dates get a new set while the Cloud fragment's set is cleared
        // in place.
        MajorDoctorFragment.planDates = new java.util.HashSet<>();
        MainActivity main = signIn(tel, "abc123");
        // Idling the main looper runs what sign-in posted before the started activities are
        // dropped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app()).clearNextStartedActivities(); // LoginActivity opens the main screen twice
        return main;
    }

    /** Taps a view as a person does: not within the app's 500 ms double-tap guard (CoreUtil.isFastClick, real time). */
    private static void click(View v) {
        // Resetting the guard before every tap stops taps made in quick succession from being
        // swallowed.
        allowQuickClick();
        // performClick returns false when the view has no click listener, so the assertion fails
        // on taps that reach no handler.
        assertTrue("tap on " + v, v.performClick());
        // Running the looper afterwards makes the tap's posted work happen before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts, letting the app's clock run on (some screens open after a delay). */
    private static Intent next(long timeoutMs) {
        // A one-element array carries the intent out of the lambda.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is returned
        // once only.
        await("a started activity", timeoutMs, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the app has had the server's answer to the request it tags so. */
    private static void replied(String httpTag) {
        // Only lines logged since the last ShadowLog.clear are seen, so callers clear the log just
        // before the request.
        await("reply to " + httpTag, 10000, () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("【请求结果】【" + httpTag + "】")));
    }

    /** Waits until every request the app made under the tag has had its answer handled (the lists append answers that overlap). */
    private static void settled(String httpTag) {
        // Counts the logged requests and results for the tag; with two requests and one result it
        // keeps waiting. At least one request must have been made, so a call made before any
        // request waits for it.
        await("answers to " + httpTag, 10000, () -> {
            long asked = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("【请求参数】【" + httpTag + "】")).count();
            return asked > 0 && asked == ShadowLog.getLogs().stream().filter(l -> l.msg.contains("【请求结果】【" + httpTag + "】")).count();
        });
    }

    /** Picks a radio button. */
    private static void check(View radio) {
        // Unlike click, the result of performClick is not asserted.
        allowQuickClick();
        radio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitFor, and lets the app's clock run on so that frames, animations and timers proceed. */
    private static void await(String what, long timeoutMs, BooleanSupplier condition) {
        // Each poll runs the looper on 20 ms before testing the condition; how often and how long
        // polling goes on is decided by waitFor.
        waitFor(what, timeoutMs, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Row i of a list, made and bound by the list's own adapter (the lists sit in pages Robolectric gives no height). */
    @SuppressWarnings("unchecked")
    private static View row(ViewGroup list, int i) {
        // A new holder is created and bound on every call, so the returned view is a detached
        // copy; its clicks still reach the listeners the adapter sets while binding.
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> a = ((RecyclerView) list).getAdapter();
            RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(holder, i);
            return holder.itemView;
        }
        // A null convertView makes the adapter inflate a new row.
        return ((android.widget.AdapterView<?>) list).getAdapter().getView(i, null, list);
    }

    /**
     * A list adapter that is still null counts as empty.
     */
    private static int count(ViewGroup list) {
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((android.widget.AdapterView<?>) list).getAdapter() == null ? 0 : ((android.widget.AdapterView<?>) list).getAdapter().getCount();
    }

    /** The text of one view in each row of a list. */
    private static List<String> rows(ViewGroup list, int id) {
        // Rows whose view is missing, is not a TextView or is not VISIBLE are skipped, so the
        // result can be shorter than the count; an empty list gives an empty result.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View v = row(list, i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }


    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View v) {
        // Returns null when the view is missing; a view that is not a TextView makes the cast
        // throw.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Pulls the list's SwipeRefreshLayout down, as a person does to reload it. */
    static void pullToRefresh(View list) {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection from the list's direct parent, which must be that layout; onRefresh is called
        // directly, without the gesture or its animation.
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A failed lookup or access becomes an AssertionError so the test fails at this point.
            throw new AssertionError(e);
        }
    }

    /** Presses the keyboard's Enter key in a text box. */
    private static void enter(EditText box) {
        // Only the key-down event is sent; the box reacts to it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a doctor's profile as the lists do. */
    private static DoctorDetailActivity profile(String doctorId) {
        // The profile is opened with the head icon id set to "0".
        return launch(new Intent(app(), DoctorDetailActivity.class).putExtra("headIconID", "0").putExtra("doctorID", doctorId));
    }

    /** The label of the follow button on a fresh profile of the doctor, as the server reports it. */
    private static String followLabel(String doctorId) {
        DoctorDetailActivity screen = profile(doctorId);
        // The doctor's name filling in stands for the profile having been loaded.
        await("profile", 5000, () -> !"".equals(text(screen, R.id.tv_doctor_name)));
        return text(screen, R.id.tv_add_doctor_in_collect);
    }

    /** Taps a bookable day on a profile's calendar (moving to its month first) and returns the time dialog once its slots show. */
    private static DialogFragment openDay(FragmentActivity screen, LocalDate day) {
        KCalendar cal = screen.findViewById(R.id.date_table);
        // The profile counts as loaded when today is marked, when the calendar shows another
        // month, or when the visiting-time request has been answered; the last covers doctors with
        // nothing bookable this month.
        await("profile loaded", 5000, () -> cal.hasMarked(LocalDate.now().toString()) || cal.getCalendarMonth() != LocalDate.now().getMonthValue()
                || ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("【请求结果】【getDoctorSeePatientTime】")));
        // The calendar is only ever stepped forward, one month per tap, until it shows the day's
        // month.
        while (cal.getCalendarMonth() != day.getMonthValue()) {
            click(screen.findViewById(R.id.rl_calendar_next_month));
        }
        await("marked " + day, 5000, () -> cal.hasMarked(day.toString()));
        // Same cell arithmetic as the guest test: the grid starts on Sunday and its first child is
        // skipped, so the cell is the first day's Sunday-based weekday plus the day minus 1.
        int index = LocalDate.of(day.getYear(), day.getMonthValue(), 1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        click(((ViewGroup) cal.getChildAt(index / 7 + 1)).getChildAt(index % 7));
        final DialogFragment[] dialog = new DialogFragment[1];
        // The dialog counts as open once its fragment has a view and its slot list has at least
        // one row.
        await("time dialog", 5000, () -> (dialog[0] = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("SelectReservationTimeDialogFragment")) != null && dialog[0].getView() != null && count(slotList(dialog[0])) > 0);
        return dialog[0];
    }

    private static RecyclerView slotList(DialogFragment times) {
        return times.getView().findViewById(R.id.rv_select_see_doctor_time_recyclerview);
    }

    /** Position of the first slot the dialog offers as bookable. */
    private static int openSlot(DialogFragment times) {
        // Reads each slot's status text; the assertion fails, listing all states, when none reads
        // 可预约.
        List<String> states = rows(slotList(times), R.id.mStatus);
        assertTrue("no open slot in " + states, states.contains("可预约"));
        return states.indexOf("可预约");
    }

    /** The dialog's "为他人预约" form row: the one its adapter last made and reads the name and phone from. */
    private static View formRow(DialogFragment times) {
        RecyclerView list = slotList(times);
        try {
            // The adapter keeps the form's name field in a private field, read by reflection.
            java.lang.reflect.Field name = list.getAdapter().getClass().getDeclaredField("otherPersonName");
            name.setAccessible(true);
            if (name.get(list.getAdapter()) == null) {
                // Binding the last row makes the adapter build the form row when none has been
                // made yet.
                row(list, count(list) - 1);
            }
            View field = (View) name.get(list.getAdapter());
            // Walks up from the name field until reaching the view that also holds the add-other
            // button, which is the form row.
            while (field.findViewById(R.id.addOtherButton) == null) {
                field = (View) field.getParent();
            }
            return field;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Books the first open slot of 王芳 (who sees patients every day) the given days ahead: profile, calendar, time dialog,
     * the description "病情描述", submit. Returns the intent of the pay screen it leads to.
     */
    private static Intent book(int daysAhead) {
        // An empty consumer books with nothing added to the description.
        return book(daysAhead, form -> { });
    }

    /** The same, doing more on the illness description before it is submitted. */
    private static Intent book(int daysAhead, java.util.function.Consumer<InputDiseaseStateActivity> more) {
        // Doctor 103 has slots every day, so any number of days ahead has an open slot.
        DoctorDetailActivity screen = profile("103");
        DialogFragment times = openDay(screen, LocalDate.now().plusDays(daysAhead));
        click(row(slotList(times), openSlot(times)).findViewById(R.id.reservationTimeRootView));
        click(times.getView().findViewById(R.id.tv_confirm));
        // Clearing the log lets replied see this order's answer, sent when the description screen
        // starts.
        ShadowLog.clear();
        InputDiseaseStateActivity form = launch(next(2000));
        replied("singleOrderVisit");
        ((EditText) form.findViewById(R.id.et_input_disease_detail)).setText("病情描述");
        more.accept(form);
        click(form.findViewById(R.id.tv_disease_detail_submit));
        // Submitting waits up to 10 s for the server before the pay screen starts.
        Intent pay = next(10000);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The profile is closed once the pay intent is in hand; callers get only that intent.
        screen.finish();
        return pay;
    }

    /** Taps the first day of the calendar's month that falls on the weekday. */
    private static void clickDay(View calendar, int weekday) {
        com.evralio.memberpublic.widget.KCalendar cal = (com.evralio.memberpublic.widget.KCalendar) calendar;
        // Calendar months are 0-based while the KCalendar month is 1-based, hence the minus one.
        Calendar first = new GregorianCalendar(cal.getCalendarYear(), cal.getCalendarMonth() - 1, 1);
        // offset is the column of the 1st in a grid starting on Sunday, 0 to 6.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // For a month whose 1st is a Tuesday (3) and Saturday (7): day = 1 + (7 - 3 + 7) % 7 = 5,
        // offset 2, index 6, so row child 1 and column 6.
        int day = 1 + (weekday - first.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        int index = offset + day - 1;
        ((ViewGroup) cal.getChildAt(index / 7 + 1)).getChildAt(index % 7).performClick();
    }
}
