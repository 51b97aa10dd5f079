/*
 * Shows one image describing the private doctor team service, loaded from the URL in the launching
 * Intent's "url" extra, and offers a back button and a call button. Pressing the call button opens
 * a ContactCustomerServiceDialog, and everything else is fixed during setup.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;

/**
 * @ClassName: ShowPrivateDoctorTeamServiceDetailActivity
 * @Description: (显示私人医生团队说明)
 */
public class ShowPrivateDoctorTeamServiceDetailActivity extends BaseMemberActivity {

    private String url;

    private ImageView img_show_image;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // getExtras() returns null when the Intent carries no extras, so launching this screen
        // without the "url" extra makes this line throw out of initViewFromXML.
        url = getIntent().getExtras().getString("url");
        ((TextView)F(R.id.tv_title_text)).setText("私人医生服务说明");
        img_show_image = (ImageView)findViewById(R.id.img_show_image);
        // The image request starts as soon as the view is found, because this screen makes no
        // separate data request.
        GlideImageLoaderUtils.getInstance().loadUrlImage(this,img_show_image,url);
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
        C(R.id.img_start_call);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }else if(v.getId() == R.id.img_start_call){
                ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
                // The dialog is shown through the support fragment manager under the tag
                // "contactCustomerServiceDialog".
                contactCustomerServiceDialog.show(getSupportFragmentManager(),"contactCustomerServiceDialog");
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_private_doctor_team_service_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

}
