/*
 * Base screen that, on every start, asks DeviceChecker to request permissions with request code
 * 11. When a result arrives with that code, it writes each grant value into the status map
 * DeviceChecker returns. It also pairs the analytics SDK's resume and pause calls with the
 * activity's own, and tracks whether the system has saved the instance state.
 */
package com.belvorio.sogood.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belvorio.common.device.DeviceChecker;
import com.belvorio.common.device.Logger;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;

/**
 * 基础Activity，负责统计与权限结果处理
 */
public class BaseActivity extends AutoLayoutActivity {

    protected final String tag = getClass().getName();
    /**
     * True between onSaveInstanceState and a later onRestoreInstanceState.
     */
    protected boolean instanceSaved;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, not only the first, so returning to the screen asks again; the
        // code 11 must match the check in onRequestPermissionsResult.
        DeviceChecker.getInstance().requestPermissions(this, 11);

    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        Logger.logInfo(tag, "onResume  onResume  onResume  onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.logInfo(tag, "onSaveInstanceState: ---被回收-->");
        instanceSaved = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instanceSaved = false;

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        Logger.logInfo(tag, "onPause  onPause  onPause  onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 11) {
            Logger.logInfo(tag, "onRequestPermissionsResult: ---收到结果-->");
            if (permissions.length > 0 && grantResults.length > 0) {

                HashMap<String, Integer> status = DeviceChecker.getInstance().getPermissionStatus();

                for (int i = 0, count = permissions.length; i < count; i++) {

                    // Only permissions already present as keys are updated, so an unexpected
                    // permission in the result is ignored; for example, a result with one known
                    // and one unknown permission changes one entry.
                    if (status.containsKey(permissions[i]))
                        status.put(permissions[i], grantResults[i]);

                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
