/*
 * Empty abstract layer over BaseKangsCoreActivity, extended by the chat and photo wall activities.
 */
package com.evralio.kangs.activity;

import com.evralio.kangscore.activity.BaseKangsCoreActivity;

public abstract class BaseKangsActivity extends BaseKangsCoreActivity {

}
