/*
 * Shows a three-level province, city and area picker as a popup spanning the full display width
 * and 70% of its height. Picking a province fills the shared city list, picking a city fills the
 * shared area list, and picking an area reports the three names to the listener and dismisses. A
 * row of three tab text views switches between the lists. An underline view is moved under the
 * active tab by setting its left margin and width from measured text widths. The city and area
 * adapters are created inside the handler, which is messaged when a selection moves the underline.
 */
package com.evralio.memberpublic.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.DensityUtils;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.AreaAdapter;
import com.evralio.memberpublic.adapter.CityAdapter;
import com.evralio.memberpublic.adapter.ProvinceAdapter;
import com.evralio.memberpublic.bean.AreaBean;
import com.evralio.memberpublic.bean.CityBean;
import com.evralio.memberpublic.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址的弹窗
 */
public class SelectAddressPopupWindow extends PopupWindow {

	private Context mContext = null;

	/**
	 * Province tree supplied by the caller; each province carries its cities and each city its
	 * areas, and the province adapter is built over this list.
	 */
	private List<ProvinceBean> mData = null;

	private View mConvertView = null;

	private TextView selectProvinceBtn = null;

	private TextView selectCityBtn = null;

	private TextView selectAreaBtn = null;

	private ListView provinceList = null;
	private ProvinceAdapter mProvinceAdapter = null;

	private ListView cityList = null;
	/**
	 * Cleared and refilled in place rather than replaced, and the city adapter is constructed over
	 * this same list object; mAreaData is handled the same way for the area adapter.
	 */
	private List<CityBean> mCityData = new ArrayList<CityBean>();
	private CityAdapter mCityAdapter = null;

	private ListView areaList = null;
	private List<AreaBean> mAreaData = new ArrayList<AreaBean>();
	private AreaAdapter mAreaAdapter = null;

	/**
	 * Underline view inside a FrameLayout; its leftMargin and width mark the active tab.
	 */
	private View selectMark = null;
	// 距离左边的距离
	private int minLeftMargin = 0;

	/**
	 * Measured width of the province tab, captured after layout by the runnable posted in
	 * initEvent.
	 */
	private int defaultViewWidth = 0;

	// 标签左边距离起始值
	private int tagLeftMargin = 0;
	// 当前左边的位置
	private int currentLeftMargin = minLeftMargin;

	// 标签的长度
	private int tagViewWidth = 0;

	/**
	 * Width last applied to the mark; createAndStartAnimation updates it together with
	 * currentLeftMargin.
	 */
	private int currentViewWidth = 0;

	/**
	 * Used only for measuring tab text in getTextWidth, with its size set to 14sp in the
	 * constructor.
	 */
	private Paint tabTextPaint = new Paint();

	// 回调接口
	private OnSelectAddressListener onSelectAddressListener = null;

	public SelectAddressPopupWindow(Context context, List<ProvinceBean> data) {
		this.mContext = context;
		this.mData = data;
		mConvertView = LayoutInflater.from(mContext).inflate(R.layout.select_address_popupwindow_layout, null);
		// Assigned here, after the field initializers have already copied the earlier value 0 into
		// currentLeftMargin, so the first comparison in createAndStartAnimation is against 0.
		minLeftMargin = DensityUtils.dp2px(context, 10f);
		setContentView(mConvertView);
		setWidth(BaseMemberApplication.getInstance().getDiaplayWidth());
		// Height is 70% of the display height truncated to int, e.g. 1920 px gives 1344 px.
		setHeight((int) (BaseMemberApplication.getInstance().getDiaplayHeight() * 0.7));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		// The animation style is looked up by name at run time; if it is absent getIdentifier
		// returns 0, which means no custom animation.
		setAnimationStyle(context.getResources().getIdentifier("select_img_popwindow_anim_style", "style", context.getPackageName()));

		// Touches outside the popup close it and are consumed; all other touches fall through to
		// normal handling.
		setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		tabTextPaint.setTextSize(DensityUtils.sp2px(mContext, 14f));
		// initViews must run before initEvent, because initEvent attaches listeners to the views
		// that initViews looks up.
		initViews();
		initEvent();
	}

	private void initEvent() {
		mConvertView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				try {
					// On a later tap the names are compared; the same province, or an empty name
					// on either side, leaves everything unchanged. The first tap has no previous
					// selection and goes straight through.
					if (mProvinceAdapter.getSelectProvinceBean() != null) {
						String oldSelectProvinceName = mProvinceAdapter.getSelectProvinceBean().getName();
						String newSelectProvinceName = mData.get(position).getName();

						if (TextUtils.isEmpty(oldSelectProvinceName) || TextUtils.isEmpty(newSelectProvinceName)
								|| newSelectProvinceName.equals(oldSelectProvinceName)) {
							return;
						}
					}

					mProvinceAdapter.setSelectProvince(position);
					mProvinceAdapter.notifyDataSetChanged();

					selectProvinceBtn.setText(mProvinceAdapter.getSelectProvinceBean().getName());

					// Clearing the city selection and list drops any city state left from the
					// previous province before the new cities are copied in.
					mCityData.clear();
					if (mCityAdapter != null) {
						mCityAdapter.setSelectCity(-1);
					}
					List<CityBean> tmpCityBeans = mProvinceAdapter.getSelectProvinceBean().getCitys();
					if (tmpCityBeans != null && !tmpCityBeans.isEmpty()) {
						mCityData.addAll(tmpCityBeans);
					}
					if (mCityAdapter != null) {
						mCityAdapter.notifyDataSetChanged();
					}
					// Switches to the city tab; the area tab stays hidden until a city is picked.
					showTabBotton(1);
					selectCityBtn.setText("\u8bf7\u9009\u62e9");
					selectAreaBtn.setText("\u8bf7\u9009\u62e9");

					// Mark target: width of the city tab text, left edge after the province text
					// plus a 20dp gap. Example at density 3 with 84 px of province text: 30 + 84 +
					// 60 = 174 px.
					tagViewWidth = getTextWidth(selectCityBtn.getText().toString());
					tagLeftMargin = minLeftMargin + getTextWidth(selectProvinceBtn.getText().toString())
							+ DensityUtils.dp2px(mContext, 20f);

					// Message 0 makes the handler create the city adapter on first use and refresh
					// it; it is sent only if the mark actually moves.
					createAndStartAnimation(0);
				} catch (Exception e) {
					MLog.e("locationDebug", "\u6709\u9519");
					e.printStackTrace();
				}
			}
		});

		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				try {
					// Same repeat-tap guard as the province list: an unchanged or empty city name
					// returns early.
					if (mCityAdapter.getSelectCityBean() != null) {
						String oldSelectCityName = mCityAdapter.getSelectCityBean().getName();
						String newSelectCityName = mCityData.get(position).getName();

						if (TextUtils.isEmpty(oldSelectCityName) || TextUtils.isEmpty(newSelectCityName)
								|| newSelectCityName.equals(oldSelectCityName)) {
							return;
						}
					}
					mCityAdapter.setSelectCity(position);
					mCityAdapter.notifyDataSetChanged();

					selectCityBtn.setText(mCityAdapter.getSelectCityBean().getName());

					mAreaData.clear();
					if (mAreaAdapter != null) {
						mAreaAdapter.setSelectArea(-1);
					}
					List<AreaBean> tmpAreaBeans = mCityAdapter.getSelectCityBean().getAreas();
					if (tmpAreaBeans != null && !tmpAreaBeans.isEmpty()) {
						mAreaData.addAll(tmpAreaBeans);
					}
					if (mAreaAdapter != null) {
						mAreaAdapter.notifyDataSetChanged();
					}
					showTabBotton(2);

					selectAreaBtn.setText("\u8bf7\u9009\u62e9");

					tagViewWidth = getTextWidth(selectAreaBtn.getText().toString());
					// The area tab sits after two 20dp gaps and both earlier tab texts; the
					// multiplication applies to the dp value only, e.g. 30 + 84 + 60*2 + 56 = 290
					// px at density 3.
					tagLeftMargin = minLeftMargin + getTextWidth(selectProvinceBtn.getText().toString()) + DensityUtils.dp2px(mContext, 20f)
							* 2 + getTextWidth(selectCityBtn.getText().toString());

					// Message 1 creates the area adapter on first use and refreshes it.
					createAndStartAnimation(1);
				} catch (Exception e) {
					MLog.e("locationDebug", "\u6709\u9519");
					e.printStackTrace();
				}
			}
		});

		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reports the selected province and city names and the tapped area's name; the
				// popup dismisses whether or not a listener is set.
				if (onSelectAddressListener != null) {
					onSelectAddressListener.onSelectAddress(mProvinceAdapter.getSelectProvinceBean().getName(), mCityAdapter
							.getSelectCityBean().getName(), mAreaData.get(position).getName());
				}
				dismiss();
			}
		});

		// Posted so it runs after layout, when getWidth returns the real tab width; reading it in
		// the constructor would give 0.
		selectProvinceBtn.post(new Runnable() {
			@Override
			public void run() {
				currentViewWidth = defaultViewWidth = selectProvinceBtn.getWidth();

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectMark.getLayoutParams();
				lp.width = currentViewWidth;
				lp.leftMargin = minLeftMargin;
				selectMark.setLayoutParams(lp);
			}
		});

		// Tab taps only recolour the tabs, swap the visible list and move the mark; they pass -1
		// so no adapter message is sent.
		selectProvinceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProvinceBtn.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
				selectCityBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));
				selectAreaBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));

				provinceList.setVisibility(View.VISIBLE);
				cityList.setVisibility(View.GONE);
				areaList.setVisibility(View.GONE);

				tagViewWidth = getTextWidth(selectProvinceBtn.getText().toString());
				tagLeftMargin = minLeftMargin;

				createAndStartAnimation(-1);
			}
		});
		selectCityBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProvinceBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));
				selectCityBtn.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
				selectAreaBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));

				provinceList.setVisibility(View.GONE);
				cityList.setVisibility(View.VISIBLE);
				areaList.setVisibility(View.GONE);

				tagViewWidth = getTextWidth(selectCityBtn.getText().toString());
				tagLeftMargin = minLeftMargin + getTextWidth(selectProvinceBtn.getText().toString()) + DensityUtils.dp2px(mContext, 20f);

				createAndStartAnimation(-1);
			}
		});
		selectAreaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProvinceBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));
				selectCityBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));
				selectAreaBtn.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));

				provinceList.setVisibility(View.GONE);
				cityList.setVisibility(View.GONE);
				areaList.setVisibility(View.VISIBLE);

				tagViewWidth = getTextWidth(selectAreaBtn.getText().toString());
				tagLeftMargin = minLeftMargin + getTextWidth(selectProvinceBtn.getText().toString()) + DensityUtils.dp2px(mContext, 20f)
						* 2 + getTextWidth(selectCityBtn.getText().toString());

				createAndStartAnimation(-1);
			}
		});
	}

	/**
	 * Applies the move at once by writing margin and width into the mark's layout params. Nothing
	 * happens when the target left margin equals the current one, and in that case no handler
	 * message is sent either. A handlerWhat of -1 means move only.
	 */
	private void createAndStartAnimation(int handlerWhat) {
		if (tagLeftMargin != currentLeftMargin) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) selectMark.getLayoutParams();
			lp.leftMargin = tagLeftMargin;
			lp.width = tagViewWidth;
			selectMark.setLayoutParams(lp);
			currentLeftMargin = tagLeftMargin;

			currentViewWidth = tagViewWidth;
			if (handlerWhat != -1) {
				mHandler.sendEmptyMessage(handlerWhat);
			}
		}
	}

	/**
	 * Resets every tab colour and hides the city and area tabs and all three lists, then shows the
	 * tab and list for showPosition: 0 province, 1 city, 2 area, which also keeps the city tab
	 * visible. The province tab's visibility is never changed here.
	 */
	private void showTabBotton(int showPosition) {
		selectCityBtn.setVisibility(View.GONE);
		selectAreaBtn.setVisibility(View.GONE);

		selectProvinceBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));
		selectCityBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));
		selectAreaBtn.setTextColor(mContext.getResources().getColor(R.color.color_333333));

		provinceList.setVisibility(View.GONE);
		cityList.setVisibility(View.GONE);
		areaList.setVisibility(View.GONE);
		switch (showPosition) {
			case 0:
				selectProvinceBtn.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
				provinceList.setVisibility(View.VISIBLE);
				break;
			case 1:
				selectCityBtn.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
				selectCityBtn.setVisibility(View.VISIBLE);
				cityList.setVisibility(View.VISIBLE);
				break;
			case 2:
				selectAreaBtn.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
				selectAreaBtn.setVisibility(View.VISIBLE);
				selectCityBtn.setVisibility(View.VISIBLE);
				areaList.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void initViews() {
		selectProvinceBtn = (TextView) mConvertView.findViewById(R.id.selectProvinceBtn);
		selectCityBtn = (TextView) mConvertView.findViewById(R.id.selectCityBtn);
		selectAreaBtn = (TextView) mConvertView.findViewById(R.id.selectAreaBtn);

		provinceList = (ListView) mConvertView.findViewById(R.id.provinceList);
		cityList = (ListView) mConvertView.findViewById(R.id.cityList);
		areaList = (ListView) mConvertView.findViewById(R.id.areaList);

		mProvinceAdapter = new ProvinceAdapter(mContext, mData, R.layout.province_city_area_item_layout);
		provinceList.setAdapter(mProvinceAdapter);

		selectMark = mConvertView.findViewById(R.id.selectMark);
	}

	/**
	 * Sums per-character widths from tabTextPaint, rounding each up before adding, e.g. widths
	 * 13.2 and 14.0 give 14 + 14 = 28 px. Null or empty text gives 0.
	 */
	public int getTextWidth(String text) {
		int w = 0;
		if (text != null && text.length() > 0) {
			int len = text.length();
			float[] widths = new float[len];
			tabTextPaint.getTextWidths(text, widths);
			for (int j = 0; j < len; j++) {
				w += (int) Math.ceil(widths[j]);
			}
		}
		return w;
	}

	private static final int REQUEST_UPDATE_CITY = 0;
	private static final int REQUEST_UPDATE_AREA = 1;

	/**
	 * Bound to the looper of the thread that constructs the popup. It creates the city or area
	 * adapter over the shared list on the first message and refreshes it on every message; other
	 * what values are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case REQUEST_UPDATE_CITY:
						if (mCityAdapter == null) {
							mCityAdapter = new CityAdapter(mContext, mCityData, R.layout.province_city_area_item_layout);
							cityList.setAdapter(mCityAdapter);
						}
						mCityAdapter.notifyDataSetChanged();
						break;
					case REQUEST_UPDATE_AREA:
						if (mAreaAdapter == null) {
							mAreaAdapter = new AreaAdapter(mContext, mAreaData, R.layout.province_city_area_item_layout);
							areaList.setAdapter(mAreaAdapter);
						}
						mAreaAdapter.notifyDataSetChanged();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public OnSelectAddressListener getOnSelectAddressListener() {
		return onSelectAddressListener;
	}

	public void setOnSelectAddressListener(OnSelectAddressListener onSelectAddressListener) {
		this.onSelectAddressListener = onSelectAddressListener;
	}

	/**
	 * 选择地区的回调
	 */
	public interface OnSelectAddressListener {
		/**
		 * Called with the three selected names just before the popup dismisses.
		 */
		public void onSelectAddress(String provinceName, String cityName, String areaName);
	}
}
