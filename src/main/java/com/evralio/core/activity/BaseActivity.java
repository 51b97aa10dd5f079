/*
 * Base screen that registers itself with ScreenManager, builds its content from an optional title
 * layout and a body layout, then runs the ViewInit steps in a fixed order and catches whatever
 * they throw. Every click goes through one debounced handler. Only one toast shows at a time. A
 * single loading dialog is shown on request and hidden by the HttpActionListener finish callback.
 * Subclasses supply getLayoutId, may supply getTitleId, and override onButtonClick and the
 * handleAction methods they need.
 */
package com.evralio.core.activity;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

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
 * 所有页面的基类，流程与 BaseFragment 一致：
 * onCreate()-> 设置布局（getTitleId() 不为 0 时标题栏在内容之上）-> initViewFromXML -> initData -> fillView -> initListener
 */
public abstract class BaseActivity extends AppCompatActivity implements ViewInit, View.OnClickListener, HttpActionListener {

    // 方便子类操作布局中的内容
    private SparseArray<View> mViews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before any layout work so that finishActivity can pop it
        // later; onDestroy removes it again.
        ScreenManager.getScreenManager().pushActivity(this);
        mViews = new SparseArray<View>();
        // With a title layout, both layouts are inflated into one vertical LinearLayout, so the
        // title stacks above the body.
        if (getTitleId() != 0) {
            LinearLayout rootView = new LinearLayout(this);
            rootView.setOrientation(LinearLayout.VERTICAL);
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(getTitleId(), rootView, true);
            if (getLayoutId() != 0) {
                inflater.inflate(getLayoutId(), rootView, true);
            }
            setContentView(rootView);
        } else if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // A failure in any step skips the steps after it. For example, an exception in initData
        // means fillView and initListener never run, and the error is only logged.
        try {
            // 初始化布局
            initViewFromXML(savedInstanceState);
            // 初始化数据
            initData();
            // 填充数据
            fillView();
            // 初始化监听事件
            initListener();
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenManager.getScreenManager().removeActivity(this);
    }

    /**
     * 返回布局文件
     */
    protected abstract int getLayoutId();

    /**
     * 返回标题栏布局，0 表示没有单独的标题栏
     */
    protected int getTitleId() {
        return 0;
    }

    /**
     * 通过Id值找到XML中对应的View，并缓存起来
     */
    protected <T extends View> T F(int id) {
        // The cache is per activity. A missing id is stored as null, but get then returns null
        // again, so it is looked up on every call. The cast is unchecked, so a wrong T fails where
        // the caller assigns the result.
        T view = (T) mViews.get(id);
        if (view == null) {
            view = (T) findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * 根据ID获得该View后，并给该View设置点击事件
     */
    protected void C(int id) {
        C(F(id));
    }

    /**
     * 给传入的View设置点击事件
     */
    protected void C(View view) {
        view.setOnClickListener(this);
    }

    /**
     * 该类中所有按钮点击时都进入此方法，快速重复点击被忽略
     */
    @Override
    public void onClick(View v) {
        try {
            // The debounce time is static in CoreUtil and shared by every screen, so a click
            // within 500 ms of an accepted click on any screen is dropped.
            if (CoreUtil.isFastClick()) return;
            onButtonClick(v);
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * 在该方法中添加onClick()事件
     */
    protected void onButtonClick(View v) {

    }

    private Toast mToast;

    public void showToast(String contentStr) {
        try {
            // Each call makes a new Toast, and setToast cancels the previous one, so messages
            // replace each other instead of queuing.
            mToast = Toast.makeText(this, contentStr, Toast.LENGTH_SHORT);
            CoreUtil.setToast(mToast);
            // Toast.show must run on the main thread, so calls from worker threads are posted with
            // runOnUiThread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mToast.show();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToast.show();
                    }
                });
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private LoadingDialog loadingDialog;
    private boolean loadingDialogIsShow = false;
    /**
     * 当前等待框对应的请求tag，弹框消失时清除
     */
    private List<String> httpFlags = new ArrayList<String>();

    /**
     * 显示等待弹框
     * @param httpTags 多个网络请求的参数，当弹框消失时会清除相应的http请求tag
     */
    public void showLoadingDialog(String... httpTags) throws Exception {
        // Tags are collected even when no dialog is shown. Empty strings and the literal text null
        // are skipped, so String.valueOf of a null tag is ignored.
        if (httpTags != null && httpTags.length > 0) {
            for (String httpTag : httpTags) {
                if (!TextUtils.isEmpty(httpTag) && !"null".equals(httpTag)) {
                    httpFlags.add(httpTag);
                }
            }
        }
        // With no network no dialog appears. While a dialog is already showing, another call only
        // adds its tags.
        if (NetUtils.isNetworkConnected(this) && !loadingDialogIsShow) {
            // The hint text is found by resource name at runtime, so a string named text_loading
            // must exist in the app's resources.
            int stringId = getResources().getIdentifier("text_loading", "string", getPackageName());
            setLoadingDialogHintMessage(getString(stringId));
            showLoadingDialogByhttpTags();
        }
    }

    private void setLoadingDialogHintMessage(String str) throws Exception {
        // A new dialog is built each time one is shown. Its dismiss listener resets the shown flag
        // and drops all collected tags; this callback is the only place httpFlags is cleared.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("hintMessage", str);
        loadingDialog.setArguments(bundle);
        loadingDialog.setOnDesmissListener(new LoadingDialog.OnDesmissListener() {
            @Override
            public void onDismiss() {
                loadingDialogIsShow = false;
                httpFlags.clear();
            }
        });
    }

    private void showLoadingDialogByhttpTags() throws Exception {
        if (!loadingDialogIsShow) {
            // The timestamp keeps the fragment tag distinct on each show.
            loadingDialog.show(getSupportFragmentManager(), "loadingDialog" + System.currentTimeMillis());
            loadingDialogIsShow = true;
        }
    }

    public void dismissDialog() throws Exception {
        if (loadingDialog != null && loadingDialogIsShow) {
            // dismissAllowingStateLoss lets this run after onSaveInstanceState, for example when a
            // request finishes while the screen is in the background.
            loadingDialog.dismissAllowingStateLoss();
            MLog.e("dialogDebug", "隐藏Dialog");
            loadingDialogIsShow = false;
        }
    }

    /**
     * Only logs and prints the stack trace; the caller carries on as if the failed step had been
     * skipped.
     */
    protected void exception(Exception e) {
        MLog.e("yyg", "系统有错，请注意查下log");
        e.printStackTrace();
    }

    /**
     * 关闭当前页面并移出页面栈
     */
    public void finishActivity() {
        try {
            // popActivity also calls finish unless the activity is already finishing. onDestroy
            // then removes it a second time, which does nothing.
            ScreenManager.getScreenManager().popActivity(this);
        } catch (Exception ex) {
            exception(ex);
        }
    }

    /**
     * The request callbacks are empty by default, so subclasses override only the ones they need.
     */
    @Override
    public void handleActionStart(String httpTag, Object obj) {

    }

    @Override
    public void handleActionSuccess(String httpTag, Object obj) {

    }

    @Override
    public void handleActionError(String httpTag, Object obj) {

    }

    @Override
    public void handleActionFinish(String httpTag, Object obj) {
        // 每个请求结束都隐藏等待框
        try {
            // Any finishing request hides the dialog, even while other tagged requests are still
            // running.
            dismissDialog();
        } catch (Exception e) {
            exception(e);
        }
    }
}
