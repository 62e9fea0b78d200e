/*
 * Shows one row per entry in a list of BluetoothGatt objects and lets the user bind the current
 * BLE target device to the signed-in user. Each row shows the same label, built from BleManager's
 * target address rather than from its own entry. A tap on Connect first asks for confirmation when
 * a different device id is already saved, then calls connectDevice, which asks DeviceBinder to
 * verify the device. The Handler switches the tapped row between spinner and button through
 * selectedHolder. The outcome is saved to PreferenceStore and reported to the listener.
 */
package com.belvorio.sogood.adapter;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.player.DeviceBinder;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.conversation.ConversationPresenter;

import java.util.ArrayList;

public class DeviceBindAdapter extends RecyclerView.Adapter<DeviceBindAdapter.DeviceViewHolder>{

    /**
     * The row whose button was tapped last. The Handler changes only this row, so a second tap
     * before the first result arrives moves the spinner feedback to the new row.
     */
    private DeviceViewHolder selectedHolder;

    /**
     * Only its size is read here, as the row count, and its entries are not used.
     */
    private ArrayList<BluetoothGatt> gattList;
    private Context context;

    private ConnectResultListener listener;

    public void setListener(ConnectResultListener listener) {
        this.listener = listener;
    }

    public DeviceBindAdapter(Context context, ArrayList<BluetoothGatt> gattList) {
        this.context = context;
        this.gattList = gattList;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_device_bind,parent,false);

        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceViewHolder holder, int position) {

        // Strips the colons and keeps the last four characters in upper case. For example,
        // "AA:BB:CC:DD:EE:0F" becomes "AABBCCDDEE0F" and then "EE0F". Fewer than four characters
        // left after stripping would make substring throw.
        String deviceId = BleManager.getInstance().getTargetAddress();
        deviceId = deviceId.replace(":","");
        String subId = deviceId.substring(deviceId.length() - 4,deviceId.length()).toUpperCase();

        holder.nameText.setText(BleManager.btDeviceName + " " + subId);

        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedHolder = holder;
                // Lower case here, unlike the label, because this form is compared with the saved
                // device id and stored as the new one.
                final String lastDeviceId = BleManager.getInstance().getTargetAddress().replace(":","").toLowerCase();

                final String oldDeviceId = PreferenceStore.getInstance().getDeviceId(context);
                // A non-empty saved id that differs means another device is already bound, so the
                // user must confirm before that id is passed on as oldDeviceId. With no saved id,
                // or the same id, no dialog is shown and null is passed.
                if (!TextUtils.isEmpty(oldDeviceId) && !lastDeviceId.equals(oldDeviceId)){
                    AppHelper.getInstance().showConfirmDialog(context,context.getString(R.string.has_old_device),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectDevice(lastDeviceId,oldDeviceId);
                        }
                    });
                }else{
                    connectDevice(lastDeviceId,null);
                }
            }
        });
    }

    private void connectDevice(final String deviceId,String oldDeviceId){
        // Verification needs a user id. Without one, permissions are requested with request code
        // 11 instead, and the row's state does not change.
        if (!TextUtils.isEmpty(DeviceBinder.getInstance().getUserId())){
            // Message 2 hides the button and shows the spinner, and message 1 in either callback
            // reverses this.
            handler.sendEmptyMessage(2);
            DeviceBinder.getInstance().verifyDevice(context, deviceId, oldDeviceId, new DeviceBinder.ResultCallback() {
                @Override
                public void onSuccess(String userId) {
                    handler.sendEmptyMessage(1);
                    // On success the device id and the returned user id are stored before
                    // ConversationPresenter receives them and the listener is told.
                    PreferenceStore.getInstance().setDeviceId(context,deviceId);
                    PreferenceStore.getInstance().setAvailable(context,userId);
                    ConversationPresenter.getInstance().submit(userId,deviceId);

                    if (listener != null){
                        listener.onResult(true,null);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    handler.sendEmptyMessage(1);
                    // On failure the saved device id is set to null before the listener receives
                    // the message.
                    PreferenceStore.getInstance().setDeviceId(context,null);
                    if (listener != null){
                        listener.onResult(false,msg);
                    }
                }
            });
        }else{
            DeviceChecker.getInstance().requestPermissions(context,11);        }

    }

    @Override
    public int getItemCount() {
        int length = 0;
        if (gattList != null){
            length = gattList.size();
        }
        return length;
    }

    /**
     * Holds the row's name label, its connect button and the spinner shown while verification
     * runs.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText,connectButton;
        ProgressBar progressBar;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            connectButton = itemView.findViewById(R.id.btn_connect);
            progressBar = itemView.findViewById(R.id.pb_load);
        }
    }

    /**
     * Bound to the looper of the thread that creates the adapter, so the row changes requested
     * from DeviceBinder's callbacks run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1:
                    if (selectedHolder != null){
                        selectedHolder.progressBar.setVisibility(View.GONE);
                        selectedHolder.connectButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (selectedHolder != null){
                        selectedHolder.progressBar.setVisibility(View.VISIBLE);
                        selectedHolder.connectButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Receives true and null on success, or false and the failure message.
     */
    public interface ConnectResultListener{
        void onResult(boolean isSuccess , String msg);
    }
}
