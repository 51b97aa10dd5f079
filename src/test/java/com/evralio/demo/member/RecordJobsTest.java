/*
 * These Robolectric tests drive the member app's electronic record, consultation plans, inspection
 * reports, tongue photos and offline prescriptions through its real screens, against a member
 * server whose base URL comes from the "member.server" system property. Each test first seeds data
 * straight over HTTP with report, photo, post and form. Those calls are signed with A, S and T
 * form fields by signed, and their JSON replies are checked by reply. The test then signs in
 * through login and taps through the screens with tap, reading the intent each step starts via
 * nextStarted. Results that child screens would hand back are fed in with receiveResult instead of
 * running those screens, so every screen change under test is one the app itself asked for. The
 * static lastTap field links login and tap, so login must come before a test's first tap.
 */
package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.content.ClipboardManager;
import android.content.Context;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.evralio.kangs.activity.SelectImgCanPhotographActivity;
import com.evralio.memberpublic.activity.AddInspectionReportActivity;
import com.evralio.memberpublic.activity.AddOfflinePrescriptionActivity;
import com.evralio.memberpublic.activity.AddTongueActivity;
import com.evralio.memberpublic.activity.InspectionReportDetailActivity;
import com.evralio.memberpublic.activity.InspectionReportListActivity;
import com.evralio.memberpublic.activity.InspectionReportListTwoActivity;
import com.evralio.memberpublic.activity.OfflinePrescriptionDetailActivity;
import com.evralio.memberpublic.activity.OfflinePrescriptionListActivity;
import com.evralio.memberpublic.activity.ReportTypeListActivity;
import com.evralio.memberpublic.activity.TongueDetailActivity;

import com.evralio.demo.member.activity.SelectDrugDeliveryEnterpriseActivity;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.kangs.activity.PhotoWallActivity;
import com.evralio.memberpublic.activity.ConsultSchemeListActivity;
import com.evralio.memberpublic.activity.CureRecordActivityFour;
import com.evralio.memberpublic.activity.CureRecordActivityThree;
import com.evralio.memberpublic.activity.DoctorDetailActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.bean.MyDoctorModel;
import com.evralio.memberpublic.activity.CureRecordActivityTwo;
import com.evralio.memberpublic.activity.ElectronHistoryActivity;
import com.evralio.memberpublic.activity.ShuiMianMonitorActivity;
import com.evralio.memberpublic.activity.TongueListActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.util.HttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import backend.MemberBackend;

/** Electronic record, consultation plans and reports (jobs 54–61), run through the app's screens. */
public class RecordJobsTest extends AppTestSupport {
    /**
     * One password shared by every test account, used both to issue seeding tokens from
     * MemberBackend and to sign in through the UI, so the two always refer to the same account.
     */
    private static final String PW = "abc123";

    /** Job 54: the record's header and rows from what the user and the doctors stored; each row opens its screen. */
    @Test
    public void electronicRecordTimeline() throws Exception {
        // Each test owns its own phone number, so server data seeded here cannot leak into another
        // test's lists or counts.
        String tel = "13914000001";
        // The token is issued before the UI login so the profile, tests and reports already exist
        // when the record screen first loads.
        String token = MemberBackend.issueTestToken(tel, PW);
        // The userInfo field is encrypted by signed with the request time, matching what the app
        // sends; the sex value "F" is what the header later renders as female.
        post(token, "/memberManager/modifyMemberInfomation", "userInfo",
                "{\"realName\":\"李华\",\"sex\":\"F\",\"birthday\":\"1990-01-01\"}");
        // form sends T with the raw token but no A or S fields, and the stored result becomes the
        // header's constitution line.
        form("/pages/habitus/submit", "T", token, "result", "气虚质");
        form("/pages/sleep/submit", "T", token, "totalScore", "6");
        // A category 2 report with exactly two photos: the row shows its second thumbnail
        // (imageView2) and hides the third (imageView3), which pins the thumbnail count to the
        // photo count.
        String reportID = report(token, "2", "2024-06-01", "空腹血糖偏高");
        photo(token, reportID);
        photo(token, reportID);

        // tapHome returns the intent started by the home tile, and launch builds and shows that
        // screen.
        ElectronHistoryActivity record = launch(tapHome(login(tel, PW), R.id.rl_dian_zi_bing_li));
        RecyclerView list = record.findViewById(R.id.lv_history_list);
        // Waiting for all four rows before any row lookup keeps the later assertions from racing
        // the record's load.
        waitFor("record rows", 10000, () -> list.getAdapter().getItemCount() == 4);
        waitFor("constitution", 5000, () -> text(record, R.id.tizhiTestResult).equals("体质：气虚质"));
        assertEquals("李华", text(record, R.id.tv_user_name));
        assertEquals("性别：女", text(record, R.id.tv_user_gender));
        // The birthday is the first day of its year, so the plain difference of years equals the
        // age on every day the test runs; the header does not need the month and day.
        assertEquals("年龄：" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), text(record, R.id.tv_user_age));

        // The row order asserted here (sleep, then report, then plan) is the order the adapter
        // produces from the server data.
        View sleep = row(list, 0);
        assertEquals("睡眠评测", text(sleep, R.id.typeName));
        View report = row(list, 1);
        // The trailing space is part of the text the row renders for the date, so the assertion
        // keeps it.
        assertEquals("2024-06-01 ", text(report, R.id.typeDate));
        assertEquals("空腹血糖偏高", text(report, R.id.typeDataContent));
        assertEquals(View.VISIBLE, report.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.INVISIBLE, report.findViewById(R.id.imageView3).getVisibility());
        View plan = row(list, 2);
        assertEquals("张明", text(plan, R.id.doctorName));
        assertEquals("头晕一月，血压偏高。", text(plan, R.id.typeDataContent));

        // imageView2 is the second thumbnail, so the wall opens at index 1 and receives both photo
        // paths in mData to page through.
        report.findViewById(R.id.imageView2).performClick();
        Intent wall = nextStarted(1000);
        assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(1, wall.getIntExtra("position", -1));
        assertEquals(2, wall.getStringArrayListExtra("mData").size());
        plan.performClick();
        Intent two = nextStarted(1000);
        assertEquals(CureRecordActivityTwo.class.getName(), two.getComponent().getClassName());
        // The plan row forwards the doctor's id ("101") so CureRecordActivityTwo can load that
        // doctor's plan.
        assertEquals("101", two.getStringExtra("doctorID"));
        sleep.performClick();
        assertEquals(ShuiMianMonitorActivity.class.getName(), nextStarted(1000).getComponent().getClassName());

        // A sub-list that changed (here the tongue list, after a photo was added) hands back RESULT_OK: the record reloads
        tap(record.findViewById(R.id.rl_she_xiang));
        Intent tongue = nextStarted(1000);
        assertEquals(TongueListActivity.class.getName(), tongue.getComponent().getClassName());
        // The tongue report is stored on the server before RESULT_OK is delivered, so the row
        // count moving from four to five proves the record reloaded rather than kept its old rows.
        report(token, "-400", "2024-07-01", "舌淡苔白");
        shadowOf(record).receiveResult(tongue, Activity.RESULT_OK, null);
        waitFor("reloaded record", 10000, () -> list.getAdapter().getItemCount() == 5);
    }


    /** Job 55: the latest plan a doctor wrote, its copy, and where its buttons lead. */
    @Test
    public void latestConsultationPlan() throws Exception {
        // This account's plans are not seeded here; the expected texts below are whatever the
        // server already holds for it, with the newest plan shown.
        ElectronHistoryActivity record = launch(tapHome(login("13914000002", PW), R.id.rl_dian_zi_bing_li));
        tap(record.findViewById(R.id.rl_zi_xun_fang_an));
        // A 2000 ms wait, twice the usual, gives the plan screen's start more time after the tile
        // tap.
        CureRecordActivityFour plan = launch(nextStarted(2000));
        waitFor("plan", 10000, () -> text(plan, R.id.doctorName).equals("张明"));
        assertEquals("就诊时间：2024-05-06", text(plan, R.id.visitTime));
        assertEquals("氨氯地平片 5mg，每日一次，晨起口服。", text(plan, R.id.cureDiagnoseDetail));
        assertEquals("原发性高血压（1级）", text(plan, R.id.possibleSymptom));
        assertEquals("每日早晚各测一次血压并记录，两周后复诊。", text(plan, R.id.skipPlanResult));
        assertEquals("低盐饮食，每日食盐不超过6克。", text(plan, R.id.dietImprove));
        assertEquals("每周快走五次，每次三十分钟。", text(plan, R.id.sportsImprove));
        assertEquals("头晕一月，血压偏高。", text(plan, R.id.basicStillContent));
        assertEquals("青霉素过敏", text(plan, R.id.historyOfAllergy));
        assertEquals("无", text(plan, R.id.operationHistory));
        assertEquals("父亲高血压", text(plan, R.id.historyFamily));

        // Copying puts the follow-up plan text (skipPlanResult) on the system clipboard and shows
        // a success toast; both are checked.
        tap(plan.findViewById(R.id.copyPlan));
        assertEquals("方案复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("每日早晚各测一次血压并记录，两周后复诊。", clip.getText().toString());
        // Tapping the toggle hides the follow-up section and relabels the toggle to "expand", so
        // the same view both collapses and reopens it.
        tap(plan.findViewById(R.id.closeOrOpenSkipPlan));
        assertEquals(View.GONE, plan.findViewById(R.id.skipPlanLayout).getVisibility());
        assertEquals("展开", text(plan, R.id.closeOrOpenSkipPlan));

        tap(plan.findViewById(R.id.doctorLayout));
        Intent doctor = nextStarted(1000);
        assertEquals(DoctorDetailActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("101", doctor.getStringExtra("doctorID"));
        tap(plan.findViewById(R.id.toAdvice));
        Intent chat = nextStarted(1000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen is addressed by IM id, which for doctor 101 is expected to be
        // "doctor101".
        assertEquals("doctor101", chat.getStringExtra("receiveIMId"));
        tap(plan.findViewById(R.id.drugDistribution));
        // Only a positive prescriptionID is required, since the server assigns the value; the
        // longer wait covers the delivery screen's start.
        Intent delivery = nextStarted(5000);
        assertEquals(SelectDrugDeliveryEnterpriseActivity.class.getName(), delivery.getComponent().getClassName());
        assertTrue(delivery.getLongExtra("prescriptionID", 0) > 0);
        tap(plan.findViewById(R.id.tv_more_scheme));
        assertEquals(ConsultSchemeListActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    /** Job 57: the list of plans, newest first, each opening its plan by prescription. */
    @Test
    public void consultationSchemeList() throws Exception {
        // login fills the session the list screen reads, so the screen can be built directly
        // without tapping through the record.
        login("13914000003", PW);
        ConsultSchemeListActivity schemes = Robolectric.buildActivity(ConsultSchemeListActivity.class).setup().get();
        RecyclerView list = schemes.findViewById(R.id.rv_scheme_recyclerview);
        waitFor("plans", 10000, () -> list.getAdapter().getItemCount() == 2);
        // Newest first: the row at index 0 carries the later creation date.
        assertEquals("2024-05-06", text(row(list, 0), R.id.tv_create_date));
        View older = row(list, 1);
        assertEquals("2024-04-08", text(older, R.id.tv_create_date));
        assertEquals("酸枣仁汤，每日一剂，水煎分两次温服。", text(older, R.id.tv_complain_content));
        // Tapping the older row's item layout opens that plan by prescription and carries its
        // doctor's id ("103").
        tap(older.findViewById(R.id.ll_scheme_item));
        Intent two = nextStarted(1000);
        assertEquals(CureRecordActivityTwo.class.getName(), two.getComponent().getClassName());
        assertEquals("103", two.getStringExtra("doctorID"));
    }

    /** Job 56: one plan by its prescription (from the scheme list) and by its booking (a completed row of My doctors). */
    @Test
    public void planByPrescriptionAndByOrder() throws Exception {
        // The main screen is kept because the second half switches its bottom tab to reach My
        // doctors.
        MainActivity main = login("13914000004", PW);
        ConsultSchemeListActivity schemes = Robolectric.buildActivity(ConsultSchemeListActivity.class).setup().get();
        RecyclerView list = schemes.findViewById(R.id.rv_scheme_recyclerview);
        waitFor("plans", 10000, () -> list.getAdapter().getItemCount() == 2);
        // Row 1 is the older plan, so the plan opened here is the one the doctor with id 103
        // wrote.
        tap(row(list, 1).findViewById(R.id.ll_scheme_item));
        CureRecordActivityTwo two = launch(nextStarted(1000));
        waitFor("plan by prescription", 10000, () -> text(two, R.id.doctorName).equals("王芳"));
        assertEquals("不寐（心脾两虚）", text(two, R.id.possibleSymptom));
        assertEquals("规律作息，一周后复诊。", text(two, R.id.skipPlanResult));
        assertEquals("无", text(two, R.id.historyOfAllergy));

        // The bottom tab shows the My doctors list inside the same MainActivity; no new screen is
        // expected.
        tap(main.findViewById(R.id.rl_bottom_cloud_doctor));
        ListView doctors = main.findViewById(R.id.hv_my_doctor_list);
        // At least two rows are enough, since the list may hold other doctors besides the one
        // searched for.
        waitFor("my doctors", 10000, () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() >= 2);
        int completed = -1;
        // The loop stops at the first row whose model carries doctor id 103, which is the
        // completed booking.
        for (int i = 0; i < doctors.getAdapter().getCount() && completed < 0; i++) {
            Object m = doctors.getAdapter().getItem(i);
            if (m instanceof MyDoctorModel && "103".equals(((MyDoctorModel) m).getDoctorID())) {
                completed = i;
            }
        }
        // Any screens started while the tab loaded are discarded, so nextStarted returns the one
        // the item click starts.
        drain();
        doctors.performItemClick(null, completed, 0);
        // The booking row opens CureRecordActivityThree, which loads the same plan by its order
        // rather than by prescription.
        CureRecordActivityThree three = launch(nextStarted(1000));
        waitFor("plan by order", 10000, () -> text(three, R.id.doctorName).equals("王芳"));
        assertEquals("就诊时间：2024-04-08", text(three, R.id.visitTime));
        assertEquals("酸枣仁汤，每日一剂，水煎分两次温服。", text(three, R.id.cureDiagnoseDetail));
        assertEquals("失眠两周，入睡困难。", text(three, R.id.basicStillContent));
    }


    /** Job 58: reports by date and by category, a group's list with swipe delete, the detail and its photos. */
    @Test
    public void browseInspectionReports() throws Exception {
        String tel = "13914000005";
        String token = MemberBackend.issueTestToken(tel, PW);
        // The seeds give two dates (two reports on one day, one on an earlier day) and two
        // categories (1 and 2). Grouping by either therefore yields two groups.
        String pressure = report(token, "1", "2024-06-01", "收缩压偏高");
        photo(token, pressure);
        photo(token, pressure);
        report(token, "2", "2024-06-01", "空腹血糖 6.5");
        String older = report(token, "1", "2024-05-01", "正常");

        ElectronHistoryActivity record = launch(tapHome(login(tel, PW), R.id.rl_dian_zi_bing_li));
        tap(record.findViewById(R.id.rl_jian_cha_bao_gao));
        InspectionReportListActivity groups = launch(nextStarted(1000));
        ListView byDate = groups.findViewById(R.id.mListView);
        // Grouping starts by date, so the first cell's label is the later date.
        waitFor("dates", 10000, () -> byDate.getAdapter() != null && byDate.getAdapter().getCount() == 2);
        assertEquals("2024-06-01", text(cell(byDate, 0), R.id.tv_create_time));
        byDate.performItemClick(null, 0, 0);
        Intent day = nextStarted(1000);
        // The day's list is told to filter by reportDate; the category path below uses categoryID
        // instead.
        assertEquals("reportDate", day.getStringExtra("paramsKey"));
        ListView ofTheDay = ((InspectionReportListTwoActivity) launch(day)).findViewById(R.id.mListView);
        // Loading, then refreshing, must each leave exactly the two rows of the day; a load-more
        // or a refresh that appends instead of replacing would show four.
        assertRowsOnceLoaded(ofTheDay, 2);
        DoctorJobsTest.pullToRefresh(ofTheDay);
        assertRowsOnceLoaded(ofTheDay, 2);
        tap(groups.findViewById(R.id.mChangeType));
        // The count is two before and after the switch, so the wait also checks the second label
        // to know the grouping really changed to categories.
        waitFor("categories", 10000, () -> byDate.getAdapter().getCount() == 2 && "血糖".equals(text(cell(byDate, 1), R.id.tv_create_time)));
        assertEquals("血压", text(cell(byDate, 0), R.id.tv_create_time));
        byDate.performItemClick(null, 0, 0);
        Intent group = nextStarted(1000);
        assertEquals("categoryID", group.getStringExtra("paramsKey"));
        InspectionReportListTwoActivity pressures = launch(group);
        ListView reports = pressures.findViewById(R.id.mListView);
        assertRowsOnceLoaded(reports, 2);
        // Within a category, reports are listed newest first, so the earlier report sits at index
        // 1.
        assertEquals("2024-05-01", text(cell(reports, 1), R.id.tv_create_time));
        DoctorJobsTest.pullToRefresh(reports);
        assertRowsOnceLoaded(reports, 2);
        // Swipe-deleting row 1 removes the earlier category 1 report, leaving only the two-photo
        // one.
        menuItem(reports, 1).performClick();
        assertRowsOnceLoaded(reports, 1);
        assertEquals("删除成功。", ShadowToast.getTextOfLatestToast());
        // The raw body is searched for that marker instead of passing through reply, which would
        // fail on any code other than 0 for the deleted report's lookup.
        assertTrue(call("/member/report/myReport", signed(token, "reportID", older), null).contains("59006"));

        // The only remaining row is the two-photo report, whose title, date, description and
        // photos the detail must show.
        reports.performItemClick(null, 0, 0);
        InspectionReportDetailActivity detail = launch(nextStarted(1000));
        waitFor("detail", 10000, () -> text(detail, R.id.tv_title_text).equals("血压"));
        assertEquals("检查日期：2024-06-01", text(detail, R.id.mInspectionReportTime));
        assertEquals("收缩压偏高", text(detail, R.id.mInputReportDescribe));
        GridView photos = detail.findViewById(R.id.mGridView);
        waitFor("photos", 5000, () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        // Tapping the second photo opens the wall with both paths, as on the record screen.
        photos.performItemClick(null, 1, 0);
        Intent wall = nextStarted(1000);
        assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(2, wall.getStringArrayListExtra("mData").size());
        // Outside booking mode the detail's right button stays hidden; the booking case below
        // shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.rightBtn).getVisibility());

        // From a booking's illness description: the detail's "添加" hands the report back and closes
        Intent fromBooking = new Intent(app(), InspectionReportDetailActivity.class)
                .putExtra("objectID", pressure).putExtra("fromAppointment", true);
        InspectionReportDetailActivity pick = launch(fromBooking);
        waitFor("detail", 10000, () -> text(pick, R.id.tv_title_text).equals("血压"));
        assertEquals("添加", text(pick, R.id.rightTv));
        tap(pick.findViewById(R.id.rightBtn));
        // The newest broadcast is the one the "添加" tap sent; it carries the report's id and its
        // category title back to the booking screen.
        Intent handed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("add_inspect_report_receiver", handed.getAction());
        assertEquals(pressure, handed.getStringExtra("objectID"));
        assertEquals("血压", handed.getStringExtra("titleName"));
        assertTrue(pick.isFinishing());
    }

    /** Job 59: a new report of a type, dated today, with two photos the user picks: all reach the server and the list shows it. */
    @Test
    public void addInspectionReport() throws Exception {
        login("13914000006", PW);
        InspectionReportListActivity groups = Robolectric.buildActivity(InspectionReportListActivity.class).setup().get();
        // The add entry opens the report-type list first; typesIntent is kept so its result can be
        // fed back to the groups screen.
        tap(groups.findViewById(R.id.mAddInspectionReportLayout));
        Intent typesIntent = nextStarted(1000);
        ReportTypeListActivity types = launch(typesIntent);
        RecyclerView typeList = types.findViewById(R.id.rv_report_list_recyclerview);
        // Eleven report types are expected to load before a row is picked.
        waitFor("report types", 10000, () -> typeList.getAdapter().getItemCount() == 11);
        // Row 1 is the blood sugar type, shown as the add screen's title and stored under
        // categoryID "2".
        tap(row(typeList, 1).findViewById(R.id.tv_report_type_name));
        Intent addIntent = nextStarted(1000);
        // The type list marks where the add screen came from with the "from" extra, expected to be
        // 1003.
        assertEquals(1003, addIntent.getIntExtra("from", 0));
        AddInspectionReportActivity add = launch(addIntent);
        assertEquals("血糖", text(add, R.id.tv_title_text));
        ((TextView) add.findViewById(R.id.mInspectionReportDescribe)).setText("餐后两小时 8.1");
        pickPhotos(add, 2);
        tap(add.findViewById(R.id.rightBtn));
        // Saving uploads the photos before the report, so up to 15 seconds are allowed for the
        // screen to finish.
        waitFor("saved", 15000, add::isFinishing);
        assertEquals(app().getString(R.string.up_loading_report_win), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Results are relayed up by hand: the add screen's OK reaches the type list, the type list
        // returns OK on back, and that OK makes the groups screen reload.
        shadowOf(types).receiveResult(addIntent, Activity.RESULT_OK, null);
        tap(types.findViewById(R.id.rl_back));
        assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
        shadowOf(groups).receiveResult(typesIntent, Activity.RESULT_OK, null);
        ListView byDate = groups.findViewById(R.id.mListView);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The new report is dated today, since the add screen defaults to today, so it forms the
        // only date group.
        waitFor("new report listed", 10000, () -> byDate.getAdapter() != null && byDate.getAdapter().getCount() == 1);
        assertEquals(today, text(cell(byDate, 0), R.id.tv_create_time));
        String token = MemberBackend.issueTestToken("13914000006", PW);
        // Server side, get(0) is the newest report of the category, and its imgID lists one id per
        // uploaded photo, separated by commas.
        JsonObject saved = reply(call("/member/report/myReportList", signed(token, "categoryID", "2"), null))
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("餐后两小时 8.1", saved.get("description").getAsString());
        assertEquals(2, saved.get("imgID").getAsString().split(",").length);
    }

    /** Job 60: tongue photos: the list opens with each stored row once; add one with a photo, detail, refresh, delete. */
    @Test
    public void tonguePhotos() throws Exception {
        login("13914000007", PW);
        // Both tongue reports are stored after login with the session's token, before the list
        // opens, so its first load must show each exactly once.
        report(UserInfo.getInstance().getToken(), "-400", "2024-06-01", "舌淡苔白"); // older ones, from another phone
        report(UserInfo.getInstance().getToken(), "-400", "2024-05-01", "舌淡红");
        TongueListActivity tongues = Robolectric.buildActivity(TongueListActivity.class).setup().get();
        ListView list = tongues.findViewById(R.id.mListView);
        assertRowsOnceLoaded(list, 2);
        tap(tongues.findViewById(R.id.mAddTongue));
        Intent addIntent = nextStarted(1000);
        AddTongueActivity add = launch(addIntent);
        ((TextView) add.findViewById(R.id.mInputTongueDescribe)).setText("舌红少苔");
        pickPhotos(add, 1);
        tap(add.findViewById(R.id.rightBtn));
        waitFor("saved", 15000, add::isFinishing);
        shadowOf(tongues).receiveResult(addIntent, Activity.RESULT_OK, null);
        // The new photo's row joins the two seeded ones after the add screen's OK reaches the
        // list.
        waitFor("listed", 10000, () -> list.getAdapter().getCount() == 3);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The newest row is the one just added, dated today with the "时间：" prefix.
        assertEquals("时间：" + today, text(cell(list, 0), R.id.tv_create_time));

        list.performItemClick(null, 0, 0);
        TongueDetailActivity detail = launch(nextStarted(1000));
        waitFor("detail", 10000, () -> text(detail, R.id.mInputTongueDescribe).equals("舌红少苔"));
        assertEquals(today, text(detail, R.id.mTongueTime));
        GridView photos = detail.findViewById(R.id.mGridView);
        waitFor("photo", 5000, () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);

        // A refresh after visiting the detail must still yield three rows, not three more.
        DoctorJobsTest.pullToRefresh(list);
        assertRowsOnceLoaded(list, 3);
        menuItem(list, 0).performClick();
        assertRowsOnceLoaded(list, 2); // the deleted row is out of the total, so no layout pass fetches the rows again
        tap(tongues.findViewById(R.id.rl_back));
        // Going back after a change returns RESULT_OK, which on the record screen triggers a
        // reload.
        assertEquals(Activity.RESULT_OK, shadowOf(tongues).getResultCode());
    }

    /** Job 61: offline prescriptions: the list opens with each stored row once; add one with a photo, detail, refresh, delete. */
    @Test
    public void offlinePrescriptions() throws Exception {
        login("13914000008", PW);
        // Category -1 stores offline prescriptions; the two seeded ones must each appear once on
        // first load.
        report(UserInfo.getInstance().getToken(), "-1", "2024-06-01", "旧处方"); // older ones, from another phone
        report(UserInfo.getInstance().getToken(), "-1", "2024-05-01", "更早的处方");
        OfflinePrescriptionListActivity prescriptions = Robolectric.buildActivity(OfflinePrescriptionListActivity.class).setup().get();
        ListView list = prescriptions.findViewById(R.id.mListView);
        assertRowsOnceLoaded(list, 2);
        tap(prescriptions.findViewById(R.id.mAddOfflinePrescription));
        Intent addIntent = nextStarted(1000);
        AddOfflinePrescriptionActivity add = launch(addIntent);
        ((TextView) add.findViewById(R.id.mInputOfflinePrescriptionDesc)).setText("社区医院开具：阿司匹林");
        pickPhotos(add, 1);
        tap(add.findViewById(R.id.rightBtn));
        waitFor("saved", 15000, add::isFinishing);
        shadowOf(prescriptions).receiveResult(addIntent, Activity.RESULT_OK, null);
        // The new prescription lists as a third row once the add screen's OK reaches the list.
        waitFor("listed", 10000, () -> list.getAdapter().getCount() == 3);

        list.performItemClick(null, 0, 0);
        OfflinePrescriptionDetailActivity detail = launch(nextStarted(1000));
        waitFor("detail", 10000, () -> text(detail, R.id.mInputOfflinePrescriptionDesc).equals("社区医院开具：阿司匹林"));
        // The detail shows the date the add screen defaulted to, which is today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.mOfflinePrescriptionTime));
        GridView photos = detail.findViewById(R.id.mGridView);
        waitFor("photo", 5000, () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);

        DoctorJobsTest.pullToRefresh(list);
        assertRowsOnceLoaded(list, 3);
        // Deleting the top row drops the count to two with no reload bringing it back.
        menuItem(list, 0).performClick();
        assertRowsOnceLoaded(list, 2);
    }


    // ---------------------------------------------------------------- rules and error paths

    /** The three add screens refuse a date after today from the picker, take an earlier one, and store it. */
    @Test
    public void reportDatesCannotBeInTheFuture() throws Exception {
        login("13914000010", PW);
        // Tomorrow is built from the device clock, so the refused date is always in the future
        // whenever the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Each row holds the screen's intent, the id of the layout opening its picker, the id of
        // the date text, the expected refusal toast and the category to query afterwards.
        Object[][] screens = {
                {new Intent(app(), AddInspectionReportActivity.class).putExtra("objectID", "1").putExtra("name", "血压"),
                        R.id.mInspectionReportTimeLayout, R.id.mInspectionReportTime, "日期不能大于今天", "1"},
                {new Intent(app(), AddTongueActivity.class), R.id.mTongueTimeLayout, R.id.mTongueTime, "日期不能大于今天", "-400"},
                {new Intent(app(), AddOfflinePrescriptionActivity.class), R.id.mOfflinePrescriptionTimeLayout,
                        R.id.mOfflinePrescriptionTime, "处方日期不能大于今天", "-1"}};
        for (Object[] screen : screens) {
            Activity add = launch((Intent) screen[0]);
            // Each add screen starts with today's date already filled in.
            assertEquals(today, text(add, (int) screen[2]));
            // Tomorrow must be refused with the screen's own toast, leaving today's date in place.
            pickDate(add, (int) screen[1], tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            assertEquals(screen[3], ShadowToast.getTextOfLatestToast());
            assertEquals(today, text(add, (int) screen[2]));
            // The picker counts months from 0, so month 1 is February and the text reads
            // 2023-02-03.
            pickDate(add, (int) screen[1], 2023, 1, 3);
            assertEquals("2023-02-03", text(add, (int) screen[2]));
            tap(add.findViewById(R.id.rightBtn));
            waitFor("saved", 10000, add::isFinishing);
            String token = UserInfo.getInstance().getToken();
            // Each row uses a different category, so the newest report of that category is the one
            // this iteration just saved.
            JsonObject saved = reply(call("/member/report/myReportList", signed(token, "categoryID", (String) screen[4]), null))
                    .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
            assertEquals("2023-02-03", saved.get("reportDate").getAsString());
        }
    }

    /** Up to six photos: the picker is asked for what is left, a seventh is refused, unreadable picks are skipped, six are uploaded. */
    @Test
    public void atMostSixPhotos() throws Exception {
        login("13914000011", PW);
        AddInspectionReportActivity add = launch(new Intent(app(), AddInspectionReportActivity.class)
                .putExtra("objectID", "3").putExtra("name", "血常规"));
        // pickPhotos returns the picker's intent: it first asks for up to 6, then for the 4 left
        // after two were picked, which fills all six slots.
        assertEquals(6, pickPhotos(add, 2).getIntExtra("maxNum", 0));
        assertEquals(4, pickPhotos(add, 4).getIntExtra("maxNum", 0));
        GridView grid = add.findViewById(R.id.mGridView);
        // With six photos the add tile sits at index 6; tapping it only shows the limit toast.
        grid.performItemClick(null, 6, 0);
        assertEquals("最多只能选择6张图片", ShadowToast.getTextOfLatestToast());
        // Tapping a photo tile rather than the add tile starts no screen.
        grid.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        AddTongueActivity tongue = launch(new Intent(app(), AddTongueActivity.class));
        GridView tongueGrid = tongue.findViewById(R.id.mGridView);
        waitFor("add tile", 2000, () -> tongueGrid.getAdapter() != null);
        // An empty tongue grid holds only the add tile, at index 0.
        tongueGrid.performItemClick(null, 0, 0);
        Intent select = nextStarted(1000);
        ArrayList<String> gone = new ArrayList<>();
        // A path to a file that was never written: the pick is skipped, so the grid still has only
        // the add tile.
        gone.add(new File(app().getCacheDir(), "missing.png").getAbsolutePath());
        shadowOf(tongue).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", gone));
        assertEquals(1, tongueGrid.getAdapter().getCount());
        // An empty result list is reported with the "cannot read the image" toast.
        shadowOf(tongue).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", new ArrayList<>()));
        assertEquals("无法识别图片", ShadowToast.getTextOfLatestToast());

        // The report screen still holds its six photos, and saving must upload all of them.
        tap(add.findViewById(R.id.rightBtn));
        waitFor("saved", 20000, add::isFinishing);
        JsonObject saved = reply(call("/member/report/myReportList", signed(UserInfo.getInstance().getToken(), "categoryID", "3"), null))
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(6, saved.get("imgID").getAsString().split(",").length);
    }

    /** Nothing recorded yet: the header says what is unknown, a report row shows six of its seven photos, the plan screen its empty view. */
    @Test
    public void recordAndPlanWithoutData() throws Exception {
        String tel = "13914000012";
        String token = MemberBackend.issueTestToken(tel, PW);
        // An empty description and seven photos test the empty cases and the row's photo limit
        // together.
        String rep = report(token, "5", "2024-03-03", "");
        for (int i = 0; i < 7; i++) {
            photo(token, rep);
        }
        ElectronHistoryActivity record = launch(tapHome(login(tel, PW), R.id.rl_dian_zi_bing_li));
        RecyclerView list = record.findViewById(R.id.lv_history_list);
        // With no profile, tests or plans, the report is the record's only row.
        waitFor("record rows", 10000, () -> list.getAdapter().getItemCount() == 1);
        waitFor("constitution", 5000, () -> text(record, R.id.tizhiTestResult).equals("体质：未测试"));
        // Without a stored profile the header shows the sex as unknown.
        assertEquals("性别：未知", text(record, R.id.tv_user_gender));
        View row = row(list, 0);
        // imageView6 is the sixth thumbnail; tapping it opens the wall at index 5 with all seven
        // paths, so the seventh photo is still reachable there.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView6).getVisibility());
        tap(row.findViewById(R.id.imageView6));
        Intent wall = nextStarted(1000);
        assertEquals(7, wall.getStringArrayListExtra("mData").size());
        assertEquals(5, wall.getIntExtra("position", -1));

        tap(record.findViewById(R.id.rl_zi_xun_fang_an));
        CureRecordActivityFour plan = launch(nextStarted(1000));
        // No plan for this account: the plan screen hides its content and shows its empty view.
        waitFor("empty plan", 10000, () -> plan.findViewById(R.id.sv_layout_item).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.tv_data_null_show).getVisibility());
        // An object id with no plan behind it must also end on the empty view.
        CureRecordActivityTwo other = launch(new Intent(app(), CureRecordActivityTwo.class).putExtra("objectId", "1").putExtra("doctorID", "101"));
        waitFor("no such plan", 10000, () -> other.findViewById(R.id.tv_data_null_show).getVisibility() == View.VISIBLE);
    }

    /** Reports picked for a booking: the booking mode is carried from the groups to the list to the detail. */
    @Test
    public void bookingModeCarriesToTheDetail() throws Exception {
        String tel = "13914000013";
        // Category 4 is expected to show as urine test in the day's list.
        report(MemberBackend.issueTestToken(tel, PW), "4", "2024-02-02", "尿蛋白阴性");
        login(tel, PW);
        // fromAppointment given to the groups screen must travel with every screen it starts.
        InspectionReportListActivity groups = launch(new Intent(app(), InspectionReportListActivity.class).putExtra("fromAppointment", true));
        ListView byDate = groups.findViewById(R.id.mListView);
        waitFor("dates", 10000, () -> byDate.getAdapter() != null && byDate.getAdapter().getCount() == 1);
        byDate.performItemClick(null, 0, 0);
        Intent group = nextStarted(1000);
        assertEquals("reportDate", group.getStringExtra("paramsKey"));
        assertTrue(group.getBooleanExtra("fromAppointment", false));
        InspectionReportListTwoActivity reports = launch(group);
        ListView list = reports.findViewById(R.id.mListView);
        waitFor("reports of the day", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // In the day's list a row is labelled by category name rather than by date.
        assertEquals("尿常规", text(cell(list, 0), R.id.tv_create_time));
        list.performItemClick(null, 0, 0);
        Intent detail = nextStarted(1000);
        assertTrue(detail.getBooleanExtra("fromAppointment", false));
        InspectionReportDetailActivity shown = launch(detail);
        waitFor("detail", 10000, () -> text(shown, R.id.mInputReportDescribe).equals("尿蛋白阴性"));
        // In booking mode the detail shows its right button, so the report can be added to the
        // booking.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.rightBtn).getVisibility());
    }

    /** A save the server refuses (the session ended) leaves the screen open with "操作失败。" and stores nothing. */
    @Test
    public void refusedSaveStaysOpen() throws Exception {
        login("13914000014", PW);
        String token = UserInfo.getInstance().getToken();
        AddTongueActivity add = launch(new Intent(app(), AddTongueActivity.class));
        // Logging out with the session's token ends it server side while the app still holds it,
        // so the next save is refused.
        call("/memberManager/logout", signed(token, "x", ""), null);
        tap(add.findViewById(R.id.rightBtn));
        waitFor("refused", 10000, () -> "操作失败。".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save keeps the screen open so the user can retry.
        assertTrue(!add.isFinishing());
        // A fresh token is needed to read the list, since the old one was ended; a count of 0
        // shows nothing was stored.
        String fresh = MemberBackend.issueTestToken("13914000014", PW);
        assertEquals(0, reply(call("/member/report/myReportList", signed(fresh, "categoryID", "-400"), null))
                .getAsJsonObject("data").get("count").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    /** Picks n image files in SelectImgCanPhotographActivity: they come back as its result ("resultDate"). Returns its intent. */
    private static Intent pickPhotos(Activity add, int n) throws Exception {
        // The grid's last tile is always the add tile; its count before picking is kept to check
        // the growth.
        GridView grid = add.findViewById(R.id.mGridView);
        waitFor("add tile", 2000, () -> grid.getAdapter() != null);
        int before = grid.getAdapter().getCount();
        grid.performItemClick(null, before - 1, 0);
        Intent select = nextStarted(1000);
        assertEquals(SelectImgCanPhotographActivity.class.getName(), select.getComponent().getClassName());
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Real PNG files are written to temporary files because the add screens read the
            // picked paths from disk.
            File f = File.createTempFile("photo", ".png");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each bitmap gets a slightly different colour, so the picked files differ from one
            // another.
            b.eraseColor(0xff3366cc + i);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(f.getAbsolutePath());
        }
        // The picker's reply is faked with the file paths under "resultDate", the key the add
        // screens read.
        shadowOf(add).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("resultDate", files));
        // The grid grows by exactly n, since the add tile stays at the end; for example two tiles
        // plus four picks gives seven.
        waitFor("photos shown", 2000, () -> grid.getAdapter().getCount() == before + n);
        return select;
    }

    /** Opens the screen's date picker, sets a date (month from 0) and confirms it. */
    private static void pickDate(Activity a, int layoutId, int year, int month, int day) throws Exception {
        // tap spaces the click past the double-tap guard before the picker opens.
        tap(a.findViewById(layoutId));
        DatePickerDialog picker = null; // the newest picker: a loading dialog may have shown after it
        // The last DatePickerDialog among the shown dialogs is kept, skipping any other dialog
        // types.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            picker = d instanceof DatePickerDialog ? (DatePickerDialog) d : picker;
        }
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained so the date listener runs, and any toast or text change is in
        // place when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets the list's requests (load-more included) end, then finds each of the rows once. */
    private void assertRowsOnceLoaded(ListView list, int rows) {
        // Pending requests end before and after the row count matches, so a load-more fired by the
        // first load that appended duplicates would raise the count and fail the final assert.
        letRequestsFinish();
        waitFor(rows + " rows", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        letRequestsFinish();
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** A ListView row as its adapter makes it. */
    private static View cell(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row that is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The "删除" item of a swipe-menu row (SwipeMenuListView shows it when the row is swiped left). */
    private static View menuItem(ListView list, int position) {
        ViewGroup row = (ViewGroup) cell(list, position);
        // Child 1 of a swipe row is its menu, and the menu's child 0 is the delete item.
        return ((ViewGroup) row.getChildAt(1)).getChildAt(0);
    }

    /**
     * Discards every queued started intent, so the next nextStarted sees only screens started
     * after this.
     */
    private static void drain() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before the step under test
        }
    }

    /** Signs in (AppTestSupport.signIn) and takes any screen started meanwhile. */
    private static MainActivity login(String tel, String password) throws InterruptedException {
        MainActivity main = signIn(tel, password);
        // Setting lastTap to now makes the first tap after sign-in wait out the double-tap guard.
        lastTap = System.currentTimeMillis();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Screens started during sign-in are discarded so they are not taken for the one under
        // test.
        drain();
        return main;
    }

    /**
     * Time in milliseconds of the last tap or login, kept across calls so tap can space clicks.
     */
    private static long lastTap;

    /** Taps a view as a user does: not within the app's 500 ms double-tap guard (CoreUtil.isFastClick) of the last tap. */
    private static void tap(View v) throws InterruptedException {
        // Sleeps until 600 ms after the last tap, a margin over the 500 ms guard; a tap 200 ms ago
        // means a 400 ms sleep, and max(0, …) skips the sleep once the gap has passed.
        Thread.sleep(Math.max(0, lastTap + 600 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        v.performClick();
        // Idling the main looper lets the click's handlers and posted work run before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent tapHome(MainActivity main, int id) throws Exception {
        // The tile must exist and be shown, since the home page may still be laying out after
        // sign-in.
        waitFor("home page", 5000, () -> main.findViewById(id) != null && main.findViewById(id).isShown());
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
        // The list is scrolled, then measured and laid out at a fixed 1080×1920 size, so
        // RecyclerView binds a holder for the position even though nothing draws the test's view
        // tree.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A position the layout did not bind fails here with a message rather than with a null
        // dereference.
        assertTrue("row " + position + " shown", holder != null);
        return holder.itemView;
    }

    /** A report the user stores on the server (categoriesID: a report type, -400 tongue, -1 offline prescription). */
    private static String report(String token, String categoriesID, String date, String description) throws Exception {
        // The report travels as one JSON string in the "report" field, and the reply's data is the
        // new report's id, which photo and the tests use.
        JsonObject r = new JsonObject();
        r.addProperty("categoriesID", categoriesID);
        r.addProperty("reportDate", date);
        r.addProperty("description", description);
        return reply(call("/member/report/addOrModifyReport", signed(token, "report", r.toString()), null)).get("data").getAsString();
    }

    /** One photo of a report, uploaded as the app does (multipart "file", query reportID). */
    private static void photo(String token, String reportID) throws Exception {
        // The signed parameters go in the query string, because the body is the multipart image.
        reply(call("/member/report/uploadInspectionReport?" + signed(token, "reportID", reportID), null, png()));
    }

    /** Posts A, S, T and one field; a field named userInfo is encrypted with the request time, as the app does. */
    private static JsonObject post(String token, String path, String key, String value) throws Exception {
        // Sends a single signed field and returns the checked reply.
        return reply(call(path, signed(token, key, value), null));
    }

    /**
     * Builds key=value pairs from alternating arguments; for example ("T", tok, "result", x) gives
     * T=tok&result=x. Only the values are URL-encoded, and the reply is not checked.
     */
    private static void form(String path, String... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        call(path, sb.toString(), null);
    }

    private static String signed(String token, String key, String value) throws Exception {
        // The request time is taken once and used both for S and, when the field is userInfo, as
        // the key that encrypts the value.
        String time = HttpUtils.getSystemTime();
        String v = "userInfo".equals(key) ? HttpUtils.encryption(time, value) : value;
        // A and S come from the app's constants and the time, and T is the caller's token; exactly
        // one extra field follows.
        return "A=" + HttpConstants.APP_ID + "&S=" + HttpUtils.encryption(HttpConstants.SECRET_KEY, time) + "&T=" + token
                + "&" + key + "=" + URLEncoder.encode(v, "UTF-8");
    }

    private static JsonObject reply(String body) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        // The whole body is the failure message, so a refused call shows the server's reply in the
        // test output.
        assertEquals(body, "0", o.get("code").getAsString());
        return o;
    }

    private static String call(String path, String formBody, byte[] file) throws Exception {
        // Every request is a POST to the server named by the member.server property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("member.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        byte[] body;
        // When a file is given, the body is only its multipart part and formBody is not sent,
        // which is why photo puts its fields in the query.
        if (file != null) {
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A single part named "file" with the fixed boundary XyZ; the closing boundary line
            // ends with "--".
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
        // The whole reply is read as UTF-8; getInputStream throws on an HTTP error status, failing
        // the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static byte[] png() {
        // The embedded base64 text is decoded into the image bytes sent for every uploaded photo.
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gwMwDC0JAMg9mQEkEhIxAAAAAElFTkSuQmCC");
    }
}
