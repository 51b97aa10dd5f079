/*
 * Lets the user rate an order on two rows of five icons and then submit both ratings. Tapping the
 * n-th icon of a row redraws that row so icons 1 to n show the selected drawable and the rest show
 * the unselected one, and stores n in logistics or attitude. The commit button sends the order id
 * read from the launching intent, together with both ratings, through the provider. A successful
 * reply sets RESULT_OK, shows a toast and closes the screen. initListener dereferences the image
 * view fields, so it depends on initViewFromXML having assigned them first.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;

public class CommentActivity extends BaseMemberActivity{
    /**
     * Icons of the first rating row, in order; only selectLogisticsService and
     * resetLogisticsService change their images.
     */
    private ImageView mLogisticsService1 = null;
    private ImageView mLogisticsService2 = null;
    private ImageView mLogisticsService3 = null;
    private ImageView mLogisticsService4 = null;
    private ImageView mLogisticsService5 = null;

    /**
     * Icons of the second rating row, in order; only selectServiceAttitude and
     * resetServiceAttitude change their images.
     */
    private ImageView mServiceAttitude1 = null;
    private ImageView mServiceAttitude2 = null;
    private ImageView mServiceAttitude3 = null;
    private ImageView mServiceAttitude4 = null;
    private ImageView mServiceAttitude5 = null;

    /**
     * Current score per row: 0 until an icon is tapped, then 1 to 5. The value is submitted as it
     * stands, so a row that was never tapped is sent as "0".
     */
    private int logistics = 0;
    private int attitude = 0;

    /**
     * Order being rated, taken from the "smOrderID" intent extra; if the extra is absent this
     * stays null and null is what goes into the request params.
     */
    private String smOrderID = null;

    /**
     * Issues the comment request from the commit branch of onButtonClick.
     */
    private DrugDeliveryProvider mProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.comment_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // Read once here; the commit branch sends whatever value is stored at that moment.
        smOrderID = getIntent().getStringExtra("smOrderID");
        TextView tv_title_text = (TextView) F(R.id.tv_title_text);
        tv_title_text.setText("交易成功");
        mProvider = new DrugDeliveryProvider(this, this);

        // Each row's five icons are looked up by id. initListener calls setOnClickListener on
        // every one of them, so none of these lookups may come back null.
        mLogisticsService1 = (ImageView) findViewById(R.id.mLogisticsService1);
        mLogisticsService2 = (ImageView) findViewById(R.id.mLogisticsService2);
        mLogisticsService3 = (ImageView) findViewById(R.id.mLogisticsService3);
        mLogisticsService4 = (ImageView) findViewById(R.id.mLogisticsService4);
        mLogisticsService5 = (ImageView) findViewById(R.id.mLogisticsService5);
        mServiceAttitude1 = (ImageView) findViewById(R.id.mServiceAttitude1);
        mServiceAttitude2 = (ImageView) findViewById(R.id.mServiceAttitude2);
        mServiceAttitude3 = (ImageView) findViewById(R.id.mServiceAttitude3);
        mServiceAttitude4 = (ImageView) findViewById(R.id.mServiceAttitude4);
        mServiceAttitude5 = (ImageView) findViewById(R.id.mServiceAttitude5);

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        // Registers this activity as the click listener for all ten rating icons and the commit
        // button; onButtonClick below dispatches on the view id.
        mLogisticsService1.setOnClickListener(this);
        mLogisticsService2.setOnClickListener(this);
        mLogisticsService3.setOnClickListener(this);
        mLogisticsService4.setOnClickListener(this);
        mLogisticsService5.setOnClickListener(this);
        mServiceAttitude1.setOnClickListener(this);
        mServiceAttitude2.setOnClickListener(this);
        mServiceAttitude3.setOnClickListener(this);
        mServiceAttitude4.setOnClickListener(this);
        mServiceAttitude5.setOnClickListener(this);
        findViewById(R.id.commitBtn).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // The back check is a separate if, so after finishActivity the id is still compared
            // against the chain below; the back id matches none of those branches, so nothing
            // further runs.
            if (v.getId() == R.id.rl_back) {
                this.finishActivity();
            }
            // Icon k of a row calls that row's select method with k. For example, tapping
            // mServiceAttitude4 leads to selectServiceAttitude(4), which sets attitude to 4.
            if (v.getId() == R.id.mLogisticsService1) {
                selectLogisticsService(1);
            } else if (v.getId() == R.id.mLogisticsService2) {
                selectLogisticsService(2);
            } else if (v.getId() == R.id.mLogisticsService3) {
                selectLogisticsService(3);
            } else if (v.getId() == R.id.mLogisticsService4) {
                selectLogisticsService(4);
            } else if (v.getId() == R.id.mLogisticsService5) {
                selectLogisticsService(5);
            } else if (v.getId() == R.id.mServiceAttitude1) {
                selectServiceAttitude(1);
            } else if (v.getId() == R.id.mServiceAttitude2) {
                selectServiceAttitude(2);
            } else if (v.getId() == R.id.mServiceAttitude3) {
                selectServiceAttitude(3);
            } else if (v.getId() == R.id.mServiceAttitude4) {
                selectServiceAttitude(4);
            } else if (v.getId() == R.id.mServiceAttitude5) {
                selectServiceAttitude(5);
            } else if (v.getId() == R.id.commitBtn) {
                // Scores are sent as decimal strings, so a logistics score of 3 becomes "3". The
                // loading dialog and the request share the tag "commentDrugDeliveryOrder".
                ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                params.put("smOrderID", smOrderID);
                params.put("attitude", attitude + "");
                params.put("logistics", logistics + "");
                showLoadingDialog("commentDrugDeliveryOrder");
                mProvider.commentDrugDeliveryOrder("commentDrugDeliveryOrder",
                        params);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        // The tag is not checked, because the comment request is the only request this activity
        // issues. On success the result is marked RESULT_OK for the caller before the screen
        // closes.
        try {
            this.setResult(RESULT_OK);
            showToast("评论成功。");
            this.finishActivity();
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Fills the row up to index. For index 3, all five icons are first reset to
     * comment_no_select_icon, then icons 1 to 3 get comment_yes_select_icon, and logistics becomes
     * 3. The reset is what clears icons 4 and 5 when the score drops from a higher value.
     */
    private void selectLogisticsService(int index) {
        this.resetLogisticsService();
        switch (index) {
            case 1:
                mLogisticsService1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 2:
                mLogisticsService1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 3:
                mLogisticsService1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService3
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 4:
                mLogisticsService1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService3
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService4
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 5:
                mLogisticsService1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService3
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService4
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mLogisticsService5
                        .setImageResource(R.drawable.comment_yes_select_icon);

                break;
        }
        this.logistics = index;
    }

    /**
     * Applies the same fill-up-to-index scheme as selectLogisticsService to the attitude row and
     * stores the result in attitude. For example, index 2 leaves icons 1 and 2 selected and icons
     * 3 to 5 unselected.
     */
    private void selectServiceAttitude(int index) {
        resetServiceAttitude();
        switch (index) {
            case 1:
                mServiceAttitude1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 2:
                mServiceAttitude1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 3:
                mServiceAttitude1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude3
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 4:
                mServiceAttitude1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude3
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude4
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
            case 5:
                mServiceAttitude1
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude2
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude3
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude4
                        .setImageResource(R.drawable.comment_yes_select_icon);
                mServiceAttitude5
                        .setImageResource(R.drawable.comment_yes_select_icon);
                break;
        }
        this.attitude = index;
    }

    /**
     * Sets all five logistics icons to the unselected drawable. Each select call runs this first,
     * so only the icons for the new score stay selected.
     */
    private void resetLogisticsService() {
        mLogisticsService1
                .setImageResource(R.drawable.comment_no_select_icon);
        mLogisticsService2
                .setImageResource(R.drawable.comment_no_select_icon);
        mLogisticsService3
                .setImageResource(R.drawable.comment_no_select_icon);
        mLogisticsService4
                .setImageResource(R.drawable.comment_no_select_icon);
        mLogisticsService5
                .setImageResource(R.drawable.comment_no_select_icon);
    }

    /**
     * Unselects all five attitude icons; selectServiceAttitude runs this before lighting icons 1
     * to index.
     */
    private void resetServiceAttitude() {
        mServiceAttitude1
                .setImageResource(R.drawable.comment_no_select_icon);
        mServiceAttitude2
                .setImageResource(R.drawable.comment_no_select_icon);
        mServiceAttitude3
                .setImageResource(R.drawable.comment_no_select_icon);
        mServiceAttitude4
                .setImageResource(R.drawable.comment_no_select_icon);
        mServiceAttitude5
                .setImageResource(R.drawable.comment_no_select_icon);
    }
}
