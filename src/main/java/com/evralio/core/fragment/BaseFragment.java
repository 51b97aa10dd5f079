/*
 * Base for support-library fragments that inflates the layout from getLayoutId and then, once the
 * activity exists, runs the ViewInit steps in order, sending any failure to exception. Clicks
 * registered through C pass a fast-click filter before reaching onButtonClick. One loading dialog
 * is tracked by the loadingDialogIsShow flag. showLoadingDialog records request tags, and when
 * that dialog is dismissed the tags are handed to clearHttpRequest and dropped. handleActionFinish
 * closes the dialog when a request ends, and showToast can be called from a background thread
 * while the fragment is attached.
 */
package com.evralio.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evralio.core.BaseApplication;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.listener.ViewInit;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.CoreUtil;
import com.evralio.core.util.NetUtils;
import com.evralio.core.util.ScreenManager;
import com.evralio.core.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *Fragment使用流程梳理:
 *
 * onAttach()-> 被绑定到activity上时回调，getActivity()获得其创建时设置的数据
 * onCreate()-> 创建时回调，影响View初始化(初始化数据)
 * onCreateView()-> 创建视图回调，冲载布局，设置数据(设置布局)
 * onActivityCreated()-> activity加载完成回调(onCreateView设置数据)
 * onSaveInstanceState()-> 被销毁时回调，可以在Activity中重写，保存出当前数据(activity设置数据)
 * onStart()-> 启动时回调(在onCreateView加载Adapter数据)
 * onResume()-> 显示时回调，当前用户可以看到
 * onPause()-> 隐藏和时候回调，没显示在最前端
 * onStop() -> 停止时回调
 * onDestroyView()-> fragment UI被移除时回调 ,在onCreate中在FragmentTransaction中显示，才会回调
 * onDestroy()-> 销毁时回调
 * onDetach()-> 脱离activity时回调
 *
 */

public abstract class BaseFragment extends Fragment implements ViewInit, View.OnClickListener,HttpActionListener
{

    /**
     * 显示等待弹框，默认等待框所需默认菊花
     * @param httpTags 多个网络请求的参数，当弹框消失时会清除相应的http请求tag
     * @throws Exception
     */
    public void showLoadingDialog(String... httpTags) throws Exception {
        // Blank tags and the literal text "null", which is what string concatenation gives for a
        // null reference, are skipped.
        if (httpTags != null && httpTags.length > 0) {
            for (String httpTag : httpTags) {
                if (!TextUtils.isEmpty(httpTag) && !"null".equals(httpTag)) {
                    httpFlags.add(httpTag);
                }
            }
        }

        String hintMessage = null;
        // With no network the dialog is not shown, yet tags added above stay in httpFlags until a
        // later dialog is dismissed.
        if (NetUtils.isNetworkConnected(getActivity())) {
            // The hint text is looked up by resource name at run time, so the hosting app must
            // define a string named text_loading; getString fails when the lookup returns 0.
            int stringId = getResources().getIdentifier("text_loading", "string", getActivity().getPackageName());
            hintMessage = getString(stringId);
            setLoadingDialogHintMessage(hintMessage);
            showLoadingDialogByhttpTags();
        }
    }

    /**
     * 显示等待弹框，默认等待框所需默认菊花
     * @param hintMessage 等待弹框所需显示的提示
     * @throws Exception
     */
    public void showLoadingDialogAndHint(String hintMessage) throws Exception {
        if (NetUtils.isNetworkConnected(getActivity())) {
            setLoadingDialogHintMessage(hintMessage);
            showLoadingDialogByhttpTags();
        }
    }
    /**
     * A new dialog is built on each call unless one is already showing; the listener clears the
     * recorded tags when it is dismissed.
     */
    private void setLoadingDialogHintMessage(String str) throws Exception {
        // While a dialog is showing, the new hint is ignored and the existing dialog is kept.
        if (loadingDialogIsShow) {
            return;
        }
        // 设置Loading
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("hintMessage", str);
        loadingDialog.setArguments(bundle);
        loadingDialog.setOnDesmissListener(new LoadingDialog.OnDesmissListener() {
            @Override
            public void onDismiss() {
                try {
                    // The flag is reset first, so a later show call still works even if clearing
                    // the tags throws.
                    loadingDialogIsShow = false;
                    if (httpFlags == null || httpFlags.isEmpty()) {
                        return;
                    }
                    clearHttpRequest(httpFlags);
                    httpFlags.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void showLoadingDialogByhttpTags() throws Exception {
        if (!loadingDialogIsShow) {
            // Each show uses a time-based fragment tag, so dialogs shown at different times get
            // different tags in the fragment manager.
            loadingDialog.show(getActivity().getSupportFragmentManager(), "loadingDialog" + System.currentTimeMillis());
            loadingDialogIsShow = true;
        }
    }
    public void dismissDialog() throws Exception {
        // Does nothing when no dialog has been built or it is already hidden, so
        // handleActionFinish can call it after every request.
        if (loadingDialog != null&&loadingDialogIsShow) {
            loadingDialog.dismiss();
            MLog.e("dialogDebug","隐藏Dialog");
            loadingDialogIsShow = false;
        }
    }
    private LoadingDialog loadingDialog;
    protected void exception(Exception e) {
        MLog.e("yyg","系统有错，请注意查下log");
        e.printStackTrace();
    }
    private boolean loadingDialogIsShow = false;
    private List<String> httpFlags = new ArrayList<String>();
    private void clearHttpRequest(List<String> httpFlags) throws Exception {
        for (String httpTag : httpFlags) {
            clearHttpRequest(httpTag);
        }
    }
    private void clearHttpRequest(String httpFlag) throws Exception {
        if(TextUtils.isEmpty(httpFlag)){
            return;
        }
    }
    public void finishActivity(){
        try{
            ScreenManager.getScreenManager().popActivity(getActivity());
        }catch (Exception ex){
            exception(ex);
        }
    }

    /**
     * 该类中所有按钮点击时都进入此方法，可继承BaseFragment对该按钮进行操作。
     * @param v
     */
    @Override
    public void onClick(View v) {
        try{
            // Clicks that CoreUtil.isFastClick reports as too quick are dropped before they reach
            // onButtonClick.
            if(CoreUtil.isFastClick()) return;
            onButtonClick(v);
        }catch (Exception e){
            exception(e);
        }
    }
    /**
     * 在该方法中添加onClick()事件,所有的onClick()事件方法加在此处
     *
     * @param v
     */
    protected void onButtonClick(View v){

    }

    //Toast
    private Toast mToast;

    public void showToast(String contentStr) {

        try {
            Context context = getActivity();
            // After the fragment is detached getActivity returns null, so the toast falls back to
            // the application context.
            if(context==null){
                context = BaseApplication.getInstance();
            }
            mToast = Toast.makeText(context,contentStr,Toast.LENGTH_SHORT);
            CoreUtil.setToast(mToast);
            // Toast.show must run on the main thread; from any other thread the call is posted
            // through the activity, which still needs the fragment to be attached.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mToast.show();
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToast.show();
                    }
                });
            }
        }catch (Exception e){
            exception(e);
        }
    }

    /**
     * 返回布局文件
     * @return
     */
    protected abstract int getLayoutId();

    // 方便子类操作布局中的内容
    private SparseArray<View> mViews = null;
    /**
     * 通过Id值找到XML中对应的View，并缓存起来
     * @param id    对应View的Id值
     * @param <T>   泛型，可以是任意类型View
     * @return  对应id值的View
     */
    protected <T extends View> T F(int id){

        // The cache is created in onCreate, so F must not be called earlier; it also relies on
        // getView, which is only set after onCreateView returns a view.
        T view = (T) mViews.get(id);
        if(view == null)
        {
            view = (T) getView().findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * 根据ID获得该View后，并给该View设置点击事件
     * @param id
     */
    protected void C(int id)
    {
        // Wires the looked-up view to this fragment's onClick, so its clicks go through the
        // fast-click filter.
        C(F(id));
    }

    /**
     * 给传入的View设置点击事件
     * @param view
     */
    protected void C(View view)
    {
        view.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViews = new SparseArray<View>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of zero or less means the fragment has no view; getView then stays null, and
        // F cannot be used.
        if(getLayoutId() <= 0) return null;
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The four steps run in this order inside one try, so an exception in one step skips the
        // rest and is passed to exception.
        try {
            // 初始化布局
            initViewFromXML(savedInstanceState);
            // 初始化数据
            initData();
            // 建议不需要更新Adapter中数据，建议在onStart()中使用，节省内存
            fillView();
            // 初始化监听事件
            initListener();
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    public void handleActionStart(String httpTag, Object obj) {

    }

    @Override
    public void handleActionSuccess(String action, Object obj) {

    }

    @Override
    public void handleActionFinish(String action, Object obj) {
        // The dialog is hidden at the end of every request, whatever its tag.
        try {
            dismissDialog();
        } catch (Exception e) {
            exception(e);
        }

    }
}
