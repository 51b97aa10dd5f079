/*
 * Drives a RecyclerView that mixes appointment time slots with a row for booking on someone else's
 * behalf. Each item's getType chooses which one: 0 is the other-person row, and anything else is a
 * slot. On construction the adapter registers itself with MemberPublicListenerManager, so a person
 * picked in SelectInsteadPersionReservationActivity comes back through
 * SelectInsteadPersionReservation into the name and phone fields. The shared state is
 * selectPosition, the addOtherReservation toggle, and the two EditTexts taken from the type-0
 * holder. The host reads them through getSelectTime, isInstead, getName and getPhone.
 */
package com.evralio.memberpublic.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.CoreUtil;
import com.evralio.core.util.DensityUtils;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.SelectInsteadPersionReservationActivity;
import com.evralio.memberpublic.bean.SelectInsteadPersionReservationBean;
import com.evralio.memberpublic.bean.SelectReservationBean;
import com.evralio.memberpublic.listener.MemberPublicListenerManager;
import com.evralio.memberpublic.listener.OnSelectInsteadPersionReservationListener;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;

import java.util.List;

public class SelectReservationTimeAdapter
		extends RecyclerView.Adapter<SelectReservationTimeAdapter.SelectReservationHolder>
		implements OnSelectInsteadPersionReservationListener {

	private List<SelectReservationBean> mData = null;
	private Context mContext = null;
	/**
	 * -1 means no slot is chosen. Only a tap on a slot whose status is neither "O" nor "TO"
	 * changes it.
	 */
	private int selectPosition = -1;

	/**
	 * This is an inner class, so its constructor can use the adapter's mContext, the prefill
	 * strings and the shared EditText fields.
	 */
	class SelectReservationHolder extends RecyclerView.ViewHolder {

		View reservationTimeRootView = null;

		TextView mStartTime = null;
		TextView mEndTime = null;
		TextView mStatus = null;

		// 替他人预约部分
		View addOtherNameLayout = null;
		View addOtherPhoneLayout = null;
		View selectReservationTimePerson = null;
		View callPhone = null;
		TextView addOtherButton = null;

		private SelectReservationHolder(View itemView) {
			super(itemView);
		}

		public SelectReservationHolder(View itemView, int viewType) {
			this(itemView);

			// Type 0 fills only the other-person views, and any other type fills only the time
			// views. The other set stays null, so binding must switch on the same type.
			switch (viewType) {
			case 0:
				addOtherNameLayout = itemView.findViewById(R.id.addOtherNameLayout);
				addOtherPhoneLayout = itemView.findViewById(R.id.addOtherPhoneLayout);
				selectReservationTimePerson = itemView.findViewById(R.id.selectReservationTimePerson);
				callPhone = itemView.findViewById(R.id.callPhone);
				addOtherButton = itemView.findViewById(R.id.addOtherButton);

				// These assign the adapter's fields, not the holder's. The most recently created
				// type-0 holder supplies the EditTexts that getName, getPhone and the picker
				// callback use.
				otherPersonPhone = itemView.findViewById(R.id.otherPersonPhone);
				otherPersonName = itemView.findViewById(R.id.otherPersonName);
				
				// 填入已选的代约人信息
				if (!TextUtils.isEmpty(initOtherPersonName) && !"null".equals(initOtherPersonName)) {
					otherPersonName.setText(initOtherPersonName);
				}
				if (!TextUtils.isEmpty(initOtherPersonPhone) && !"null".equals(initOtherPersonPhone)) {
					otherPersonPhone.setText(initOtherPersonPhone);
				}

				// 按屏幕宽度设置条目宽度
				View otherRootView = itemView.findViewById(R.id.otherRootView);
				ViewGroup.LayoutParams lp = otherRootView.getLayoutParams();
				// The width is 85% of the display width minus 20dp in pixels. For a 1000 px
				// display where 20dp is 60 px, this gives (int)(850.0 - 60) = 790.
				lp.width = (int) (BaseMemberApplication.getInstance().getDiaplayWidth() * 0.85
						- DensityUtils.dp2px(mContext, 20));
				otherRootView.setLayoutParams(lp);
				break;
			default:
				mStartTime = itemView.findViewById(R.id.mStartTime);
				mEndTime = itemView.findViewById(R.id.mEndTime);
				mStatus = itemView.findViewById(R.id.mStatus);
				reservationTimeRootView = itemView.findViewById(R.id.reservationTimeRootView);
				ViewGroup.LayoutParams lp_t = reservationTimeRootView.getLayoutParams();
				lp_t.width = (int) (BaseMemberApplication.getInstance().getDiaplayWidth() * 0.85
						- DensityUtils.dp2px(mContext, 20));
				reservationTimeRootView.setLayoutParams(lp_t);
				break;
			}

		}
	}

	public SelectReservationTimeAdapter(Context mContext, List<SelectReservationBean> mData) {
		// Registration happens before mContext and mData are set. The callback only touches the
		// prefill strings and null-checked EditTexts.
		MemberPublicListenerManager.getIntence().setOnSelectInsteadPersionReservationListener(this);
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getItemViewType(int position) {
		// The bean's type picks both the layout in onCreateViewHolder and the bind branch in
		// onBindViewHolder.
		return mData.get(position).getType();
	}

	@Override
	public SelectReservationHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

		// The parent check and size only feed the debug log; inflation passes parent as given.
		if (parent == null) {
			MLog.e("itemDebug", "parent is null。");
		} else {
			MLog.e("itemDebug", "width:" + parent.getWidth() + "   height:" + parent.getHeight());
		}

		View view = null;
		switch (viewType) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(R.layout.other_reservation_check_layout, parent, false);
			break;
		default:
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_see_doctor_time_item, parent, false);
			break;
		}
		SelectReservationHolder holder = new SelectReservationHolder(view, viewType);
		return holder;
	}

	@Override
	public void onBindViewHolder(SelectReservationHolder holder, final int position) {

		try {
			// The switch uses the same getType as getItemViewType, so each branch finds the views
			// its holder filled. Any exception is printed and that row is left as it was.
			switch (mData.get(position).getType()) {
			case 0:
				getOtherReservation(holder, position);
				break;
			default:
				getReservationTimeView(holder, position);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by SelectInsteadPersionReservation. They are kept so that a type-0 holder created
	 * afterwards can be prefilled.
	 */
	private String initOtherPersonPhone = null;
	private String initOtherPersonName = null;

	/**
	 * Toggled by addOtherButton and reported by isInstead. When true, the name and phone layouts
	 * are visible.
	 */
	private boolean addOtherReservation = false;
	private EditText otherPersonPhone = null;
	private EditText otherPersonName = null;

	private void getOtherReservation(SelectReservationHolder holder, final int position) throws Exception {

		// 替他人预约的那一项
		if (addOtherReservation) {
			holder.addOtherButton.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
			holder.addOtherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drug_delivery_pay_agreement_yes_select, 0, 0, 0);
			holder.addOtherNameLayout.setVisibility(View.VISIBLE);
			holder.addOtherPhoneLayout.setVisibility(View.VISIBLE);
		} else {
			holder.addOtherButton.setTextColor(mContext.getResources().getColor(R.color.color_333333));
			holder.addOtherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drug_delivery_pay_agreement_no_select, 0, 0, 0);
			holder.addOtherNameLayout.setVisibility(View.GONE);
			holder.addOtherPhoneLayout.setVisibility(View.GONE);
		}

		holder.addOtherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag and refreshes the whole list, so the branch above shows or hides
				// the name and phone layouts on the next bind.
				addOtherReservation = !addOtherReservation;
				notifyDataSetChanged();
			}
		});

		holder.selectReservationTimePerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is read back here. The chosen person arrives later through the
				// SelectInsteadPersionReservation callback.
				Intent intent = new Intent(mContext, SelectInsteadPersionReservationActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.callPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone shows "请先填写对方手机。", and a phone failing CoreUtil.isPhone shows the
				// format toast. Only a valid phone with CALL_PHONE already granted starts a call.
				// The number dialled is ContactCustomerServiceDialog.SERVICE_PHONE, and the
				// entered phone is only validated.
				if (otherPersonPhone.getText() != null
						&& !TextUtils.isEmpty(otherPersonPhone.getText().toString().trim())) {
					if (!CoreUtil.isPhone(otherPersonPhone.getText().toString().trim())) {
						Toast.makeText(mContext, "手机号码格式不正确。", Toast.LENGTH_SHORT).show();
						return;
					}
					if (ContextCompat.checkSelfPermission(mContext,
							Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ContactCustomerServiceDialog.SERVICE_PHONE));
						mContext.startActivity(intent);
					}
				} else {
					Toast.makeText(mContext, "请先填写对方手机。", Toast.LENGTH_SHORT).show();
					return;
				}

			}
		});
	}

	private void getReservationTimeView(SelectReservationHolder holder, final int position) throws Exception {

		// The chosen slot gets a Cambridge_blue background. Every other slot is reset to lucency,
		// so recycled rows lose a stale highlight.
		if (selectPosition == position) {
			holder.reservationTimeRootView.setBackgroundColor(mContext.getResources().getColor(R.color.Cambridge_blue));
		} else {
			holder.reservationTimeRootView.setBackgroundColor(mContext.getResources().getColor(R.color.lucency));
		}
		holder.mStartTime.setText(mData.get(position).getBeginTime());
		holder.mEndTime.setText(mData.get(position).getEndTime());
		// Status codes: "O" shows booked, "E" shows available and "TO" shows expired. Any other
		// code leaves mStatus text as it was.
		switch (mData.get(position).getStatus()) {
		case "O":
			holder.mStatus.setText("已经预约");
			break;
		case "E":
			holder.mStatus.setText("可预约");
			break;
		case "TO":
			holder.mStatus.setText("已过期");
			break;
		default:
			break;
		}

		holder.reservationTimeRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Booked and expired slots are refused with a toast. Any other status, including
				// unknown ones, becomes the selection and triggers a full refresh.
				if ("O".equals(mData.get(position).getStatus())) {
					Toast.makeText(mContext, "您所选的门诊时间已经被人预约。", Toast.LENGTH_SHORT).show();
					return;
				} else if ("TO".equals(mData.get(position).getStatus())) {
					Toast.makeText(mContext, "您所选的门诊时间已过期。", Toast.LENGTH_SHORT).show();
					return;
				}
				selectPosition = position;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void SelectInsteadPersionReservation(SelectInsteadPersionReservationBean selectBean) {
		initOtherPersonPhone = selectBean.getTel();
		initOtherPersonName = selectBean.getRealName();
		if (otherPersonPhone != null) {
			otherPersonPhone.setText(initOtherPersonPhone);
		}
		if (otherPersonName != null) {
			otherPersonName.setText(initOtherPersonName);
		}
	}

	public SelectReservationBean getSelectTime() {
		// Returns null for a null or empty list, or when no slot has been picked.
		if (mData == null || mData.isEmpty() || selectPosition < 0) {
			return null;
		}
		return mData.get(selectPosition);
	}

	@Override
	public int getItemCount() {
		return mData == null || mData.isEmpty() ? 0 : mData.size();
	}

	public boolean isInstead() {
		return addOtherReservation;
	}

	/**
	 * This needs a type-0 row to have been created, because otherPersonName is null until then. It
	 * returns the trimmed name, or null when the field is blank.
	 */
	public String getName() {
		return otherPersonName.getText() != null && !TextUtils.isEmpty(otherPersonName.getText().toString().trim())
				? otherPersonName.getText().toString().trim() : null;
	}

	public String getPhone() {
		// Like getName, it needs the type-0 EditText to exist. It returns the trimmed phone, or
		// null when blank; the format is not checked here.
		return otherPersonPhone.getText() != null && !TextUtils.isEmpty(otherPersonPhone.getText().toString().trim())
				? otherPersonPhone.getText().toString().trim() : null;
	}
}
