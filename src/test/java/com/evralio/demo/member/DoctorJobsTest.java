package com.evralio.demo.member;

import static org.junit.Assert.assertEquals;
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

/** Jobs 27–29: the specialists list with its filters, the private doctor catalogue and the team service pages. */
public class DoctorJobsTest extends AppTestSupport {
    static { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void specialistsFilterByDepartmentTitleAndDayThenOpenADoctor() {
        MainActivity main = cloudDoctor("13912000001");
        RecyclerView list = main.findViewById(R.id.rv_major_doctor_recyclerview);
        await("all specialists", 10000, () -> rows(list, R.id.tv_doctor_list_name).size() == 4);
        assertEquals("出诊费 : 50元/次", rows(list, R.id.tv_doctor_list_price).get(0));

        click(main.findViewById(R.id.rl_ke_shi));
        ListView levelOne = main.findViewById(R.id.lv_yi_ji_lie_biao);
        ListView levelTwo = main.findViewById(R.id.lv_er_ji_lie_biao);
        assertEquals(4, levelTwo.getAdapter().getCount());
        levelOne.performItemClick(null, 1, 0);
        assertEquals(2, levelTwo.getAdapter().getCount());
        levelTwo.performItemClick(null, 0, 0);
        await("心血管内科 doctors", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("张明", "赵强")));

        click(main.findViewById(R.id.rl_shai_xuan));
        click(main.findViewById(R.id.tv_zhu_ren_yi_shi));
        click(main.findViewById(R.id.tv_affirm));
        await("主任医师 only", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("张明")));

        click(main.findViewById(R.id.rl_shai_xuan));
        click(main.findViewById(R.id.tv_bu_xian_zhi_cheng));
        levelOne.performItemClick(null, 0, 0);
        click(main.findViewById(R.id.rl_ke_shi));
        levelTwo.performItemClick(null, 0, 0);
        await("all departments again", 5000, () -> rows(list, R.id.tv_doctor_list_name).size() == 4);
        clickDay(main.findViewById(R.id.date_table), Calendar.SATURDAY);
        click(main.findViewById(R.id.tv_affirm));
        await("Saturday doctors", 5000, () -> rows(list, R.id.tv_doctor_list_name).equals(List.of("王芳", "赵强")));

        click(row(list, 0).findViewById(R.id.rl_private_doctor_item));
        Intent detail = nextStarted(2000);
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("doctorID"));
    }

    @Test
    public void privateDoctorCatalogueShowsPricesAndOpensTheDoctor() {
        MainActivity main = cloudDoctor("13912000002");
        click(main.findViewById(R.id.tv_fragment_private_doctor));
        RecyclerView list = main.findViewById(R.id.rv_private_doctor_recyclerview);
        await("private doctors", 10000, () -> rows(list, R.id.tv_doctor_list_name).size() == 2);
        assertEquals(List.of("张明", "王芳"), rows(list, R.id.tv_doctor_list_name));
        assertEquals(List.of("300元/月", "250元/月"), rows(list, R.id.tv_doctor_list_price));
        assertEquals(List.of("100元/周", "80元/周"), rows(list, R.id.tv_doctor_list_price_yue));
        click(row(list, 1).findViewById(R.id.rl_private_doctor_item));
        Intent detail = nextStarted(2000);
        assertEquals(PrivateDoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("doctorId"));
        assertEquals("2", detail.getStringExtra("teamId"));
        assertEquals("250", detail.getStringExtra("m"));
    }

    @Test
    public void teamServiceImagesOpenTheFullImageWithTheCallButton() {
        MainActivity main = cloudDoctor("13912000003");
        click(main.findViewById(R.id.tv_fragment_private_doctor));
        click(main.findViewById(R.id.rl_private_doctor_introduce));
        Intent intro = nextStarted(2000);
        assertEquals(PrivateDoctorTeamServiceIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        Activity introScreen = launch(intro);
        RecyclerView images = introScreen.findViewById(R.id.rv_image_list_recyclerview);
        await("service images", 10000, () -> images.getAdapter().getItemCount() == 2);
        click(row(images, 1).findViewById(R.id.img_show_image));
        Intent full = nextStarted(2000);
        assertEquals(ShowPrivateDoctorTeamServiceDetailActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("url").endsWith("/images/service2.png"));
        FragmentActivity fullScreen = launch(full);
        click(fullScreen.findViewById(R.id.img_start_call));
        await("call dialog", 2000, () -> fullScreen.getSupportFragmentManager().findFragmentByTag("contactCustomerServiceDialog") != null);
        DialogFragment dialog = (DialogFragment) fullScreen.getSupportFragmentManager().findFragmentByTag("contactCustomerServiceDialog");
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.widgets_service_phone)).getText().toString().startsWith("客服电话："));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in with a fresh account and opens the [云医生] tab, with the specialists' static filters cleared. */
    private static MainActivity cloudDoctor(String tel) {
        MainActivity main = signedIn(tel);
        click(main.findViewById(R.id.rl_bottom_cloud_doctor));
        await("cloud doctor tab", 2000, () -> main.findViewById(R.id.rv_major_doctor_recyclerview) != null);
        return main;
    }

    /** Signs in with a fresh account; first clears what earlier tests left in the app's static state. */
    private static MainActivity signedIn(String tel) {
        pause();
        CloudDoctorFragment.departmentID = null;
        CloudDoctorFragment.sortType = null;
        CloudDoctorFragment.planDates.clear();
        MajorDoctorFragment.departmentID = null;
        MajorDoctorFragment.sortType = null;
        MajorDoctorFragment.planDates = new java.util.HashSet<>();
        return signIn(tel, "abc123");
    }

    /** Taps a view as a person does: not within the app's 500 ms double-tap guard (CoreUtil.isFastClick, real time). */
    private static void click(View v) {
        pause();
        assertTrue("tap on " + v, v.performClick());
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

    /** Like waitFor, and lets the app's clock run on so that frames, animations and timers proceed. */
    private static void await(String what, long timeoutMs, BooleanSupplier condition) {
        waitFor(what, timeoutMs, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Row i of a list, made and bound by the list's own adapter (the lists sit in pages Robolectric gives no height). */
    @SuppressWarnings("unchecked")
    private static View row(ViewGroup list, int i) {
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> a = ((RecyclerView) list).getAdapter();
            RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(holder, i);
            return holder.itemView;
        }
        return ((android.widget.AdapterView<?>) list).getAdapter().getView(i, null, list);
    }

    private static int count(ViewGroup list) {
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((android.widget.AdapterView<?>) list).getAdapter() == null ? 0 : ((android.widget.AdapterView<?>) list).getAdapter().getCount();
    }

    /** The text of one view in each row of a list. */
    private static List<String> rows(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View v = row(list, i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** Taps the first day of the calendar's month that falls on the weekday. */
    private static void clickDay(View calendar, int weekday) {
        com.evralio.memberpublic.widget.KCalendar cal = (com.evralio.memberpublic.widget.KCalendar) calendar;
        Calendar first = new GregorianCalendar(cal.getCalendarYear(), cal.getCalendarMonth() - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int day = 1 + (weekday - first.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        int index = offset + day - 1;
        ((ViewGroup) cal.getChildAt(index / 7 + 1)).getChildAt(index % 7).performClick();
    }
}
