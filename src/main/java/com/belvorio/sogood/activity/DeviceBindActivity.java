/*
 * Walks the user through connecting a Bluetooth LE device by toggling four step groups. Step 1
 * shows when no target device is connected, step 2 while connected or retrying, step 21 after a
 * scan stops, and step 3 once the adapter reports a successful bind. In onCreate the screen
 * registers as BleManager's listener and starts a connect, then reacts to state, connection and
 * scan callbacks. Connection callbacks change connectedGatts, the list shared with
 * DeviceBindAdapter, and post a message to ActivityHandler so the adapter refresh runs on the main
 * thread; the adapter reports bind results through onResult.
 */
package com.belvorio.sogood.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.R;
import com.belvorio.sogood.adapter.DeviceBindAdapter;
import com.belvorio.sogood.base.BaseActivity;
import com.belvorio.sogood.player.WakeupManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class DeviceBindActivity extends BaseActivity implements BleManager.BleCallback, DeviceBindAdapter.ConnectResultListener {

    @BindView(R.id.btn_set_bt) TextView btnSetBt;
    @BindView(R.id.btn_retry) TextView btnRetry;
    @BindView(R.id.btn_finish) TextView btnFinish;
    @BindView(R.id.group_step_1) Group groupStep1;
    @BindView(R.id.group_step_2) Group groupStep2;
    @BindView(R.id.group_step_2_1) Group groupStep21;
    @BindView(R.id.group_step_3) Group groupStep3;
    @BindView(R.id.rv_list) RecyclerView rvList;

    private DeviceBindAdapter adapter;
    /**
     * Same list instance the adapter displays; it is emptied entirely on any disconnect.
     */
    private ArrayList<BluetoothGatt> connectedGatts;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler constructor ties it to
     * the main looper.
     */
    private ActivityHandler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind);
        ButterKnife.bind(this);
        initBle();
        loadBoundDevice();
    }

    private void initBle() {
        // The handler exists before setListener so BLE callbacks have somewhere to post.
        handler = new ActivityHandler(new SoftReference<>(this));
        // Scanning is switched on here; DeviceInfoActivity switches it off after an unbind.
        BleManager.getInstance().setScanEnabled(true);
        BleManager.getInstance().setListener(this);
        BleManager.getInstance().connect();
        connectedGatts = new ArrayList<>();
        adapter = new DeviceBindAdapter(this, connectedGatts);
        adapter.setListener(this);
    }

    /**
     * 显示当前连接步骤及已连接的设备
     */
    private void loadBoundDevice() {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // Step 2 is chosen whenever the target is connected, but the gatt is listed only if
        // isGattConnected also holds.
        if (BleManager.getInstance().isTargetConnected()) {
            showStep(2);
            if (BleManager.getInstance().isGattConnected()) {
                connectedGatts.add(BleManager.getInstance().getGatt());
                adapter.notifyDataSetChanged();
            }
        } else {
            showStep(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A closing screen lets go of the BLE manager before the screen below registers again.
        if (isFinishing())
            BleManager.getInstance().setListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each handled step shows exactly one group and hides the other three; any value other than 1,
     * 2, 21 or 3 leaves visibility unchanged.
     */
    public void showStep(int step) {
        switch (step) {
            case 1:
                groupStep1.setVisibility(View.VISIBLE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.GONE);
                groupStep3.setVisibility(View.GONE);
                break;
            case 2:
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.VISIBLE);
                groupStep21.setVisibility(View.GONE);
                groupStep3.setVisibility(View.GONE);
                break;
            case 21:
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.VISIBLE);
                groupStep3.setVisibility(View.GONE);
                break;
            case 3:
                groupStep1.setVisibility(View.GONE);
                groupStep2.setVisibility(View.GONE);
                groupStep21.setVisibility(View.GONE);
                groupStep3.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onBleNotSupported() {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void onConnectStateChanged(boolean connected, BluetoothGatt gatt) {
        if (connected) {
            // Each connect event appends to the list; message 1 then asks the handler to notify
            // the adapter.
            connectedGatts.add(gatt);
        } else {
            connectedGatts.clear();
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onScanError(int error) {

    }

    @Override
    public void onBleStateChanged(int state) {
        // State 7 re-checks the target connection to choose step 2 or step 1; states 6 and 8 go to
        // step 1, and other values are ignored.
        switch (state) {
            case 6:
                showStep(1);
                break;
            case 7:
                if (BleManager.getInstance().isTargetConnected()) {
                    showStep(2);
                } else {
                    showStep(1);
                }
                break;
            case 8:
                showStep(1);
                break;
        }
    }

    @Override
    public void showScanning() {

    }

    @Override
    public void onScanStopped() {
        showStep(21);
    }

    @OnClick({R.id.btn_set_bt, R.id.btn_retry, R.id.btn_finish, R.id.img_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_set_bt:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.btn_retry:
                // Shows the connecting step before starting a new connect attempt.
                showStep(2);
                BleManager.getInstance().connect();
                break;
            case R.id.btn_finish:
            case R.id.img_close:
                finish();
                break;
        }
    }

    @Override
    public void onResult(boolean success, final String failMsg) {
        if (success) {
            // Message 2 moves the screen to step 3 on the handler's thread, while wakeup starts
            // right here.
            handler.sendEmptyMessage(2);
            WakeupManager.getInstance().startWakeup();
        } else {
            // Failures with an empty message, or that arrive while the screen is closing, show no
            // alert.
            if (!TextUtils.isEmpty(failMsg) && !isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.getInstance().showAlert(DeviceBindActivity.this, failMsg);
                    }
                });
            }
        }
    }

    /**
     * Non-static inner class, so handleMessage uses the enclosing activity's adapter and showStep
     * directly.
     */
    class ActivityHandler extends Handler {
        private SoftReference<DeviceBindActivity> activityRef;

        public ActivityHandler(SoftReference<DeviceBindActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the soft reference has been cleared.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    showStep(3);
                    break;
            }
        }
    }
}
