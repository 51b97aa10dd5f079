/*
 * Binds delivery addresses (name, phone, address and a default flag) into list rows. It routes
 * four kinds of row clicks to a single optional listener, passing only the row position. The
 * listener is held in one field shared by all rows and may be null, in which case clicks do
 * nothing.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.DrugDeliveryAddressBean;

import java.util.List;

public class AddressAdapter extends BaseListAdapter<DrugDeliveryAddressBean> {

    /**
     * Receives row actions; stays null until set, and every click handler checks it before use.
     */
    private OnClickItemBottonListener onClickItemBottonListener = null;

    public AddressAdapter(Context context, List<DrugDeliveryAddressBean> mData, int layoutId) {
        super(context, mData, layoutId);

    }

    @Override
    public void getViews(ViewHolder viewHolder, final DrugDeliveryAddressBean bean, final int position) throws Exception {
        // Null or empty name, phone and address each show as an empty string rather than stale
        // text from a recycled row.
        viewHolder.setText(R.id.mNickName, TextUtils.isEmpty(bean.getName()) ? "" : bean.getName())
                .setText(R.id.mPhone, TextUtils.isEmpty(bean.getTel()) ? "" : bean.getTel())
                .setText(R.id.mAddress, TextUtils.isEmpty(bean.getAddress()) ? "" : bean.getAddress());
        TextView isDefault = (TextView) viewHolder.getView(R.id.isDefault);
        // Only the exact string "yes" counts as default. Any other value, including null, gets the
        // unchecked icon and the "set as default" label.
        if ("yes".equals(bean.getIsDefault())) {
            isDefault.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pami_checkbox_is_select, 0, 0, 0);
            isDefault.setText("默认地址");
        } else {
            isDefault.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pami_checkbox_no_select, 0, 0, 0);
            isDefault.setText("设为默认");
        }
        isDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an address that is already the default is ignored, so the listener only
                // hears requests to change the default.
                if (!"yes".equals(bean.getIsDefault())) {
                    if (onClickItemBottonListener != null) {
                        // The position is captured when the row is bound. After the list changes,
                        // it is only accurate once the rows have been rebound.
                        onClickItemBottonListener.onClickDefaultButton(position);
                    }
                }
            }
        });
        View mEdit = viewHolder.getView(R.id.mEdit);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemBottonListener != null) {
                    onClickItemBottonListener.onClickEidtButton(position);
                }

            }
        });
        View mDelete = viewHolder.getView(R.id.mDelete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onClickItemBottonListener != null) {
                    onClickItemBottonListener.onClickDeleteButton(position);
                }
            }
        });
        // A tap on the user details area reports the row as selected, separately from the edit and
        // delete buttons.
        View mUserMessageLayout = viewHolder.getView(R.id.mUserMessageLayout);
        mUserMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemBottonListener != null) {
                    onClickItemBottonListener.onSelectItem(position);
                }
            }
        });
    }

    public OnClickItemBottonListener getOnClickItemBottonListener() {
        return onClickItemBottonListener;
    }

    public void setOnClickItemBottonListener(OnClickItemBottonListener onClickItemBottonListener) {
        this.onClickItemBottonListener = onClickItemBottonListener;
    }

    /**
     * Callbacks for one address row, each given the adapter position of the row that was tapped.
     */
    public interface OnClickItemBottonListener {
        void onClickDefaultButton(int position);

        void onClickDeleteButton(int position);

        void onClickEidtButton(int position);

        void onSelectItem(int position);
    }
}
