/*
 * Shows three doctor lists in a ViewPager with an underline that slides between three tabs, and a
 * filter bar that appears only on the third page. The filter bar has three drop-down menus:
 * sorting, a two-level department picker, and a screening panel with a calendar and title buttons.
 * initData asks homeProvider for the department tree, and handleActionSuccess parses it into the
 * two department ListViews. Filter choices build up in planDates, titles, departmentID and
 * sortType. A pick (confirming the screening panel, choosing a sort, or choosing a level-two
 * department) hands them to the major-doctor query listener held by MemberPublicListenerManager.
 * initViewFromXML must run before initListener, because initListener dereferences the views and
 * animations created there.
 */
package com.evralio.memberpublic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.SearchDoctorActivity;
import com.evralio.memberpublic.adapter.OfficeListOneAdapter;
import com.evralio.memberpublic.adapter.OfficeListTowAdapter;
import com.evralio.memberpublic.bean.OfficelistModel;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.widget.KCalendar;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps at most one drop-down menu open, tracked by zongHeTag, keShiTag and shaiXuanTag. Each open
 * animation's start listener closes the other two menus, so the menus never overlap on screen.
 */
public class CloudDoctorFragment extends BaseMemberFragment {

	/**
	 * These indices match the order in which the child fragments are added to the ViewPager, and
	 * they are also sent to SearchDoctorActivity as the typeTag extra.
	 */
	private static final int MY_DOCTOR = 0; // 我的医生
	private static final int PRIVATE_DOCTOR = 1;// 专属医生
	private static final int MAJOR_DOCTOR = 2;// 专医团队

	private KCalendar date_table;// 日历
	private TextView tv_calendar_date;// 年月
	private TextView tv_fu_zhu_ren_yi_shi;// 副主任医师
	private TextView tv_zhu_ren_yi_shi;// 主任医师
	private TextView tv_zhu_zhi_yi_shi;// 主治医师
	private TextView tv_put_tong_yi_sheng;// 普通医生
	private TextView tv_bu_xian_ri_qi;// 不限日期
	private TextView tv_bu_xian_zhi_cheng;// 不限职称
	private TextView tv_cancel;// 取消
	private TextView tv_affirm;// 确定
	private ScrollView sv_shai_xuan_cai_dan;// 筛选菜单

	private ImageView img_zong_he_jian_tou;// 综合箭头
	private ImageView img_ke_shi_jian_tou;// 科室箭头
	private ImageView img_shai_xuan_jian_tou;// 筛选箭头
	private TextView tv_zong_he_name;// 综合
	private TextView tv_ke_shi_name;// 科室
	private TextView tv_shai_xuan_name;// 筛选

	private LinearLayout ll_ke_shi_cai_dan;// 科室菜单
	private ListView lv_yi_ji_lie_biao;// 一级科室列表
	private ListView lv_er_ji_lie_biao;// 二级科室列表
	private LinearLayout ll_zhuan_ke_data_view;// 科室数据

	private RelativeLayout rl_zong_he_pai_xu;// 综合排序
	private RelativeLayout rl_ke_shi;// 科室
	private RelativeLayout rl_shai_xuan;// 筛选
	private LinearLayout ll_zong_he_cai_dan;// 综合菜单
	private RelativeLayout rl_cai_dan_bei_jing;// 综合科室的背景

	private TextView tv_zong_he_pai_xu;// 综合排序
	private TextView tv_li_wo_zui_jin;// 离我最近
	private TextView tv_ping_jia_zui_duo;// 评价最多

	private RelativeLayout tv_search_doctor;// 搜索医生

	/**
	 * Holds each selected day as a string of epoch milliseconds parsed from yyyy-MM-dd. It is
	 * static, so it outlives this fragment, which is why initViewFromXML clears it.
	 */
	public static HashSet<String> planDates = new HashSet<>();// 选中的日期（毫秒）
	/**
	 * Holds title codes sent with each query; the ordinary-doctor button contributes two codes,
	 * "I" and "R", together.
	 */
	private HashSet<String> titles = new HashSet<>();// 级别
	/**
	 * Set only by a level-two department click and static like planDates, so it stays null until
	 * the user picks a department.
	 */
	public static String departmentID;// 科室id

	/**
	 * Set to "1", "2" or "3" by the three sort options and null until one is picked.
	 */
	public static String sortType;// 排序方式

	/** 我的医生 专属医生 专医团队 */
	private TextView tv_fragment_my_doctor, tv_fragment_private_doctor, tv_fragment_major_doctor;
	private ImageView iv_fragment_scoller_line;
	private ViewPager vp_viewpager;

	/**
	 * one is the margin that centres the underline inside the first third of the screen; tow and
	 * three are its x offsets under the second and third tabs. Example: a 1080 px screen with a
	 * 120 px line gives one = (360 - 120) / 2 = 120, tow = 480, three = 840.
	 */
	private int one = 0;// 标准偏移量
	private int tow, three;
	/**
	 * The x offset the underline was last moved to; each tab change starts its TranslateAnimation
	 * from here so the line moves from where it rests.
	 */
	private int nowX;// 当前偏移量

	// 一级科室列表
	private List<OfficelistModel> levelOneList = new ArrayList<OfficelistModel>();
	// 二级科室列表
	private List<OfficelistModel> levelTowList = new ArrayList<OfficelistModel>();

	// 一级科室id对应的二级科室列表
	private Map<String, List<OfficelistModel>> nodesMap = new HashMap<String, List<OfficelistModel>>();

	// 全部二级科室
	private List<OfficelistModel> allNodes = new ArrayList<OfficelistModel>();

	/**
	 * Created only when the department response succeeds; until then selectLevelOne has no
	 * adapters to refresh.
	 */
	private OfficeListOneAdapter oneAdapter;
	private OfficeListTowAdapter towAdapter;

	// 科室列表显示
	private Animation showAnimation = null;

	// 科室列表隐藏
	private Animation hideAnimation = null;

	// 综合菜单
	private Animation zongHeAnimation = null;

	// 科室菜单
	private Animation officeAnimation = null;

	// 筛选菜单
	private Animation shaiXuanAnimation = null;

	// 菜单关闭
	private Animation goneAnimation = null;

	/**
	 * Open flags for the sort, department and screening menus; every handler that opens one menu
	 * clears the other two flags first.
	 */
	private boolean zongHeTag = false;
	private boolean keShiTag = false;
	private boolean shaiXuanTag = false;

	/**
	 * Keeps the yyyy-MM-dd strings that match the entries in planDates, because the calendar
	 * removes highlights by that format and not by milliseconds.
	 */
	private List<String> dateList = new ArrayList<String>();// 选中的日期，用于移除背景色

	private HomeProvider homeProvider = null;

	/**
	 * Each flag mirrors whether its title code is currently in titles and whether its button is
	 * drawn in the selected colour.
	 */
	private boolean zhu_ren_yi_shi_tag = false;
	private boolean fu_zhu_ren_yi_shi_tag = false;
	private boolean zhu_zhi_yi_shi_tag = false;
	private boolean pu_tong_yi_sheng_tag = false;
	private boolean buXianRiQiTag = false;
	private boolean buXianZhiChengTag = false;

	/**
	 * 当前所在的页面（首先显示的是专医团队）
	 */
	private int typeTag = MAJOR_DOCTOR;

	@Override
	public void initViewFromXML(Bundle arg0) throws Exception {
		// This fragment is passed as the callback, so the department response comes back through
		// handleActionSuccess.
		homeProvider = new HomeProvider(getActivity(), this);
		// planDates is static and may still hold days from an earlier instance, so it is emptied
		// before the calendar is wired up.
		planDates.clear();

		tv_cancel = (TextView) F(R.id.tv_cancel);
		tv_affirm = (TextView) F(R.id.tv_affirm);
		tv_calendar_date = (TextView) F(R.id.tv_calendar_date);
		date_table = (KCalendar) F(R.id.date_table);
		tv_zhu_ren_yi_shi = (TextView) F(R.id.tv_zhu_ren_yi_shi);
		tv_fu_zhu_ren_yi_shi = (TextView) F(R.id.tv_fu_zhu_ren_yi_shi);
		tv_zhu_zhi_yi_shi = (TextView) F(R.id.tv_zhu_zhi_yi_shi);
		tv_put_tong_yi_sheng = (TextView) F(R.id.tv_put_tong_yi_sheng);
		tv_bu_xian_ri_qi = (TextView) F(R.id.tv_bu_xian_ri_qi);
		tv_bu_xian_zhi_cheng = (TextView) F(R.id.tv_bu_xian_zhi_cheng);

		sv_shai_xuan_cai_dan = (ScrollView) F(R.id.sv_shai_xuan_cai_dan);

		img_zong_he_jian_tou = (ImageView) F(R.id.img_zong_he_jian_tou);
		img_ke_shi_jian_tou = (ImageView) F(R.id.img_ke_shi_jian_tou);
		img_shai_xuan_jian_tou = (ImageView) F(R.id.img_shai_xuan_jian_tou);
		tv_zong_he_name = (TextView) F(R.id.tv_zong_he_name);
		tv_ke_shi_name = (TextView) F(R.id.tv_ke_shi_name);
		tv_shai_xuan_name = (TextView) F(R.id.tv_shai_xuan_name);

		ll_ke_shi_cai_dan = (LinearLayout) F(R.id.ll_ke_shi_cai_dan);
		lv_yi_ji_lie_biao = (ListView) F(R.id.lv_yi_ji_lie_biao);
		lv_er_ji_lie_biao = (ListView) F(R.id.lv_er_ji_lie_biao);
		ll_zhuan_ke_data_view = (LinearLayout) F(R.id.ll_zhuan_ke_data_view);

		rl_zong_he_pai_xu = (RelativeLayout) F(R.id.rl_zong_he_pai_xu);
		rl_ke_shi = (RelativeLayout) F(R.id.rl_ke_shi);
		rl_shai_xuan = (RelativeLayout) F(R.id.rl_shai_xuan);
		ll_zong_he_cai_dan = (LinearLayout) F(R.id.ll_zong_he_cai_dan);
		rl_cai_dan_bei_jing = (RelativeLayout) F(R.id.rl_cai_dan_bei_jing);

		tv_zong_he_pai_xu = (TextView) F(R.id.tv_zong_he_pai_xu);
		tv_li_wo_zui_jin = (TextView) F(R.id.tv_li_wo_zui_jin);
		tv_ping_jia_zui_duo = (TextView) F(R.id.tv_ping_jia_zui_duo);

		tv_search_doctor = (RelativeLayout) F(R.id.tv_search_doctor);

		tv_fragment_my_doctor = (TextView) F(R.id.tv_fragment_my_doctor);// 我的医生
		tv_fragment_private_doctor = (TextView) F(R.id.tv_fragment_private_doctor);// 专属医生
		tv_fragment_major_doctor = (TextView) F(R.id.tv_fragment_major_doctor);// 专医团队

		iv_fragment_scoller_line = (ImageView) F(R.id.iv_fragment_scoller_line);

		int bottomLineWidth = iv_fragment_scoller_line.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Splits the screen into three equal tabs and centres the line in the first one; tow and
		// three add one third and two thirds of the width to that margin.
		one = (int) (screenW / 3 - bottomLineWidth) / 2;
		tow = screenW / 3 + one;
		three = (screenW / 3) * 2 + one;

		// 给个移动的动画
		TranslateAnimation animation = new TranslateAnimation((float) tow, (float) three, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_fragment_scoller_line.startAnimation(animation);

		vp_viewpager = (ViewPager) F(R.id.vp_viewpager);

		// A limit of 2 keeps all three child fragments alive, so switching tabs does not recreate
		// them.
		vp_viewpager.setOffscreenPageLimit(2);
		List<Fragment> mData = new ArrayList<Fragment>();

		mData.add(new MyDoctorFragment());
		mData.add(new PrivateDoctorFragment());
		mData.add(new MajorDoctorFragment());
		vp_viewpager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), mData));

		tv_calendar_date.setText(date_table.getCalendarYear() + "年" + date_table.getCalendarMonth() + "月");

		// Slides a menu up by its own height. Its end listener then hides every menu and the dim
		// background, so this single instance closes whichever menu it is started on.
		goneAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		goneAnimation.setDuration(500);

		// The three open animations drop a menu down from one height above. They are separate
		// objects so that each one can have a start listener that closes a different pair of
		// menus.
		shaiXuanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		shaiXuanAnimation.setDuration(500);

		officeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		officeAnimation.setDuration(500);

		zongHeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		zongHeAnimation.setDuration(500);

		// showAnimation slides the filter bar in from the left and hideAnimation slides it out to
		// the left; their listeners set the visibility.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(500);

		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		hideAnimation.setDuration(500);

		// Opens on the third page, the only page that shows the filter bar.
		vp_viewpager.setCurrentItem(2);
	}


	@Override
	public void initData() throws Exception {
		// The tag string must match the one checked in handleActionSuccess, or the response is
		// ignored.
		homeProvider.getOfficeList("getOfficeList");
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		date_table.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {// 日历监听

					@Override
					public void onCalendarClick(int row, int col, String dateFormat) {
						// The pattern is yyyy-MM-dd, which is the format KCalendar passes in and
						// also uses as the highlight key.
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							// If parsing fails, the value stays 0 and the string "0" is what gets
							// toggled in planDates.
							long millionSeconds = 0;//毫秒 
							try {  
								millionSeconds = sdf.parse(dateFormat).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// HashSet.add returns false for a day already present, so the same
							// click toggles. For example, a first tap on 2020-03-05 adds and
							// highlights it, and a second tap removes both the highlight and the
							// entry.
							if (planDates.add(millionSeconds+"")) {// 向集合添加数据,如果重复则返回false,利用此特性设置背景色
								date_table.setCalendarDayBgColor(dateFormat, 1);
								dateList.add(dateFormat);
							} else {
								date_table.removeCalendarDayBgColor(dateFormat);// 再次点击则移除背景色
								planDates.remove(millionSeconds+"");
								dateList.remove(dateFormat);
							}
						} catch (Exception e) {
							exception(e);
						}
					}
				});

		date_table.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {// 日历监听

					@Override
					public void onCalendarDateChanged(int year, int month) {
						// Keeps the header text in step with the month the calendar is showing.
						tv_calendar_date.setText(year + "年" + month + "月");
					}
				});

		// 滑动界面的监听
		vp_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				TranslateAnimation animation = null;
				try {
					switch (arg0) {
					case 0:
						// These are absolute pixel offsets from the underline's laid-out position,
						// so nowX must be updated to the target for the next change to start from
						// here.
						animation = new TranslateAnimation(nowX, one, 0, 0);
						nowX = one;
						typeTag = MY_DOCTOR;

						ll_zhuan_ke_data_view.startAnimation(hideAnimation);// 专属科室列表隐藏
						tv_search_doctor.startAnimation(hideAnimation);// 搜索框
						break;
					case 1:
						animation = new TranslateAnimation(nowX, tow, 0, 0);
						nowX = tow;
						typeTag = PRIVATE_DOCTOR;

						ll_zhuan_ke_data_view.startAnimation(hideAnimation);// 专属科室列表隐藏
						tv_search_doctor.startAnimation(hideAnimation);// 搜索框
						break;
					case 2:
						animation = new TranslateAnimation(nowX, three, 0, 0);
						nowX = three;
						typeTag = MAJOR_DOCTOR;

						ll_zhuan_ke_data_view.startAnimation(showAnimation);// 专属科室列表显示
						tv_search_doctor.startAnimation(showAnimation);// 搜索框
						break;
					default:
						break;
					}
					// fillAfter keeps the underline at its new x after the 300 ms slide, because a
					// view animation does not move the view's layout position.
					animation.setFillAfter(true);
					animation.setDuration(300);
					iv_fragment_scoller_line.startAnimation(animation);
				} catch (Exception e) {
					exception(e);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		goneAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_ke_shi_cai_dan.setVisibility(View.GONE);
				ll_zong_he_cai_dan.setVisibility(View.GONE);
				sv_shai_xuan_cai_dan.setVisibility(View.GONE);
				rl_cai_dan_bei_jing.setVisibility(View.GONE);

				tv_zong_he_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_ke_shi_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_shai_xuan_name.setTextColor(getResources().getColor(R.color.black_light));// 切换文字颜色
				img_zong_he_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));
				img_ke_shi_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
				img_shai_xuan_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
			}
		});

		shaiXuanAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				ll_zong_he_cai_dan.setVisibility(View.GONE);
				ll_ke_shi_cai_dan.setVisibility(View.GONE);

				tv_zong_he_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_ke_shi_name.setTextColor(getResources().getColor(R.color.black_light));// 切换文字颜色
				img_zong_he_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));
				img_ke_shi_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		officeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				ll_zong_he_cai_dan.setVisibility(View.GONE);
				sv_shai_xuan_cai_dan.setVisibility(View.GONE);

				tv_zong_he_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_shai_xuan_name.setTextColor(getResources().getColor(R.color.black_light));// 切换文字颜色
				img_zong_he_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));
				img_shai_xuan_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		zongHeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				ll_ke_shi_cai_dan.setVisibility(View.GONE);
				sv_shai_xuan_cai_dan.setVisibility(View.GONE);

				tv_ke_shi_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_shai_xuan_name.setTextColor(getResources().getColor(R.color.black_light));// 切换文字颜色
				img_ke_shi_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));
				img_shai_xuan_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				ll_zhuan_ke_data_view.setVisibility(View.VISIBLE); // 专属科室列表显示
				tv_search_doctor.setVisibility(View.VISIBLE);// 搜索框
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				rl_cai_dan_bei_jing.setVisibility(View.GONE); // 菜单背景隐藏
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Leaving page 2 closes everything, so that on return the bar shows with no menu
				// open and all three flags are false.
				ll_zhuan_ke_data_view.setVisibility(View.GONE); // 专属科室列表隐藏
				zongHeTag = false;
				shaiXuanTag = false;
				keShiTag = false;
				ll_ke_shi_cai_dan.setVisibility(View.GONE);
				ll_zong_he_cai_dan.setVisibility(View.GONE);
				sv_shai_xuan_cai_dan.setVisibility(View.GONE);
				rl_cai_dan_bei_jing.setVisibility(View.GONE);// 综合科室的背景

				tv_zong_he_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_ke_shi_name.setTextColor(getResources().getColor(R.color.black_light));
				tv_shai_xuan_name.setTextColor(getResources().getColor(R.color.black_light));// 切换文字颜色
				img_zong_he_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));
				img_ke_shi_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
				img_shai_xuan_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_bottom_arrows));// 切换箭头
				tv_search_doctor.setVisibility(View.GONE);

			}
		});

		lv_yi_ji_lie_biao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Refreshes the level-two list for the tapped level-one row and moves the
					// highlight to it.
					selectLevelOne(position);
				} catch (Exception e) {
					exception(e);
				}
			}
		});

		lv_er_ji_lie_biao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The department menu is open when a level-two row can be tapped, so this
					// toggle closes it before the query fires.
					clickKeShi();
					// The position indexes levelTowList as last filled by selectLevelOne or
					// handleActionSuccess. In the all-departments view, row 0 is the synthetic
					// "全部" row, whose id was never set.
					departmentID = levelTowList.get(position).getId();
					// If no query listener has been registered, the department is still remembered
					// and is sent with the next query.
					if (MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener() != null) {
						MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener().onMajorDoctorQuery(planDates, titles, departmentID, sortType);
					}
				} catch (Exception e) {
					exception(e);
				}
			}
		});

		tv_cancel.setOnClickListener(this);
		tv_affirm.setOnClickListener(this);

		tv_zhu_ren_yi_shi.setOnClickListener(this);
		tv_fu_zhu_ren_yi_shi.setOnClickListener(this);
		tv_zhu_zhi_yi_shi.setOnClickListener(this);
		tv_put_tong_yi_sheng.setOnClickListener(this);
		tv_bu_xian_ri_qi.setOnClickListener(this);
		tv_bu_xian_zhi_cheng.setOnClickListener(this);

		rl_cai_dan_bei_jing.setOnClickListener(this);
		tv_zong_he_pai_xu.setOnClickListener(this);
		tv_ping_jia_zui_duo.setOnClickListener(this);
		tv_li_wo_zui_jin.setOnClickListener(this);

		rl_zong_he_pai_xu.setOnClickListener(this);
		rl_ke_shi.setOnClickListener(this);
		rl_shai_xuan.setOnClickListener(this);
		tv_search_doctor.setOnClickListener(this);
		/** 我的医生 专属医生 专医团队 */
		tv_fragment_my_doctor.setOnClickListener(this);
		tv_fragment_private_doctor.setOnClickListener(this);
		tv_fragment_major_doctor.setOnClickListener(this);
		iv_fragment_scoller_line.setOnClickListener(this);

	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			// Cancel only closes the screening panel; dates and titles chosen so far stay in
			// planDates and titles.
			if (v.getId() == R.id.tv_cancel) {
				clickShaiXuan();
			} else if (v.getId() == R.id.tv_affirm) {
				// Confirm closes the panel and then sends every filter gathered so far, including
				// the department and sort from the other menus.
				clickShaiXuan();
				if (MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener() != null) {
					MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener().onMajorDoctorQuery(planDates, titles, departmentID, sortType);
				}
			} else if (v.getId() == R.id.tv_zhu_ren_yi_shi) {
				// Selecting any specific title also puts the "不限职称" button back to its unselected
				// look and flag. Deselecting a title does not turn that button back on.
				if (!zhu_ren_yi_shi_tag) {
					titles.add("C");
					tv_zhu_ren_yi_shi.setTextColor(getResources().getColor(R.color.Cambridge_blue));
					zhu_ren_yi_shi_tag = true;

					tv_bu_xian_zhi_cheng.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
					tv_bu_xian_zhi_cheng.setTextColor(getResources().getColor(R.color.black_light));
					buXianZhiChengTag = false;
				} else {
					titles.remove("C");
					tv_zhu_ren_yi_shi.setTextColor(getResources().getColor(R.color.black_light));
					zhu_ren_yi_shi_tag = false;
				}
			} else if (v.getId() == R.id.tv_fu_zhu_ren_yi_shi) {
				if (!fu_zhu_ren_yi_shi_tag) {
					titles.add("A");
					tv_fu_zhu_ren_yi_shi.setTextColor(getResources().getColor(R.color.Cambridge_blue));
					fu_zhu_ren_yi_shi_tag = true;

					tv_bu_xian_zhi_cheng.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
					tv_bu_xian_zhi_cheng.setTextColor(getResources().getColor(R.color.black_light));
					buXianZhiChengTag = false;
				} else {
					titles.remove("A");
					tv_fu_zhu_ren_yi_shi.setTextColor(getResources().getColor(R.color.black_light));
					fu_zhu_ren_yi_shi_tag = false;
				}
			} else if (v.getId() == R.id.tv_zhu_zhi_yi_shi) {
				if (!zhu_zhi_yi_shi_tag) {
					titles.add("V");
					tv_zhu_zhi_yi_shi.setTextColor(getResources().getColor(R.color.Cambridge_blue));
					zhu_zhi_yi_shi_tag = true;

					tv_bu_xian_zhi_cheng.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
					tv_bu_xian_zhi_cheng.setTextColor(getResources().getColor(R.color.black_light));
					buXianZhiChengTag = false;
				} else {
					titles.remove("V");
					tv_zhu_zhi_yi_shi.setTextColor(getResources().getColor(R.color.black_light));
					zhu_zhi_yi_shi_tag = false;
				}
			} else if (v.getId() == R.id.tv_put_tong_yi_sheng) {
				// The ordinary-doctor button adds and removes the two codes as a pair, so titles
				// never holds one of them without the other from this button.
				if (!pu_tong_yi_sheng_tag) {
					titles.add("I");
					titles.add("R");
					tv_put_tong_yi_sheng.setTextColor(getResources().getColor(R.color.Cambridge_blue));
					pu_tong_yi_sheng_tag = true;

					tv_bu_xian_zhi_cheng.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
					tv_bu_xian_zhi_cheng.setTextColor(getResources().getColor(R.color.black_light));
					buXianZhiChengTag = false;
				} else {
					titles.remove("I");
					titles.remove("R");
					tv_put_tong_yi_sheng.setTextColor(getResources().getColor(R.color.black_light));
					pu_tong_yi_sheng_tag = false;
				}
			} else if (v.getId() == R.id.tv_bu_xian_ri_qi) {
				// Turning "不限日期" on removes every calendar highlight and empties both date
				// collections. Turning it off only restores the button's look; the cleared dates
				// stay cleared.
				if (!buXianRiQiTag) {
					tv_bu_xian_ri_qi.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_blue3));
					tv_bu_xian_ri_qi.setTextColor(getResources().getColor(R.color.Cambridge_blue));

					// Iterates dateList and not planDates because highlights are keyed by the
					// yyyy-MM-dd string.
					for (int i = 0; i < dateList.size(); i++) {
						date_table.removeCalendarDayBgColor(dateList.get(i));// 移除背景色
					}

					dateList.clear();
					planDates.clear();
					buXianRiQiTag = true;
				} else {
					tv_bu_xian_ri_qi.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
					tv_bu_xian_ri_qi.setTextColor(getResources().getColor(R.color.black_light));
					buXianRiQiTag = false;
				}
			} else if (v.getId() == R.id.tv_bu_xian_zhi_cheng) {
				if (!buXianZhiChengTag) {
					tv_bu_xian_zhi_cheng.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_blue3));
					tv_bu_xian_zhi_cheng.setTextColor(getResources().getColor(R.color.Cambridge_blue));

					// titles is already empty after clear, so the remove calls below change
					// nothing in the set; those steps are what reset each title button's colour
					// and flag.
					titles.clear();
					buXianZhiChengTag = true;

					titles.remove("V");
					tv_zhu_zhi_yi_shi.setTextColor(getResources().getColor(R.color.black_light));
					zhu_zhi_yi_shi_tag = false;

					titles.remove("A");
					tv_fu_zhu_ren_yi_shi.setTextColor(getResources().getColor(R.color.black_light));
					fu_zhu_ren_yi_shi_tag = false;

					titles.remove("C");
					tv_zhu_ren_yi_shi.setTextColor(getResources().getColor(R.color.black_light));
					zhu_ren_yi_shi_tag = false;

					titles.remove("I");
					titles.remove("R");
					tv_put_tong_yi_sheng.setTextColor(getResources().getColor(R.color.black_light));
					pu_tong_yi_sheng_tag = false;
				} else {
					tv_bu_xian_zhi_cheng.setBackground(getResources().getDrawable(R.drawable.fragment_btn_frame_black));
					tv_bu_xian_zhi_cheng.setTextColor(getResources().getColor(R.color.black_light));
					buXianZhiChengTag = false;
				}
			} else if (v.getId() == R.id.rl_cai_dan_bei_jing) { // 关闭菜单
				// Tapping the dim background closes whichever menu is open. goneAnimation's end
				// listener hides the background afterwards; with no menu open, the background is
				// hidden at once.
				if (zongHeTag) {
					ll_zong_he_cai_dan.startAnimation(goneAnimation);
				} else if (keShiTag) {
					ll_ke_shi_cai_dan.startAnimation(goneAnimation);
				} else if (shaiXuanTag) {
					sv_shai_xuan_cai_dan.startAnimation(goneAnimation);
				} else {
					rl_cai_dan_bei_jing.setVisibility(View.GONE);
				}
				zongHeTag = false;
				keShiTag = false;
				shaiXuanTag = false;
			} else if (v.getId() == R.id.tv_zong_he_pai_xu) { // 综合排序
				// Each sort option stores its code, highlights itself, queries at once with the
				// current filters, and closes the sort menu.
				sortType = "1";

				tv_zong_he_pai_xu.setTextColor(getResources().getColor(R.color.Cambridge_blue)); // 综合排序
				tv_li_wo_zui_jin.setTextColor(getResources().getColor(R.color.black_light));// 距离最近
				tv_ping_jia_zui_duo.setTextColor(getResources().getColor(R.color.black_light));// 评价最多

				if (MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener() != null) {
					MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener().onMajorDoctorQuery(planDates, titles, departmentID, sortType);
				}
				ll_zong_he_cai_dan.startAnimation(goneAnimation);
				zongHeTag = false;
			} else if (v.getId() == R.id.tv_li_wo_zui_jin) { // 离我最近
				sortType = "2";

				tv_zong_he_pai_xu.setTextColor(getResources().getColor(R.color.black_light)); // 综合排序
				tv_li_wo_zui_jin.setTextColor(getResources().getColor(R.color.Cambridge_blue));// 距离最近
				tv_ping_jia_zui_duo.setTextColor(getResources().getColor(R.color.black_light));// 评价最多

				if (MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener() != null) {
					MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener().onMajorDoctorQuery(planDates, titles, departmentID, sortType);
				}
				ll_zong_he_cai_dan.startAnimation(goneAnimation);
				zongHeTag = false;
			} else if (v.getId() == R.id.tv_ping_jia_zui_duo) { // 评价最多
				sortType = "3";

				tv_zong_he_pai_xu.setTextColor(getResources().getColor(R.color.black_light)); // 综合排序
				tv_li_wo_zui_jin.setTextColor(getResources().getColor(R.color.black_light));// 距离最近
				tv_ping_jia_zui_duo.setTextColor(getResources().getColor(R.color.Cambridge_blue));// 评价最多

				if (MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener() != null) {
					MemberPublicListenerManager.getIntence().getOnMajorDoctorQueryListener().onMajorDoctorQuery(planDates, titles, departmentID, sortType);
				}
				ll_zong_he_cai_dan.startAnimation(goneAnimation);
				zongHeTag = false;
			} else if (v.getId() == R.id.rl_zong_he_pai_xu) { // 综合
				// The other flags are cleared before toggling; zongHeAnimation's start listener
				// hides their menus on screen.
				keShiTag = false;
				shaiXuanTag = false;
				if (!zongHeTag) { // 切换菜单
					tv_zong_he_name.setTextColor(getResources().getColor(R.color.Cambridge_blue));
					img_zong_he_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_top_arrows));// 切换箭头
					rl_cai_dan_bei_jing.setVisibility(View.VISIBLE);
					ll_zong_he_cai_dan.setVisibility(View.VISIBLE);
					ll_zong_he_cai_dan.startAnimation(zongHeAnimation);
					zongHeTag = true;
				} else {
					ll_zong_he_cai_dan.startAnimation(goneAnimation);
					zongHeTag = false;
				}
			} else if (v.getId() == R.id.rl_ke_shi) { // 科室
				clickKeShi();
			} else if (v.getId() == R.id.rl_shai_xuan) { // 筛选
				clickShaiXuan();
			} else if (v.getId() == R.id.tv_search_doctor) { // 搜索
				// Sends the current page index so the search screen can tell which doctor list it
				// was opened from.
				Bundle bundle = new Bundle();
				bundle.putInt("typeTag", typeTag);
				Intent intent = new Intent(getActivity(), SearchDoctorActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (v.getId() == R.id.tv_fragment_my_doctor) {// 我的医生
				// Tab clicks jump straight to the page. The filter bar is slid out or in here to
				// match the tab that was tapped.
				changeContent(MY_DOCTOR);
				ll_zhuan_ke_data_view.startAnimation(hideAnimation);// 专属科室列表

			} else if (v.getId() == R.id.tv_fragment_private_doctor) {// 专属医生
				changeContent(PRIVATE_DOCTOR);
				ll_zhuan_ke_data_view.startAnimation(hideAnimation);// 专属科室列表
			} else if (v.getId() == R.id.tv_fragment_major_doctor) {// 专医团队
				changeContent(MAJOR_DOCTOR);
				ll_zhuan_ke_data_view.startAnimation(showAnimation);// 专属科室列表
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	private void selectLevelOne(int position) throws Exception {
		// Row 0 is the synthetic "全部科室" entry with no id, so an empty id selects every level-two
		// department.
		OfficelistModel model = levelOneList.get(position);
		levelTowList.clear();
		String id = model.getId();
		if (TextUtils.isEmpty(id)) {
			levelTowList.addAll(allNodes);

		} else {
			// Uses the list that handleActionSuccess stored under this row's id.
			levelTowList.addAll(nodesMap.get(id));

		}
		// levelTowList is the list the level-two adapter was built with, so refilling it in place
		// and notifying is enough to redraw it.
		towAdapter.notifyDataSetChanged();
		oneAdapter.setSelectPosition(position);
		oneAdapter.notifyDataSetChanged();
	}

	private void clickShaiXuan() throws Exception {
		// Toggles the screening panel and clears the other flags first. Opening starts
		// shaiXuanAnimation, whose start listener hides the other menus; closing starts
		// goneAnimation, which hides everything at the end.
		keShiTag = false;
		zongHeTag = false;
		if (!shaiXuanTag) { // 切换菜单
			tv_shai_xuan_name.setTextColor(getResources().getColor(R.color.Cambridge_blue));
			img_shai_xuan_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_top_arrows));// 切换箭头
			rl_cai_dan_bei_jing.setVisibility(View.VISIBLE);
			sv_shai_xuan_cai_dan.setVisibility(View.VISIBLE);
			sv_shai_xuan_cai_dan.startAnimation(shaiXuanAnimation);
			shaiXuanTag = true;
		} else {
			sv_shai_xuan_cai_dan.startAnimation(goneAnimation);
			shaiXuanTag = false;
		}
	}

	private void clickKeShi() throws Exception {
		// Same toggle for the department menu: officeAnimation opens it and goneAnimation closes
		// it.
		zongHeTag = false;
		shaiXuanTag = false;
		if (!keShiTag) { // 切换菜单
			tv_ke_shi_name.setTextColor(getResources().getColor(R.color.Cambridge_blue));
			img_ke_shi_jian_tou.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_top_arrows));// 切换箭头
			rl_cai_dan_bei_jing.setVisibility(View.VISIBLE);
			ll_ke_shi_cai_dan.setVisibility(View.VISIBLE);
			ll_ke_shi_cai_dan.startAnimation(officeAnimation);
			keShiTag = true;
		} else {
			ll_ke_shi_cai_dan.startAnimation(goneAnimation);
			keShiTag = false;
		}
	}

	/**
	 * 切换页面
	 */
	private void changeContent(int viewPagePostion) throws Exception {
		// Moves the pager without a smooth scroll, then slides the underline from nowX to the
		// tab's offset and records the new page in typeTag.
		TranslateAnimation animation = null;
		switch (viewPagePostion) {
		case MY_DOCTOR:
			vp_viewpager.setCurrentItem(MY_DOCTOR, false);
			animation = new TranslateAnimation(nowX, one, 0, 0);
			nowX = one;
			typeTag = MY_DOCTOR;
			break;
		case PRIVATE_DOCTOR:
			vp_viewpager.setCurrentItem(PRIVATE_DOCTOR, false);
			animation = new TranslateAnimation(nowX, tow, 0, 0);
			nowX = tow;
			typeTag = PRIVATE_DOCTOR;
			break;
		case MAJOR_DOCTOR:
			vp_viewpager.setCurrentItem(MAJOR_DOCTOR, false);
			animation = new TranslateAnimation(nowX, three, 0, 0);
			nowX = three;
			typeTag = MAJOR_DOCTOR;
			break;
		default:
			break;
		}
		// As in onPageSelected, fillAfter is what keeps the underline resting under the chosen
		// tab.
		animation.setFillAfter(true);
		animation.setDuration(300);
		iv_fragment_scoller_line.startAnimation(animation);
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			// Ignores other request tags and bodies that are null or the literal text "null".
			if ("getOfficeList".equals(httpTag) && object != null && !"null".equals(object.toString())) {
				// Level-one row 0 is a synthetic "全部科室" entry with no id; selectLevelOne treats
				// its empty id as "show every level-two department".
				OfficelistModel mm = new OfficelistModel();
				mm.setName("全部科室");
				levelOneList.add(mm);

				OfficelistModel all = new OfficelistModel();
				all.setName("全部");

				allNodes.add(all);
				// The body must be an object with a "nodes" array. Each element needs id,
				// description, displayIdx, enabled, level, name and parentID, plus its own "nodes"
				// array. A missing key throws JSONException, which is caught below.
				JSONArray jsonArray = new JSONObject(object.toString()).getJSONArray("nodes");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject js = (JSONObject) jsonArray.get(i);

					OfficelistModel model = new OfficelistModel();
					model.setId(js.getString("id"));
					model.setDescription(js.getString("description"));
					model.setDisplayIdx(js.getString("displayIdx"));
					model.setEnabled(js.getString("enabled"));
					model.setLevel(js.getString("level"));
					model.setName(js.getString("name"));
					model.setParentID(js.getString("parentID"));

					// The lists are appended to without being cleared first, so a second
					// successful response adds its rows after the first ones.
					levelOneList.add(model);

					JSONArray jj = js.getJSONArray("nodes");
					Gson gson = new Gson();
					Type type = new TypeToken<List<OfficelistModel>>() {
					}.getType();

					// Gson maps each nested node straight onto OfficelistModel by field name,
					// unlike the manual getString calls used for the level-one node.
					List<OfficelistModel> tmpList = gson.fromJson(jj.toString(), type);
					allNodes.addAll(tmpList);
					// The level-two list is keyed by the parent's id; if two parents share an id,
					// the later list replaces the earlier one in the map, though both remain in
					// allNodes.
					nodesMap.put(model.getId(), tmpList);
				}
				oneAdapter = new OfficeListOneAdapter(getActivity(), levelOneList, R.layout.layout_office_list_item);
				lv_yi_ji_lie_biao.setAdapter(oneAdapter);

				// Level two starts with every department shown, matching the "全部科室" row at
				// level-one position 0.
				levelTowList.addAll(allNodes);
				towAdapter = new OfficeListTowAdapter(getActivity(), levelTowList, R.layout.layout_office_list_item);
				lv_er_ji_lie_biao.setAdapter(towAdapter);
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * 跳转页面
	 */
	public void goDoctorPage(int viewPagePostion) {
		// Uses the default smooth scroll; the page-change listener then moves the underline and
		// updates typeTag and the filter bar.
		vp_viewpager.setCurrentItem(viewPagePostion);
	}

	@Override
	protected int getLayoutId() {
		// Supplies the layout whose view ids are looked up in initViewFromXML.
		return R.layout.fragment_cloud_doctor;
	}

}
