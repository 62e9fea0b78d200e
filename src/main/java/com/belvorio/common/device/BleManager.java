/*
 * Finds and keeps a BLE GATT link to the device whose classic Bluetooth headset counterpart is
 * already connected, then exchanges byte messages with it. connect() checks BLE support, adapter
 * state, location and the classic link (which records targetAddress). It then either attaches to
 * an already-connected GATT server with the expected name or runs up to five timed scans, matching
 * the last six bytes of an advertisement's manufacturer data against targetAddress. Once
 * connected, services are discovered, notifications are enabled and the listener is told; incoming
 * reads and notifications are split between responseCallback and listener. Status changes go as
 * numbered messages through a static BleHandler to BleCallback, and a dropped link triggers an
 * automatic reconnect.
 */
package com.belvorio.common.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BleManager implements AppContextHolder.BluetoothListener {
    /**
     * Static initializers run in textual order, so appContext must stay first: every string below
     * reads from it when the class loads, which requires PicoApplication to be set up before
     * BleManager is first touched.
     */
    private static Context appContext = PicoApplication.getInstance().getContext();
    private static final String bleServerName = appContext.getString(R.string.BLE_SERVER_NAME);
    public static final String btDeviceName = appContext.getString(R.string.BT_DEVICE_NAME);
    //广播
    private static final String notifyServiceUuidString = appContext.getString(R.string.SERVICE_NOTIFY_UUID);
    private static final String notifyCharUuidString = appContext.getString(R.string.CHARACTERISTIC_NOTIFY_UUID);
    //写通道
    private static final String writeServiceUuidString = appContext.getString(R.string.SERVICE_WRITE_UUID);
    private static final String writeCharUuidString = appContext.getString(R.string.CHARACTERISTIC_WRITE_UUID);
    private static final String writeResponseUuidString = appContext.getString(R.string.CHARACTERISTIC_WRITE_RESPONSE_UUID);

    /**
     * Bluetooth SIG Battery Service and Battery Level characteristic UUIDs in their 128-bit form.
     */
    private static final UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Static and shared by every callback; while it is null, BleHandler drops all status messages
     * and notifications that are not responses are discarded.
     */
    private static BleCallback listener;
    private static BluetoothLeScanner leScanner;
    private static BluetoothGatt gatt;
    /**
     * Set in processScanRecord when an advertisement matches. While it is non-null, further scan
     * results are ignored, connect() does nothing after its checks, and the scan timeout stops
     * re-scanning; disconnect() clears it.
     */
    private BluetoothDevice targetDevice;
    /**
     * Filled by isTargetConnected() with the classic device's address, and compared against
     * advertised MACs in processScanRecord.
     */
    private String targetAddress;
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothGattCallback bluetoothGattCallback;
    private static BleManager instance;
    /**
     * Receives command replies: reads of the write-response characteristic and notifications whose
     * first byte is 0x02.
     */
    private DataListener responseCallback;
    private static List<ScanFilter> scanFilters;
    private static ScanSettings scanSettings;
    /**
     * When false, connect() returns right after the BLE feature check, so no scan or GATT
     * connection is started.
     */
    private static boolean scanEnabled = true;
    private static ScanCallback scanCallback;
    private Context context;
    /**
     * Milliseconds from startScan() to the timeout that stops the round; the scan itself starts
     * 200 ms in, so each round listens for about 4800 ms.
     */
    private static final int SCAN_DELAY_TIME = 5000;
    /**
     * Counts scan rounds actually started in the current sequence; the limit of 5 is checked in
     * startScan().
     */
    private static int scanRetryCount = 0;
    /**
     * Parsed once in initFields() from the string resources above and used by sendMessage and
     * notification setup.
     */
    private static UUID notifyServiceUuid;
    private static UUID writeServiceUuid;
    private static UUID notifyCharUuid;
    private static UUID writeCharUuid;
    private static UUID writeResponseUuid;

    //是否使用scan
    public void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
    }

    public void setListener(BleCallback bleCallback) {
        listener = bleCallback;
    }

    /**
     * Does nothing when there is no GATT connection or its write service is not (yet) discovered.
     * The result of the write is only logged.
     */
    public void sendMessage(byte[] message) {
        // writeCharacteristic is asynchronous on Android; the logged boolean only tells whether
        // the write was accepted for sending.
        if (gatt != null && gatt.getService(writeServiceUuid) != null && gatt.getService(writeServiceUuid).getCharacteristic(writeCharUuid) != null) {
            Logger.logInfo("BLEManager", "sendBLEMessage: ---发送消息--->" + AppHelper.getInstance().bytesToHex(message));
            BluetoothGattCharacteristic characteristic = gatt.getService(writeServiceUuid).getCharacteristic(writeCharUuid);
            characteristic.setValue(message);
            boolean result = gatt.writeCharacteristic(characteristic);
            Logger.logInfo("BLEManager", "generateCompleteCommandAndSend: ---发送结果-->" + result);
        }
    }

    /**
     * The value arrives later in onCharacteristicRead, which hands it to responseCallback because
     * its UUID matches writeResponseUuidString.
     */
    public void requestResponseRead() {
        if (gatt != null && gatt.getService(UUID.fromString(writeServiceUuidString)) != null) {
            BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(writeServiceUuidString)).getCharacteristic(UUID.fromString(writeResponseUuidString));
            gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * The connection is disconnected only while the classic target is connected; in both cases it
     * is closed and the reference dropped. targetDevice is cleared, so the next connect() searches
     * again.
     */
    public void disconnect() {
        if (gatt != null) {
            if (isTargetConnected()) {
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            } else {
                gatt.close();
                gatt = null;
            }
        }
        targetDevice = null;
    }

    /**
     * The first call builds the instance and then the handler; the callbacks built in the
     * constructor only use the handler when they later fire, so this order holds.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
            // Handler's no-argument constructor binds to the calling thread's Looper, so the first
            // getInstance() call must run on a Looper thread; every handler message and delayed
            // connect runs there.
            handler = new BleHandler(new SoftReference<BleManager>(instance));
        }
        return instance;
    }

    /**
     * The field is set only on STATE_CONNECTED and cleared by disconnect(), so this is true from
     * connection onward, even before services are discovered.
     */
    public boolean isGattConnected() {
        return gatt != null;
    }

    /**
     * True while a scan sequence is under way: from the first started round until the rounds run
     * out or a connection succeeds, both of which reset the round count.
     */
    public boolean isScanning() {
        return scanRetryCount > 0;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    /**
     * If the system gives no BluetoothManager, bluetoothAdapter stays null and connect() does no
     * scanning.
     */
    private BleManager() {
        bluetoothManager = (BluetoothManager) AppContextHolder.getInstance().getApplicationContext().
                getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        initFields();
        initCallbacks();
    }

    public void setResponseCallback(DataListener responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Checks run in a fixed order, each reporting through the handler and stopping: no BLE feature
     * (17), adapter off (15), location check failed (silently), classic target not connected (13).
     * Only then, and only while targetDevice is null, does it attach or scan.
     */
    public synchronized void connect() {
        if (!context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            //不支持
            handler.sendEmptyMessage(17);
            return;
        }
        if (bluetoothManager != null && scanEnabled) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {//蓝牙没打开
                handler.sendEmptyMessage(15);
                return;
            }
            if (!DeviceChecker.getInstance().checkGps(context)) {
                return;
            }
            // Besides gating, this call stores targetAddress, which processScanRecord needs to
            // match advertisements.
            if (!isTargetConnected()) {//没连上target
                handler.sendEmptyMessage(13);
                return;
            }
            Logger.logInfo("BLEManager", "prepareConnecting: ----->" + targetDevice);
            if (targetDevice == null) {
                Logger.logInfo("BLEManager", "prepareConnecting: --targetDevice is null--->");
                //直接先连上已经连接的BLE
                List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
                if (devices != null && devices.size() > 0) {// 获取已连接的蓝牙设备的列表
                    Logger.logInfo("BLEManager", "prepareConnecting: --现有连接--->");
                    for (int i = 0; i < devices.size(); i++) {
                        BluetoothDevice device = devices.get(i);
                        Logger.logInfo("BLEManager", "已连上的GATT server的mac -->" + device.getAddress());
                        //判断是不是目标device
                        if (AppHelper.getInstance().isNotEmpty(device.getName()) && device.getName().equals(bleServerName)) {//判断是不是蓝牙target
                            //直接连device
                            device.connectGatt(context, false, bluetoothGattCallback);
                            break;
                        } else {
                            // Scanning starts only when the last entry is reached without a name
                            // match; with three connected devices and none named bleServerName,
                            // startScan runs once, at i == 2.
                            if (i == devices.size() - 1) {
                                //没有
                                startScan();
                            }
                        }
                    }
                } else {
                    startScan();
                }
            }
        }
    }

    /**
     * Returns true only when a bonded device named btDeviceName reports itself connected; its
     * address is saved in targetAddress before returning.
     */
    public boolean isTargetConnected() {
        // The classic headset link must be up before the bonded list is checked.
        if (bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {//蓝牙连上
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();//获取BT已配对的列表
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    try {
                        String deviceName = device.getName();
                        if (AppHelper.getInstance().isNotEmpty(deviceName) && deviceName.equals(btDeviceName)) {//验证是不是目标BT设备
                            //使用反射，判断是否连接
                            Method isConnected = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                            isConnected.setAccessible(true);
                            boolean isConnect = (Boolean) isConnected.invoke(device, (Object[]) null);
                            if (isConnect) {//判断是已经连上target
                                targetAddress = device.getAddress();
                                Logger.logInfo("BLEManager", "isConnectToTargetDevice: --已连接上的BT-->" + targetAddress);
                                return device.getName().equals(btDeviceName);
                            }
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Also registers this instance with AppContextHolder, which then calls onBluetoothStateChanged
     * and onBluetoothConnectionChanged.
     */
    private void initFields() {
        context = PicoApplication.getInstance().getContext();
        AppContextHolder.getInstance().setBluetoothListener(this);
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanFilters = new ArrayList<>();
        notifyServiceUuid = UUID.fromString(notifyServiceUuidString);
        writeServiceUuid = UUID.fromString(writeServiceUuidString);
        notifyCharUuid = UUID.fromString(notifyCharUuidString);
        writeCharUuid = UUID.fromString(writeCharUuidString);
        writeResponseUuid = UUID.fromString(writeResponseUuidString);
    }

    private void initCallbacks() {
        //实例化蓝牙GATT连接对象
        bluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Logger.logInfo("BLEManager", "onConnectionStateChange: --连接ble结果-->" + newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleManager.this.gatt = gatt;
                    //发现蓝牙服务
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BleManager.this.gatt != null) {
                                BleManager.this.gatt.discoverServices();
                            }
                        }
                    }, 300);
                    // Ends the scan sequence, so isScanning() returns false once linked.
                    resetScanCount();
                } else {//连接断开
                    Logger.logInfo("BLEManager", "onConnectionStateChange: ---BLE断开 err code--->" + status);
                    // On any non-connected state, the handle is closed and dropped (a failed
                    // attempt's handle was never stored) and the listener is told. A full
                    // connect() is retried after 1500 ms.
                    if (gatt != BleManager.this.gatt) {
                        gatt.close();
                    }
                    disconnect();
                    handler.sendEmptyMessage(12);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                enableNotification(notifyServiceUuid, notifyCharUuid);
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                String characteristicUuid = characteristic.getUuid().toString();
                Logger.logInfo("BLEManager", "onCharacteristicRead: --from uuid-->" + characteristicUuid);
                Logger.logInfo("BLEManager", "onCharacteristicRead: ------>" + AppHelper.getInstance().bytesToHex(characteristic.getValue()));
                if (characteristicUuid.equals(writeResponseUuidString)) {
                    if (responseCallback != null) {
                        Logger.logInfo("BLEManager", "onCharacteristicRead: --handle read-->");
                        responseCallback.onResponse(characteristic.getValue());
                    }
                } else {
                    if (listener != null) {
                        // The byte is widened to int with its sign, so 0xFF arrives as -1 and 0x05
                        // as 5.
                        if (characteristic.getValue().length == 1) {
                            listener.onScanError(characteristic.getValue()[0]);
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] response = characteristic.getValue();
                Logger.logInfo("BLEManager", "onCharacteristicChanged: --收到消息-->" + AppHelper.getInstance().bytesToHex(response));
                if (response[0] == 0x02) {//response
                    if (responseCallback != null) {
                        responseCallback.onResponse(characteristic.getValue());
                    }
                } else {
                    if (listener != null) {
                        listener.onDataReceived(response);
                    }
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }
        };
        scanCallback = new ScanCallback() {
            @Override
            public synchronized void onScanResult(int callbackType, final ScanResult result) {
                super.onScanResult(callbackType, result);
                final BluetoothDevice device = result.getDevice();
                Logger.logInfo("scanlog", "onScanResult: --搜索中-->" + device.getName());
                Logger.logInfo("BLEManager", "onScanResult: ==搜到的mac==>" + device.getAddress());
                //校验
                String deviceName = device.getName();
                if (AppHelper.getInstance().isNotEmpty(deviceName) && deviceName.equals(bleServerName)) {
                    if (targetDevice == null) {
                        if (result.getScanRecord() != null) {
                            byte[] scanData = result.getScanRecord().getBytes();
                            //处理广播报文
                            processScanRecord(device, scanData);
                        }
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Logger.logInfo("scanlog", "onScanFailed: ---搜索失败---->" + errorCode);
            }
        };
    }

    /**
     * Walks the advertisement as BLE AD structures: a length byte followed by that many bytes of
     * type and data. The first long-enough manufacturer structure whose tail equals the classic
     * MAC becomes targetDevice and is connected.
     */
    private void processScanRecord(BluetoothDevice device, byte[] scanData) {
        int index = 0;
        while (index < scanData.length) {
            byte length = scanData[index];
            // Stops at a structure running past the end: with 31 bytes, index 28 and length 5, 5 +
            // 28 + 1 = 34 > 31.
            if (length + index + 1 > scanData.length) {
                break;
            }

            if (length >= 6) {
                // Copies the length byte too, so payload[1] is the AD type; 0xFF is the standard
                // Manufacturer Specific Data type. Six data bytes need length >= 6.
                byte[] payload = new byte[length + 1];
                System.arraycopy(scanData, index, payload, 0, payload.length);
                //Matching the received MAC to the one we are looking for
                if (payload[1] == (byte) 0xFF) {
                    //实例化ble连接
                    byte[] macArray = new byte[6];
                    // The MAC sits in the last six bytes; for length 9 the payload has 10 bytes
                    // and the MAC is payload[4..9].
                    System.arraycopy(payload, payload.length - 6, macArray, 0, 6);
                    String mac = AppHelper.getInstance().bytesToHex(macArray);
                    String lockMac = mac.replace(" ", "").toLowerCase();
                    // Both sides become 12 lowercase hex digits with no separators, so the
                    // advertised bytes compare directly with the classic address.
                    String btMac = targetAddress.replace(":", "").toLowerCase();//真正的BTmac
                    if (btMac.equals(lockMac)) {
                        targetDevice = device;
                        //利用mac去连接
                        Logger.logInfo("BLEManager", "创建BLE连接 device bt mac >" + targetAddress);
                        // The scan is stopped before connecting, and the connect is delayed 200
                        // ms; setting targetDevice also stops the scan timeout from re-scanning.
                        leScanner.stopScan(scanCallback);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //连接GATT服务
                                device.connectGatt(context, false, bluetoothGattCallback);
                            }
                        }, 200);
                        break;
                    }
                }
            }
            // Skips the length byte plus its contents: a structure of length 9 at index 0 moves
            // index to 10.
            index += length + 1;
        }
    }

    /**
     * setCharacteristicNotification only enables local delivery; the device sends notifications
     * once the descriptor is written, done 300 ms later on the main thread.
     */
    private void enableNotification(UUID serviceUUID, UUID characteristicUUID) {
        final BluetoothGattCharacteristic characteristic = gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        final boolean notificationEnabled = gatt.setCharacteristicNotification(characteristic, true);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notificationEnabled) {
                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                    if (descriptors != null) {
                        if (descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                //主动监测描述符
                                gatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
            }
        }, 300);
    }

    /**
     * One scan round: reports showScanning (19), stops any running scan, starts a scan after 200
     * ms and counts it, and after SCAN_DELAY_TIME stops and recurses if nothing matched.
     */
    private synchronized void startScan() {
        handler.sendEmptyMessage(19);
        leScanner.stopScan(scanCallback);
        scanFilters.clear();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName(bleServerName);
        ScanFilter scanFilter = builder.build();
        scanFilters.add(scanFilter);
        // Trace: calls one to five start rounds while the count is 0 to 4, and each start raises
        // it before its timeout fires; the sixth call sees 5, sends 16 and resets, so a sequence
        // is about 25 s.
        if (scanRetryCount < 5 && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {//scan次数不够
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.logInfo("scanlog", "run: ----开始搜索ble---->");
                    if (bluetoothAdapter.isEnabled()) {
                        leScanner.startScan(scanCallback);
                        scanRetryCount++;
                    }
                }
            }, 200);
            //超时手动停止
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A matched device ends the chain here; with the adapter off, the scan is not
                    // stopped and no new round follows.
                    if (targetDevice == null) {
                        Logger.logInfo("scanlog", "run: ----结束搜索ble---->");
                        if (bluetoothAdapter.isEnabled()) {
                            leScanner.stopScan(scanCallback);
                            //再次搜索
                            startScan();
                        }
                    }
                }
            }, SCAN_DELAY_TIME);
        } else {//5次搜索
            // Reaches listener.onScanStopped and ends the sequence so a later connect() gets five
            // fresh rounds.
            handler.sendEmptyMessage(16);
            resetScanCount();
        }
    }

    private void resetScanCount() {
        scanRetryCount = 0;
    }

    @Override
    public void onBluetoothStateChanged(boolean isOn) {
        Logger.logInfo("BLEManager", "onBluetoothStateChanged: --蓝牙打开-->" + isOn);
        if (isOn) {
            handler.sendEmptyMessage(18);
        } else {
            handler.sendEmptyMessage(15);
        }
    }

    @Override
    public void onBluetoothConnectionChanged(boolean isConnected) {
        // true = connected; false = not connected
        Logger.logInfo("BLEManager", "onBluetoothConnectionChanged: ---蓝牙连接变化--->" + isConnected);
        // Once the classic link is up, listener gets onBleStateChanged(7) and connect() runs 1200
        // ms later, when isTargetConnected can succeed.
        if (isConnected) {
            handler.sendEmptyMessage(14);
            //延迟后重新连接
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, 1200);
        } else {
            handler.sendEmptyMessage(13);
        }
    }

    /**
     * Turns the numeric codes sent above into BleCallback calls on the handler's thread; the
     * manager is held only softly, not strongly.
     */
    static class BleHandler extends Handler {
        private SoftReference<BleManager> managerSoftReference;

        BleHandler(SoftReference<BleManager> bleManagerSoftReference) {
            this.managerSoftReference = bleManagerSoftReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving while the referent is gone or listener is null are dropped, not
            // queued.
            if (managerSoftReference.get() != null && listener != null) {
                switch (msg.what) {
                    case 11:
                        listener.onConnectStateChanged(true, gatt);
                        break;
                    case 12:
                        listener.onConnectStateChanged(false, null);
                        break;
                    case 13:
                        listener.onBleStateChanged(8);
                        break;
                    case 14:
                        listener.onBleStateChanged(7);
                        break;
                    case 15:
                        listener.onBleStateChanged(6);
                        break;
                    case 16:
                        listener.onScanStopped();
                        break;
                    case 17:
                        listener.onBleNotSupported();
                        break;
                    case 18:
                        listener.onBleStateChanged(5);
                        break;
                    case 19:
                        listener.showScanning();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created in getInstance(), not at class load, so anything that posts to it must run after the
     * first getInstance() call.
     */
    private static BleHandler handler;

    /**
     * Implemented by the UI layer; every call except onDataReceived and onScanError comes through
     * BleHandler.
     */
    public interface BleCallback {
        void onConnectStateChanged(boolean connected, BluetoothGatt bluetoothGatt);

        void onDataReceived(byte[] message);

        void onBleStateChanged(int status);

        void onScanError(int code);

        void onBleNotSupported();

        void showScanning();

        void onScanStopped();
    }

    /**
     * Receives the raw bytes of a command reply, whether read or notified.
     */
    public interface DataListener {
        void onResponse(byte[] data);
    }

}
