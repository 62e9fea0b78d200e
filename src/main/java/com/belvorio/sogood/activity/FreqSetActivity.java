/*
 * Lets the user view and set a frequency on a Bluetooth device, with one decimal place, from 87.0
 * upward. On creation it registers a response callback and asks the device for its current value,
 * and each reply is shown on the label and seek bar. Dragging the seek bar updates the label live
 * but sends only on release, while the dialog path updates the screen and sends at once. The
 * shared `freq` field holds the last value from any of these sources. The callback is cleared in
 * onDestroy.
 */
package com.belvorio.sogood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.BaseActivity;
import com.belvorio.sogood.dialog.FreqSetDialog;

/*
 * 设置频率
 * */
public class FreqSetActivity extends BaseActivity {

    @BindView(R.id.tv_device_info)
    TextView tvDeviceInfo;
    @BindView(R.id.tv_freq)
    TextView tvFreq;
    @BindView(R.id.sb_freq)
    SeekBar sbFreq;

    /**
     * Lower bound of the range, in whole units; seek bar progress counts tenths above it.
     */
    private final int defaultFreq = 87;
    private float freq = defaultFreq;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_freq);
        ButterKnife.bind(this);
        BleManager.getInstance().setResponseCallback(new BleManager.DataListener() {
            @Override
            public void onResponse(byte[] responseValue) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bytes 1 and 2 are joined as text into whole and tenths, so a reply {x,
                        // 98, 5} becomes 98.5.
                        byte high = responseValue[1];
                        byte low = responseValue[2];
                        freq = Float.parseFloat(high + "." + low);
                        Logger.logInfo(tag, "run: --设备传来的值-->" + freq);
                        // Runs on the UI thread because the callback may arrive off it and this
                        // touches views.
                        setFrequency(freq);
                    }
                });

            }
        });

        // The "ledrive" build asks for the current value by writing the single byte 0x02; other
        // builds request a read and get the reply through the callback above.
        if (getString(R.string.file_name).equals("ledrive")) {
            BleManager.getInstance().sendMessage(new byte[]{0x02});
        } else {
            BleManager.getInstance().requestResponseRead();
        }
        setupSeekBar();
    }

    private void setFrequency(float freq) {
        this.freq = freq;
        // Converts to tenths above 87.0, so 98.5 gives 985 - 870 = 115. This fires
        // onProgressChanged, which only recomputes the label and sends nothing.
        sbFreq.setProgress((int) (freq * 10 - defaultFreq * 10));
        tvFreq.setText(freq + "");
    }

    private void setupSeekBar() {
        sbFreq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of setFrequency: progress 115 gives 11.5 + 87 = 98.5.
                freq = (float) seekBar.getProgress() / 10 + defaultFreq;
                tvFreq.setText(freq + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                freq = (float) seekBar.getProgress() / 10 + defaultFreq;
                // Sending only on release writes one command per drag, not one per step.
                sendFrequency(freq);
            }
        });
    }

    private void sendFrequency(float freq) {
        String text = freq + "";
        Logger.logInfo(tag, "onStopTrackingTouch: ---->" + text);
        // Both parts stay 0 if the text has no dot; Float text from concatenation normally has
        // one, such as "87.0".
        int wholePart = 0;
        int tenths = 0;
        if (text.contains(".")) {
            String[] strFreq = text.split("\\.");
            wholePart = Byte.decode(strFreq[0]);// 整数部分
            tenths = Byte.decode(strFreq[1]);// 小数部分
        }
        // Command byte 0x01 then whole and tenths, so 98.5 is sent as {0x01, 98, 5}.
        byte[] command = {0x01, (byte) wholePart, (byte) tenths};
        BleManager.getInstance().sendMessage(command);
    }

    @Override
    protected void onDestroy() {
        // Clears the callback so later device replies no longer reach this activity's views.
        BleManager.getInstance().setResponseCallback(null);
        super.onDestroy();
    }

    @OnClick({R.id.tv_back, R.id.tv_device_info, R.id.tv_freq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_device_info:
                startActivity(new Intent(this, DeviceInfoActivity.class));
                break;
            case R.id.tv_freq:
                FreqSetDialog freqSetDialog = new FreqSetDialog();
                freqSetDialog.setFreqListener(new FreqSetDialog.FreqChangeListener() {
                    @Override
                    public void onFreqChanged(float freq) {
                        setFrequency(freq);
                        sendFrequency(freq);
                    }
                });
                Bundle bundle = new Bundle();
                // The dialog gets the current value under "dt_cur_freq" so it can start from it.
                bundle.putFloat("dt_cur_freq", freq);
                freqSetDialog.setArguments(bundle);
                freqSetDialog.show(getSupportFragmentManager(), "freqsetdialog");
                break;
        }
    }


}
