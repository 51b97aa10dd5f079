/*
 * Runs the runtime permission flow for a BaseActivity on API 23 and above. requestPermission asks
 * only for permissions not yet granted, and requestPermissionResult inspects the answer handed to
 * the activity's result callback. When some permissions are still denied,
 * shouldShowRequestPermissionRationale either lets the user retry through a dialog that requests
 * them again, or, for permissions the system will no longer prompt for, shows an explanation whose
 * confirm button opens the app's settings page. The same request code should be passed to both
 * calls so that retries come back to the same handler; below API 23 everything counts as granted.
 */
package com.evralio.core.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evralio.core.activity.BaseActivity;
import com.evralio.core.view.ApplicationPermissionsDialog;
import com.evralio.core.view.ExplainPermissionsDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil
{
	/**
	 * 请求权限
	 * @param mActivity
	 * @param unPermissions 请求的权限
	 * @param requestGetPermission 请求code
	 * @return
	 */
	public static boolean requestPermission(BaseActivity mActivity, String[] unPermissions, int requestGetPermission)
	{
		// Stays true when there is nothing to request, below API 23 where permissions are granted
		// at install, or when all are already granted.
		boolean isAccreditSuer = true;
		if (null != unPermissions && unPermissions.length > 0)
		{
			if (Build.VERSION.SDK_INT >= 23)
			{
				ArrayList<String> unPermissionsList = new ArrayList<String>();
				for (String permissions : unPermissions)
				{
					// Only missing permissions are collected; e.g. for [CAMERA, RECORD_AUDIO] with
					// CAMERA granted, only RECORD_AUDIO is requested.
					if (ContextCompat.checkSelfPermission(mActivity, permissions) != PackageManager.PERMISSION_GRANTED)
					{
						// 没有权限
						unPermissionsList.add(permissions);
					}
				}

				if (!unPermissionsList.isEmpty())
				{// 请求检验权限
					// false means the answer arrives later through the activity's permission
					// result callback, not here.
					isAccreditSuer = false;
					// 请求权限
					ActivityCompat.requestPermissions(mActivity, unPermissionsList.toArray(new String[unPermissionsList.size()]), requestGetPermission);
				}

			}
		}
		return isAccreditSuer;
	}

	/**
	 * 处理权限请求结果
	 * @param mActivity
	 * @param permissions
	 * @param grantResults
	 * @param requestGetPermission
	 * @return
	 */
	public static boolean requestPermissionResult(final BaseActivity mActivity, final String[] permissions, final int[] grantResults, final int requestGetPermission)
	{
		boolean isAccreditSuer = false;
		ArrayList<String> unPermissions = new ArrayList<String>();
		// A null or empty grantResults leaves the denied list empty, so the method returns true.
		if (null != grantResults && grantResults.length > 0)
		{
			// 处理同意授权的结果
			for (int i = 0; i < grantResults.length; i++)
			{
				// permissions and grantResults are read by the same index, so they must be
				// parallel arrays, as the platform delivers them.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				{
					// 没有权限
					unPermissions.add(permissions[i]);
				}
			}
		}
		if (!unPermissions.isEmpty())
		{// 请求检验权限
			// The helper shows its own settings dialog and returns false when any denied
			// permission will no longer be prompted for; the retry dialog appears only when all of
			// them can still be asked.
			if (shouldShowRequestPermissionRationale(mActivity, unPermissions))
			{
				final ApplicationPermissionsDialog mApplicationPermissionsDialog = new ApplicationPermissionsDialog();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("permissions", unPermissions);
				mApplicationPermissionsDialog.setArguments(bundle);
				mApplicationPermissionsDialog.setOnClickSuerListener(new ApplicationPermissionsDialog.OnClickSuerListener()
				{
					// Requests again exactly the permissions the dialog passes back, under the
					// original request code, so the result returns to the same handler.
					@Override
					public void onClickSuer(ArrayList<String> permissions)
					{
						// 请求权限
						ActivityCompat.requestPermissions(mActivity, permissions.toArray(new String[permissions.size()]), requestGetPermission);
					}
				});
				// The timestamp makes each dialog's tag distinct.
				mApplicationPermissionsDialog.show(mActivity.getSupportFragmentManager(), "ApplicationPermissionsDialog" + System.currentTimeMillis());
			}
		} else
		{
			isAccreditSuer = true;
		}
		// Stays false whenever something was denied, whichever dialog was shown.
		return isAccreditSuer;
	}

	/**
	 * 某些权限提示引导
	 * @param mActivity
	 * @param unPermissions
	 * @return
	 */
	public static boolean shouldShowRequestPermissionRationale(final BaseActivity mActivity, ArrayList<String> unPermissions)
	{
		boolean isAccreditSuer = true;
		if (Build.VERSION.SDK_INT >= 23)
		{
			List<String> shouldPermission = new ArrayList<String>();
			for (String permission : unPermissions)
			{
				// Collected when the activity says no rationale should be shown; after a denial,
				// this means the system dialog will not appear again.
				if (!mActivity.shouldShowRequestPermissionRationale(permission))
				{
					shouldPermission.add(permission);
				}
			}
			if (!shouldPermission.isEmpty())
			{
				StringBuffer stringBuffer = new StringBuffer();
				int index = 0;
				for (String permission : shouldPermission)
				{
					// The index puts a separator before every entry after the first. It advances
					// even for permissions with no text, so an unlisted permission can still add a
					// separator.
					if (index > 0)
					{
						stringBuffer.append("。");
					}
					// Only four permissions have explanatory text; any other permission adds
					// nothing to the message.
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						stringBuffer.append("存储权限是必须的，否则我们无法为您提供发送语音的服务");
					} else if (permission.equals(Manifest.permission.CAMERA))
					{
						stringBuffer.append("摄像头权限是必须的，否则我们无法为您提供视频门诊的服务");
					} else if (permission.equals(Manifest.permission.RECORD_AUDIO))
					{
						stringBuffer.append("语音权限是必须的，否则我们无法为您提供门诊通话的服务");
					} else if (permission.equals(Manifest.permission.READ_PHONE_STATE))
					{
						stringBuffer.append("电话状态权限是必须的，否则我们无法为您提供联系客服的服务");
					}
					index++;
				}
				ExplainPermissionsDialog mExplainPermissionsDialog = new ExplainPermissionsDialog();
				Bundle bundle = new Bundle();
				bundle.putString("promptContent", stringBuffer.toString());
				mExplainPermissionsDialog.setArguments(bundle);
				mExplainPermissionsDialog.setOnClickSuerListener(new ExplainPermissionsDialog.OnClickSuerListener()
				{

					@Override
					public void onClickSuer()
					{
						// Opens this app's details page in system settings, where the user can
						// grant the permission by hand.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
						mActivity.startActivity(intent);
						mActivity.finishActivity();
					}
				});
				mExplainPermissionsDialog.show(mActivity.getSupportFragmentManager(), "explainPermissionsDialog" + System.currentTimeMillis());
				// Returns false after showing the dialog so the caller does not also show its
				// retry dialog.
				return false;
			}
		}
		// true below API 23, or when every permission may still be prompted for.
		return isAccreditSuer;
	}

}
