/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, ID document type and number,
 * birthday, email and three medical-history texts. fillView copies the saved values from the
 * UserInfo singleton into text views. Each row then opens an input screen, a bottom choice dialog,
 * a date picker or an image picker, and writes the result back into the same views, so the views
 * are the only working copy of unsaved edits. Tapping finish reads the views, encrypts them and
 * sends them through UserProvider under the tag "modifyUserMessage". handleActionSuccess reacts to
 * that tag by reading the views again into SharedPreferences and UserInfo, then finishes with
 * RESULT_OK. A picked avatar is uploaded at once through ImageUpload, apart from the save. Chinese
 * display labels are mapped to the codes M/F and idCard/officerCard/passport in both directions.
 */
package com.evralio.memberpublic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.core.util.BitmapUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.kangs.activity.SelectImgCanPhotographActivity;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.ImageUpload;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.SelectDatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MyDetailActivity extends BaseMemberActivity {

    private TextView tv_my_detail_select_gender;
    private TextView tv_my_detail_select_papers;
    private TextView tv_my_detail_papers_number;
    private TextView tv_my_detail_select_birthday;
    private CircleImageView civ_my_head;
    /**
     * Start at the display size from the application and are replaced by the avatar view's real
     * size once fillView's posted task runs. They are the target size when a picked image is
     * compressed, so a pick made before that task runs is compressed to the display size.
     */
    private int headWidth = BaseMemberApplication.getInstance().getDiaplayWidth();
    private int headHeight = BaseMemberApplication.getInstance().getDiaplayHeight();
    private TextView tv_my_detail_name;
    private TextView tv_my_detail_email;
    private TextView tv_my_detail_family_history;
    /**
     * Bound to the same view id as tv_my_detail_select_birthday, so both fields name one on-screen
     * view. fillView writes through one field, while the date picker, the save and the success
     * handler use this one.
     */
    private TextView tv_my_detail_birthday;
    private TextView tv_my_detail_operation_history;
    private TextView tv_my_detail_allergic_history;

    /**
     * Request codes for InputUserDetailActivity. Each is also sent to that screen as its "tag"
     * extra in string form. They share onActivityResult's switch with PHOTO_REQUEST_CAMERA, so
     * every code must stay distinct from 1001.
     */
    private static final int USER_NAME = 1;
    private static final int USER_PAPERS_NUMBER = 2;
    private static final int USER_EMAIL = 3;
    private static final int USER_ALLERGIC_HISTORY = 4;
    private static final int USER_OPERATION_HISTORY = 5;
    private static final int USER_FAMILY_HISTORY = 6;
    private static final int USER_BIRTHDAY = 7;

    /**
     * Created in initViewFromXML and null before it, so that method must run before any click can
     * reach them.
     */
    private UserProvider userProvider = null;
    private ImageUpload imageUpLoader = null;

    /**
     * Request code for the image picker. It is checked after the switch in onActivityResult, and
     * no case in that switch matches it.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1001;
    private TextView img_my_detail_finish;
    private RelativeLayout rl_my_detail_set_head;
    private RelativeLayout rl_my_detail_set_name;
    private RelativeLayout rl_my_detail_set_gender;
    private RelativeLayout rl_my_detail_set_papers_type;
    private RelativeLayout rl_my_detail_set_papers_number;
    private RelativeLayout rl_my_detail_set_birthday;
    private RelativeLayout rl_my_detail_set_email;
    private RelativeLayout rl_my_detail_set_family_history;
    private RelativeLayout rl_my_detail_set_operation_history;
    private RelativeLayout rl_my_detail_set_allergic_history;
    /**
     * Holds the bottom dialog from the latest showDialog call. The dialog's listeners dismiss
     * through this field, so they always act on the most recent dialog.
     */
    private Dialog setHeadDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle bundle) throws Exception {
        // Both providers get this activity twice. The save reports back through
        // handleActionSuccess under the tag string passed to modifyUserMessage.
        userProvider = new UserProvider(this, this);
        imageUpLoader = new ImageUpload(this, this);

        tv_my_detail_family_history = (TextView) findViewById(R.id.tv_my_detail_family_history);
        rl_my_detail_set_family_history = (RelativeLayout) findViewById(R.id.rl_my_detail_set_family_history);
        // Uses the same id as tv_my_detail_select_birthday below. Whichever lookup runs, the two
        // fields point at one view.
        tv_my_detail_birthday = (TextView) findViewById(R.id.tv_my_detail_select_birthday);
        tv_my_detail_operation_history = (TextView) findViewById(R.id.tv_my_detail_operation_history);
        tv_my_detail_allergic_history = (TextView) findViewById(R.id.tv_my_detail_allergic_history);
        civ_my_head = (CircleImageView) findViewById(R.id.civ_my_head);
        tv_my_detail_select_gender = (TextView) findViewById(R.id.tv_my_detail_select_gender);
        tv_my_detail_select_papers = (TextView) findViewById(R.id.tv_my_detail_select_papers);
        tv_my_detail_papers_number = (TextView) findViewById(R.id.tv_my_detail_papers_number);
        tv_my_detail_select_birthday = (TextView) findViewById(R.id.tv_my_detail_select_birthday);
        tv_my_detail_email = (TextView) findViewById(R.id.tv_my_detail_email);
        tv_my_detail_name = (TextView) findViewById(R.id.tv_my_detail_name);
        img_my_detail_finish = (TextView) findViewById(R.id.img_my_detail_finish);
        rl_my_detail_set_head = (RelativeLayout) findViewById(R.id.rl_my_detail_set_head);
        rl_my_detail_set_name = (RelativeLayout) findViewById(R.id.rl_my_detail_set_name);
        rl_my_detail_set_gender = (RelativeLayout) findViewById(R.id.rl_my_detail_set_gender);
        rl_my_detail_set_papers_type = (RelativeLayout) findViewById(R.id.rl_my_detail_set_papers_type);
        rl_my_detail_set_papers_number = (RelativeLayout) findViewById(R.id.rl_my_detail_set_papers_number);
        rl_my_detail_set_birthday = (RelativeLayout) findViewById(R.id.rl_my_detail_set_birthday);
        rl_my_detail_set_email = (RelativeLayout) findViewById(R.id.rl_my_detail_set_email);
        rl_my_detail_set_operation_history = (RelativeLayout) findViewById(R.id.rl_my_detail_set_operation_history);
        rl_my_detail_set_allergic_history = (RelativeLayout) findViewById(R.id.rl_my_detail_set_allergic_history);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        // Runs after layout, when getWidth and getHeight return the measured avatar size instead
        // of zero.
        civ_my_head.post(new Runnable() {
            @Override
            public void run() {
                headWidth = civ_my_head.getWidth();
                headHeight = civ_my_head.getHeight();
            }
        });
        // Builds the same three query values the save request sends: A is the app id, S is the
        // current time encrypted with the secret key, and T is the session token.
        String Timeresult = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + Timeresult + "&T=" + UserInfo.getInstance().getToken();
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_my_head, url);
        // Saved values may hold the literal text "null", which is treated like empty. A skipped
        // field keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getRealName()) && !"null".equals(UserInfo.getInstance().getRealName())) {
            tv_my_detail_name.setText(UserInfo.getInstance().getRealName());
        }
        // Only "M" shows 男 (male). Any other non-empty value other than "null" shows 女 (female).
        if (!TextUtils.isEmpty(UserInfo.getInstance().getSex()) && !"null".equals(UserInfo.getInstance().getSex())) {
            if ("M".equals(UserInfo.getInstance().getSex())) {
                tv_my_detail_select_gender.setText("男");
            } else {
                tv_my_detail_select_gender.setText("女");
            }
        }
        // The type code is trimmed before matching. A code other than idCard, officerCard or
        // passport leaves the label unchanged.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getIdType()) && !TextUtils.isEmpty(UserInfo.getInstance().getIdType().trim())) {
            if (UserInfo.getInstance().getIdType().trim().equals("idCard")) {
                tv_my_detail_select_papers.setText("身份证");
            } else if (UserInfo.getInstance().getIdType().trim().equals("officerCard")) {
                tv_my_detail_select_papers.setText("军官证");
            } else if (UserInfo.getInstance().getIdType().trim().equals("passport")) {
                tv_my_detail_select_papers.setText("护照");
            }
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getIdNumber()) && !"null".equals(UserInfo.getInstance().getIdNumber())) {
            tv_my_detail_papers_number.setText(UserInfo.getInstance().getIdNumber());
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getBirthday()) && !"null".equals(UserInfo.getInstance().getBirthday())) {
            tv_my_detail_select_birthday.setText(UserInfo.getInstance().getBirthday());
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getEmail()) && !"null".equals(UserInfo.getInstance().getEmail())) {
            tv_my_detail_email.setText(UserInfo.getInstance().getEmail());
        }

        if (!TextUtils.isEmpty(UserInfo.getInstance().getOperationHistory()) && !"null".equals(UserInfo.getInstance().getOperationHistory())) {
            tv_my_detail_operation_history.setText(UserInfo.getInstance().getOperationHistory());
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getAllergyHistory()) && !"null".equals(UserInfo.getInstance().getAllergyHistory())) {
            tv_my_detail_allergic_history.setText(UserInfo.getInstance().getAllergyHistory());
        }
        if (!TextUtils.isEmpty(UserInfo.getInstance().getRunsInFamilies()) && !"null".equals(UserInfo.getInstance().getRunsInFamilies())) {
            tv_my_detail_family_history.setText(UserInfo.getInstance().getRunsInFamilies());
        }
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        // Every row uses this activity as its click listener. onButtonClick tells the rows apart
        // by view id.
        rl_my_detail_set_allergic_history.setOnClickListener(this);
        rl_my_detail_set_operation_history.setOnClickListener(this);
        img_my_detail_finish.setOnClickListener(this);
        rl_my_detail_set_head.setOnClickListener(this);
        rl_my_detail_set_name.setOnClickListener(this);
        rl_my_detail_set_gender.setOnClickListener(this);
        rl_my_detail_set_papers_type.setOnClickListener(this);
        rl_my_detail_set_papers_number.setOnClickListener(this);
        rl_my_detail_set_birthday.setOnClickListener(this);
        rl_my_detail_set_email.setOnClickListener(this);
        rl_my_detail_set_family_history.setOnClickListener(this);

    }

    @Override
    protected void onButtonClick(final View view) {
        // The base handling runs first. Every branch below runs inside one try, so a failure in
        // any of them goes to exception(e).
        super.onButtonClick(view);
        try {
            if (view.getId() == R.id.img_my_detail_finish) {
                // Reads the on-screen views instead of UserInfo, so edits made on this screen
                // since it opened are included.
                JSONObject userJson = new JSONObject();
                String birthday = tv_my_detail_birthday.getText().toString();
                userJson.put("birthday", birthday);
                userJson.put("operationHistory", tv_my_detail_operation_history.getText().toString());
                userJson.put("realName", tv_my_detail_name.getText().toString());
                // "sex" is added only when the label matches one of the two values. If neither
                // matches, the key is left out of the JSON.
                if ("男".equals(tv_my_detail_select_gender.getText())) {
                    userJson.put("sex", "M");
                } else if ("女".equals(tv_my_detail_select_gender.getText().toString())) {
                    userJson.put("sex", "F");
                }
                userJson.put("allergyHistory", tv_my_detail_allergic_history.getText().toString());
                // idType is added only for the three known labels. For any other text the key is
                // left out.
                if (tv_my_detail_select_papers.getText().toString() != null) {
                    if (tv_my_detail_select_papers.getText().toString().equals("身份证")) {
                        userJson.put("idType", "idCard");
                    } else if (tv_my_detail_select_papers.getText().toString().equals("军官证")) {
                        userJson.put("idType", "officerCard");
                    } else if (tv_my_detail_select_papers.getText().toString().equals("护照")) {
                        userJson.put("idType", "passport");
                    }
                }
                userJson.put("email", tv_my_detail_email.getText().toString());
                userJson.put("idNumber", tv_my_detail_papers_number.getText().toString());
                userJson.put("runsInFamilies", tv_my_detail_family_history.getText().toString());
                // the user info is encrypted with the request time, the time itself with the secret key
                String time = HttpUtils.getSystemTime();
                String jStr = userJson.toString();
                String result = HttpUtils.encryption(time, jStr);
                String Timeresult = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                // The request carries four parameters: S is the encrypted time, T the token, A the
                // app id, and userInfo the encrypted JSON.
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("S", Timeresult);
                params.put("T", UserInfo.getInstance().getToken());
                params.put("A", HttpMethodPublicConstants.getAppId());
                params.put("userInfo", result);
                // The tag string passed here must match the one handleActionSuccess checks, or the
                // success path never runs.
                userProvider.modifyUserMessage("modifyUserMessage", params);
            } else if (view.getId() == R.id.rl_my_detail_set_head) {
                // The picker is limited to one image and given the app's temporary cache folder.
                // Its result returns under PHOTO_REQUEST_CAMERA.
                Intent intentSelectImg = new Intent(this, SelectImgCanPhotographActivity.class);
                intentSelectImg.putExtra("maxNum", 1);
                intentSelectImg.putExtra("appImgCacheDir", PublicConstants.CACHE_FILE_TMP_PATH);
                startActivityForResult(intentSelectImg, PHOTO_REQUEST_CAMERA);
            } else if (view.getId() == R.id.rl_my_detail_set_name) {
                Bundle bundle = new Bundle();
                // The tag is the request code as text, so for the name it is "1". Each field sends
                // its current value under its own key (userName, papersNumber, userEmail,
                // allergic_history, operation_history, family_history).
                bundle.putString("tag", USER_NAME + "");
                bundle.putString("userName", tv_my_detail_name.getText().toString());
                Intent intent = new Intent(this, InputUserDetailActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, USER_NAME);
            } else if (view.getId() == R.id.rl_my_detail_set_gender) {
                showDialog("gender");
            } else if (view.getId() == R.id.rl_my_detail_set_papers_type) {
                showDialog("papers");
            } else if (view.getId() == R.id.rl_my_detail_set_papers_number) {
                Bundle numberBundle = new Bundle();
                numberBundle.putString("tag", USER_PAPERS_NUMBER + "");
                numberBundle.putString("papersNumber", tv_my_detail_papers_number.getText().toString());
                Intent papersNumberIntent = new Intent(this, InputUserDetailActivity.class);
                papersNumberIntent.putExtras(numberBundle);
                startActivityForResult(papersNumberIntent, USER_PAPERS_NUMBER);
            } else if (view.getId() == R.id.rl_my_detail_set_birthday) {
                showDateDialog();
            } else if (view.getId() == R.id.rl_my_detail_set_email) {
                Bundle emailBundle = new Bundle();
                emailBundle.putString("tag", USER_EMAIL + "");
                emailBundle.putString("userEmail", tv_my_detail_email.getText().toString());
                Intent emailIntent = new Intent(this, InputUserDetailActivity.class);
                emailIntent.putExtras(emailBundle);
                startActivityForResult(emailIntent, USER_EMAIL);
            } else if (view.getId() == R.id.rl_my_detail_set_allergic_history) {
                Bundle aBundle = new Bundle();
                aBundle.putString("tag", USER_ALLERGIC_HISTORY + "");
                // The prefill comes from the saved UserInfo, not the view. A history edited
                // earlier on this screen but not yet saved opens with the old text.
                aBundle.putString("allergic_history", UserInfo.getInstance().getAllergyHistory());
                Intent aIntent = new Intent(this, InputUserDetailActivity.class);
                aIntent.putExtras(aBundle);
                startActivityForResult(aIntent, USER_ALLERGIC_HISTORY);
            } else if (view.getId() == R.id.rl_my_detail_set_operation_history) {
                Bundle oBundle = new Bundle();
                oBundle.putString("tag", USER_OPERATION_HISTORY + "");
                oBundle.putString("operation_history", UserInfo.getInstance().getOperationHistory());
                Intent oIntent = new Intent(this, InputUserDetailActivity.class);
                oIntent.putExtras(oBundle);
                startActivityForResult(oIntent, USER_OPERATION_HISTORY);
            } else if (view.getId() == R.id.rl_my_detail_set_family_history) {
                Bundle fBundle = new Bundle();
                fBundle.putString("tag", USER_FAMILY_HISTORY + "");
                fBundle.putString("family_history", UserInfo.getInstance().getRunsInFamilies());
                Intent fIntent = new Intent(this, InputUserDetailActivity.class);
                fIntent.putExtras(fBundle);
                startActivityForResult(fIntent, USER_FAMILY_HISTORY);
            } else if (view.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any return that carries data updates the view. A cancelled
        // return with no data changes nothing.
        if (data != null) {
            switch (requestCode) {
                case USER_NAME:
                    tv_my_detail_name.setText(data.getExtras().getString("content"));
                    break;
                case USER_PAPERS_NUMBER:
                    String papersNumber = data.getExtras().getString("content");
                    if (!TextUtils.isEmpty(papersNumber)) {
                        // A 19-character number is rejected with a toast and the old text stays,
                        // while 18 characters are accepted. An empty result is ignored.
                        if (papersNumber.length() > 18) {
                            showToast("身份证最多不能超过18位。");
                            return;
                        }
                        tv_my_detail_papers_number.setText(papersNumber);
                    }
                    break;
                case USER_EMAIL:
                    tv_my_detail_email.setText(data.getExtras().getString("content"));
                    break;
                case USER_ALLERGIC_HISTORY:
                    tv_my_detail_allergic_history.setText(data.getExtras().getString("content"));
                    break;
                case USER_OPERATION_HISTORY:
                    tv_my_detail_operation_history.setText(data.getExtras().getString("content"));
                    break;
                case USER_FAMILY_HISTORY:
                    // Only the family history is trimmed. The other text results are shown exactly
                    // as returned.
                    tv_my_detail_family_history.setText(data.getExtras().getString("content").trim());
                    break;
                case USER_BIRTHDAY:
                    tv_my_detail_birthday.setText(data.getExtras().getString("content"));
                    break;
                default:
                    break;
            }
        }
        // result of the image picker: show the selected picture and upload it as the avatar
        if (requestCode == PHOTO_REQUEST_CAMERA && data != null) {
            try {
                // The picker returns paths under "resultDate", and only the first entry is used.
                // Each failed check shows a toast and stops, so nothing is shown or uploaded.
                List<String> resultDate = data.getStringArrayListExtra("resultDate");
                if (resultDate == null || resultDate.isEmpty()) {
                    Toast.makeText(this, "无法识别图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                String fileName = resultDate.get(0);
                if (TextUtils.isEmpty(fileName)) {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(fileName);
                if (!file.exists()) {
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compresses the image to the avatar size captured in fillView, keeping its
                // proportions, and shows it locally right away.
                Bitmap bitmap = BitmapUtils.equalRatioCompressImage(file.getAbsolutePath(), headWidth, headHeight);
                civ_my_head.setImageBitmap(bitmap);
                // The upload starts immediately under the tag "uploadUserHead".
                // handleActionSuccess acts only on "modifyUserMessage", so this upload neither
                // saves nor closes the screen.
                imageUpLoader.uploadMyAvatar("uploadUserHead", file);
            } catch (Exception e) {
                exception(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // Every other tag falls through without effect.
            if ("modifyUserMessage".equals(httpTag)) {
                // Mode 0 is Context.MODE_PRIVATE. NAME, BIRTHDAY and SEX here are stored apart
                // from UserInfo.
                SharedPreferences settings = getSharedPreferences("PatientSetting", 0);
                SharedPreferences.Editor editor = settings.edit();
                // Name and birthday are stored trimmed, and blank or whitespace-only text becomes
                // "". For example, "  abc  " is stored as "abc".
                editor.putString("NAME", tv_my_detail_name.getText() == null || TextUtils.isEmpty(tv_my_detail_name.getText().toString()) || TextUtils.isEmpty(tv_my_detail_name.getText().toString().trim()) ? "" : tv_my_detail_name.getText().toString().trim());
                editor.putString("BIRTHDAY", tv_my_detail_birthday.getText() == null || TextUtils.isEmpty(tv_my_detail_birthday.getText().toString()) || TextUtils.isEmpty(tv_my_detail_birthday.getText().toString().trim()) ? "" : tv_my_detail_birthday.getText().toString().trim());
                // SEX is written only when the gender label matches. Otherwise the value already
                // stored under SEX stays.
                if ("男".equals(tv_my_detail_select_gender.getText())) {
                    editor.putString("SEX", "M");
                } else if ("女".equals(tv_my_detail_select_gender.getText().toString())) {
                    editor.putString("SEX", "F");
                }
                // commit writes to disk synchronously before UserInfo is updated.
                editor.commit();
                // Defaults to "M" when the gender label matches neither value. In that case the
                // saved UserInfo gets M even though the request left sex out.
                String sex = "M";
                if ("男".equals(tv_my_detail_select_gender.getText())) {
                    sex = "M";
                } else if ("女".equals(tv_my_detail_select_gender.getText().toString())) {
                    sex = "F";
                }
                // Stays null when the document label is none of the three known types, and that
                // null is stored in UserInfo.
                String idType = null;
                if (tv_my_detail_select_papers.getText().toString() != null) {
                    if (tv_my_detail_select_papers.getText().toString().equals("身份证")) {
                        idType = "idCard";
                    } else if (tv_my_detail_select_papers.getText().toString().equals("军官证")) {
                        idType = "officerCard";
                    } else if (tv_my_detail_select_papers.getText().toString().equals("护照")) {
                        idType = "passport";
                    }
                }
                // UserInfo gets the untrimmed view text, unlike the trimmed NAME and BIRTHDAY
                // written to the preferences above.
                UserInfo.getInstance().setRealName(tv_my_detail_name.getText().toString()).setSex(sex)
                        .setIdType(idType).setIdNumber(tv_my_detail_papers_number.getText().toString())
                        .setBirthday(tv_my_detail_birthday.getText().toString()).
                        setEmail(tv_my_detail_email.getText().toString()).
                        setOperationHistory(tv_my_detail_operation_history.getText().toString()).
                        setAllergyHistory(tv_my_detail_allergic_history.getText().toString()).
                        setRunsInFamilies(tv_my_detail_family_history.getText().toString());
                // UserInfo is persisted before the screen reports RESULT_OK and closes, so the
                // caller can read the new values.
                UserInfo.getInstance().commit(this);
                setResult(RESULT_OK);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Builds one bottom sheet from a shared layout for both the gender choice and the
     * document-type choice. The rows are relabelled per tag, and a tap writes the chosen label
     * into the matching view.
     */
    private void showDialog(String tag) {
        // show() is called before setContentView. For an AlertDialog built with create(), showing
        // it installs its own content, so a content view set earlier would be replaced.
        setHeadDialog = new AlertDialog.Builder(this).create();
        setHeadDialog.show();
        setHeadDialog.getWindow().setContentView(R.layout.dialog_my_detail_set_head);
        setHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width so the sheet spans the bottom edge.
        lp.width = (int) display.getWidth();
        setHeadDialog.getWindow().setAttributes(lp);

        // Gender uses only the two standard rows, relabelled 男 and 女. The third row stays in its
        // layout state.
        if (tag.equals("gender")) {
            TextView text = (TextView) setHeadDialog.findViewById(R.id.tv_photograph);
            text.setText("男");
            TextView textSelect = (TextView) setHeadDialog.findViewById(R.id.tv_select_image);
            textSelect.setText("女");
            setHeadDialog.findViewById(R.id.rl_photograph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_my_detail_select_gender.setText("男");
                    setHeadDialog.dismiss();
                }
            });
            setHeadDialog.findViewById(R.id.rl_select_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_my_detail_select_gender.setText("女");
                    setHeadDialog.dismiss();
                }
            });
        } else if (tag.equals("papers")) {

            // Document type also reveals the third row and its divider: 身份证 (ID card), 护照
            // (passport) and 军官证 (officer card). These labels must match the strings the save and
            // success code compare against.
            TextView text = (TextView) setHeadDialog.findViewById(R.id.tv_photograph);
            text.setText("身份证");
            TextView textSelect = (TextView) setHeadDialog.findViewById(R.id.tv_select_image);
            textSelect.setText("护照");
            TextView textPaperType = (TextView) setHeadDialog.findViewById(R.id.tv_paper_type);
            textPaperType.setText("军官证");
            setHeadDialog.findViewById(R.id.rl_paper_type).setVisibility(View.VISIBLE);
            setHeadDialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            setHeadDialog.findViewById(R.id.rl_paper_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_my_detail_select_papers.setText("军官证");
                    setHeadDialog.dismiss();
                }
            });
            setHeadDialog.findViewById(R.id.rl_photograph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_my_detail_select_papers.setText("身份证");
                    setHeadDialog.dismiss();
                }
            });
            setHeadDialog.findViewById(R.id.rl_select_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_my_detail_select_papers.setText("护照");
                    setHeadDialog.dismiss();
                }
            });
        }
        // Cancel is wired for every tag. Any tag other than the two above gives a dialog whose
        // only active row is cancel.
        setHeadDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
            }
        });
    }


    /**
     * Opens the date picker. A date strictly before today is accepted and written as
     * year-month-day with a zero-padded month and day.
     */
    private void showDateDialog() {
        SelectDatePickerDialog dd = new SelectDatePickerDialog();
        dd.setOnSelectDateListener(new SelectDatePickerDialog.OnSelectDateListener() {
            @Override
            public void onSelectDate(int year, int month, int day) {
                Calendar now = Calendar.getInstance();
                int currYear = now.get(Calendar.YEAR);
                // Calendar months start at 0, so 1 is added to compare with the 1-based month this
                // listener receives.
                int currMonth = now.get(Calendar.MONTH) + 1;
                int currDay = now.get(Calendar.DAY_OF_MONTH);
                // A later year is rejected. In the current year, a later month is rejected, and so
                // is today or a later day of this month. Any earlier year passes whatever month
                // and day were picked.
                if (year > currYear) {
                    showToast("出生日期不能大于等于今天。");
                    return;
                }
                if (year == currYear) {
                    if (month > currMonth) {
                        showToast("出生日期不能大于等于今天。");
                        return;
                    } else if (month == currMonth && day >= currDay) {
                        showToast("出生日期不能大于等于今天。");
                        return;
                    }
                }
                // A single-digit part gets a leading zero, so month 3 and day 7 become "03" and
                // "07". A year is padded only below 10.
                String yearS = year + "";
                if (year < 10) {
                    yearS = "0" + year;
                }
                String monthS = month + "";
                if (month < 10) {
                    monthS = "0" + month;
                }
                String dayS = day + "";
                if (day < 10) {
                    dayS = "0" + day;
                }
                // This writes to the same view fillView filled through
                // tv_my_detail_select_birthday, and the save reads it as "birthday".
                tv_my_detail_birthday.setText(yearS + "-" + monthS + "-" + dayS);
            }
        });
        dd.show(getSupportFragmentManager(), "SelectDatePickerDialog");
    }
}
