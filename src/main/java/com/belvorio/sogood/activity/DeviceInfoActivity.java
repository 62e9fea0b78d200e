/*
 * Shows a code derived from the bound device id, the user id and the bind status, and lets the
 * user pick a default SIM when the phone has more than one. It also unbinds the device through
 * DeviceBinder after the user confirms. The bound id is read from PreferenceStore into boundMac in
 * loadDeviceInfo, and unbindDevice relies on it and on the user id shown in tvUserId. A successful
 * unbind stops BLE scanning, disconnects, clears the stored id and updates the status row on the
 * UI thread.
 */
package com.belvorio.sogood.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.BaseActivity;
import com.belvorio.sogood.player.AudioPlayer;
import com.belvorio.sogood.player.DeviceBinder;
import com.belvorio.sogood.player.PreferenceStore;

public class DeviceInfoActivity extends BaseActivity {
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_mac) TextView tvMac;
    @BindView(R.id.tv_user_id) TextView tvUserId;
    @BindView(R.id.tv_bind) TextView tvBind;
    @BindView(R.id.tv_back) ImageView tvBack;
    @BindView(R.id.rl_unbind) RelativeLayout rlUnbind;
    @BindView(R.id.rg_sims) RadioGroup rgSims;
    @BindView(R.id.rl_sims) RelativeLayout rlSims;
    @BindView(R.id.rb_sim_1) RadioButton rbSim1;
    @BindView(R.id.rb_sim_2) RadioButton rbSim2;
    /**
     * Empty or null when no device is stored; it decides the bind status text and whether the
     * unbind row shows.
     */
    private String boundMac;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info);
        ButterKnife.bind(this);

        loadDeviceInfo();
    }

    private void loadDeviceInfo() {
        boundMac = PreferenceStore.getInstance().getDeviceId(this);
        String macMd5 = "";
        if (!TextUtils.isEmpty(boundMac)) {
            // The suffix is the last six characters of the upper-cased id, so the id needs at
            // least six characters; for example "abc123def" gives "123DEF".
            String upperMac = boundMac.toUpperCase();
            macMd5 = upperMac.substring(upperMac.length() - 6, upperMac.length());
            // The md5 is taken over the id as stored, not upper-cased, and the suffix is appended
            // before the whole string is upper-cased, giving md5("abc123def") upper-cased followed
            // by "123DEF".
            macMd5 = AppHelper.getInstance().md5(boundMac) + macMd5;
            macMd5 = macMd5.toUpperCase();
            tvMac.setText(macMd5);
        }
        // Set even when empty; unbindDevice later sends this text as the user id.
        tvUserId.setText(DeviceBinder.getInstance().getUserId());
        boolean bound = !TextUtils.isEmpty(boundMac);
        tvBind.setText(getString(bound ? R.string.bound : R.string.not_bound));
        if (bound) {
            rlUnbind.setVisibility(View.VISIBLE);
        } else {
            rlUnbind.setVisibility(View.GONE);
        }
        // The SIM row is hidden on single-SIM phones, but the stored default is still applied to
        // the buttons below.
        if (AppHelper.getInstance().hasMultipleSimCards(this)) {
            rlSims.setVisibility(View.VISIBLE);
        } else {
            rlSims.setVisibility(View.GONE);
        }
        int defaultSim = PreferenceStore.getInstance().getDefaultSim(this);
        // Only 1 and 2 check a button; any other stored value leaves both unchecked.
        if (defaultSim == 1) {
            rbSim1.setChecked(true);
        } else if (defaultSim == 2) {
            rbSim2.setChecked(true);
        }
        // Attached after the initial setChecked, so restoring the saved choice does not write it
        // back.
        rgSims.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sim_1:
                        PreferenceStore.getInstance().setDefaultSim(DeviceInfoActivity.this, 1);
                        break;
                    case R.id.rb_sim_2:
                        PreferenceStore.getInstance().setDefaultSim(DeviceInfoActivity.this, 2);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.tv_back, R.id.rl_unbind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_unbind:
                unbindDevice();
                break;
        }
    }

    private void unbindDevice() {
        // Without a user id, permissions are requested with code 11 instead of unbinding; with a
        // user id but no bound id, the click does nothing.
        if (TextUtils.isEmpty(DeviceBinder.getInstance().getUserId())) {
            DeviceChecker.getInstance().requestPermissions(this, 11);
        } else if (AppHelper.getInstance().isNotEmpty(boundMac)) {
            AppHelper.getInstance().showConfirmDialog(this, getString(R.string.confirm_unbind), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Loading shows only after the user confirms, and both callbacks hide it.
                    AppHelper.getInstance().showLoading(getSupportFragmentManager());
                    DeviceBinder.getInstance().unbindDevice(tvUserId.getText().toString(), boundMac, new DeviceBinder.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            BleManager.getInstance().setScanEnabled(false);
                            BleManager.getInstance().disconnect();
                            PreferenceStore.getInstance().setDeviceId(DeviceInfoActivity.this, null);
                            // View changes are posted with runOnUiThread so they run on the UI
                            // thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.getInstance().hideLoading();
                                    tvBind.setText(getString(R.string.not_bound));
                                    rlUnbind.setVisibility(View.GONE);
                                }
                            });
                            AudioPlayer.getInstance().pauseOnInterrupt();
                        }

                        @Override
                        public void onFailure(final String errorCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String unbindFailedMsg = getString(R.string.unbind_failed);
                                    // Error "net" selects the network message, and "1005" selects
                                    // the not-your-device message and also marks the device not
                                    // bound on screen; any other code, or an empty one, keeps the
                                    // generic unbind-failed text.
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        if (errorCode.equals("net")) {
                                            unbindFailedMsg = getString(R.string.unbind_failed_net);
                                        } else if (errorCode.equals("1005")) {
                                            unbindFailedMsg = getString(R.string.not_your_device);
                                            tvBind.setText(getString(R.string.not_bound));
                                            rlUnbind.setVisibility(View.GONE);
                                        }
                                    }
                                    // Every failure case hides loading and then shows an alert.
                                    AppHelper.getInstance().hideLoading();
                                    AppHelper.getInstance().showAlert(DeviceInfoActivity.this, unbindFailedMsg);
                                }
                            });
                        }
                    });
                }
            });
        }

    }
}
