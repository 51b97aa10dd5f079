/*
 * Callback that asks the main screen to show a page and a child page, both by index.
 */
package com.evralio.memberpublic.listener;

/**
 * 主页面切换到指定页面及子页面
 */
public interface MainActivityViewPageSwitchListener {
    void onSwitchPage(int pagePosition, int childPostion);
}
