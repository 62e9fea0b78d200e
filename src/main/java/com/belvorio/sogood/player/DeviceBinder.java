/*
 * Sends device-unlink and device-validate requests to the server and turns the reply header's
 * errcode into calls on a ResultCallback. Both requests have the same JSON shape: a header with
 * the request kind, manufacturer and sdkType, and a payload with device and user ids. Each is
 * posted asynchronously to serverUrl plus "/dev/v1", so the callbacks run on an OkHttp worker
 * thread rather than the caller's thread. Validation takes its user id from getUserId, which reads
 * a stored id from external storage or creates a random UUID and writes it back on a background
 * thread. One eager instance is shared through getInstance.
 */
package com.belvorio.sogood.player;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.PicoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBinder {
    private final String tag = getClass().getName();
    private final ConnectionManager connection = ConnectionManager.getInstance();
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final DeviceBinder instance = new DeviceBinder();
    private DeviceBinder() {

    }

    /**
     * Results reach the callback as follows: a network failure gives onFailure("net"), errcode 0
     * gives onSuccess(""), 1002 or 1005 clears the stored device id and gives onFailure("1005"),
     * and any other code passes the server's errmsg. If the reply has no "header", or parsing
     * throws, neither callback method runs.
     */
    public void unbindDevice(String userId, String deviceId, final ResultCallback callback) {
        JsonObject rootRequest = new JsonObject();
        JsonObject headerObj = new JsonObject();
        JsonObject payloadObj = new JsonObject();

        // header obj
        headerObj.addProperty("request", "unlink");
        headerObj.addProperty("manufacturer", AppConfig.manufacturer);
        headerObj.addProperty("sdkType", AppConfig.assistantTag);

        // payload obj
        payloadObj.addProperty("deviceId", deviceId);
        payloadObj.addProperty("userId", userId);

        rootRequest.add("header", headerObj);
        rootRequest.add("payload", payloadObj);

        String requestJson = rootRequest.toString();
        Logger.logInfo(tag, "unBindDevice: ---request info--->" + requestJson);
        // Each request builds its own client; nothing is shared between calls.
        OkHttpClient okh = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), requestJson);
        Request request = new Request.Builder().url(AppConfig.serverUrl + "/dev/v1").post(requestBody).build();
        okh.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("net");
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {

                // The body can be read only once, so the string is kept and used for both logging
                // and parsing.
                String res = r.body().string();
                Logger.logInfo(tag, "onResponse: ---res-->" + res);

                try {
                    JSONObject resObj = new JSONObject(res);
                    if (resObj.has("header")) {
                        JSONObject header = resObj.getJSONObject("header");
                        int errcode = header.getInt("errcode");
                        String errmsg = header.getString("errmsg");

                        if (errcode == 0) {
                            callback.onSuccess("");
                        } else {
                            // Both codes are reported to the caller as "1005". Before that, the
                            // saved device id is set to null through PreferenceStore, using the
                            // application context, so later code no longer sees a bound device.
                            if (errcode == 1002 || errcode == 1005) {
                                Context context = PicoApplication.getInstance().getContext();
                                PreferenceStore.getInstance().setDeviceId(context, null);
                                callback.onFailure("1005");
                            } else {
                                callback.onFailure(errmsg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The reply is routed by the header's errsrc. For "validate", errcode 0 passes the payload key
     * to onSuccess; 1000, 1001, 1002 and 1003 map to localized strings read from context; other
     * codes pass errmsg. For "unlink", only a nonzero errcode is reported. An errcode of 0 under
     * "unlink", an unknown errsrc or a missing errsrc produce no callback at all.
     */
    public void verifyDevice(final Context context, String deviceId, String previousId, final ResultCallback callback) {
        TextUtils.isEmpty(previousId);

        JsonObject rootRequest = new JsonObject();
        JsonObject headerObj = new JsonObject();
        JsonObject payloadObj = new JsonObject();

        // header obj
        headerObj.addProperty("request", "validate");
        headerObj.addProperty("manufacturer", AppConfig.manufacturer);
        headerObj.addProperty("sdkType", AppConfig.assistantTag);

        // payload obj
        payloadObj.addProperty("deviceId", deviceId);
        // Without both storage permissions getUserId returns "", and that empty id is sent as is.
        payloadObj.addProperty("userId", getUserId());
        payloadObj.addProperty("unlinkDeviceId", previousId);

        rootRequest.add("header", headerObj);
        rootRequest.add("payload", payloadObj);

        String requestJson = rootRequest.toString();
        Logger.logInfo(tag, "sendVerifyInfoToServer: ---request info--->" + requestJson);
        OkHttpClient okh = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), requestJson);
        Request request = new Request.Builder().url(AppConfig.serverUrl + "/dev/v1").post(requestBody).build();
        okh.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike unbindDevice, the failure reason here is the exception's message, which
                // may be null.
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response r) throws IOException {

                String res = r.body().string();
                Logger.logInfo(tag, "onResponse: ---res-->" + res);
                try {
                    JSONObject resObj = new JSONObject(res);
                    if (resObj.has("header")) {
                        JSONObject header = resObj.getJSONObject("header");
                        int errcode = header.getInt("errcode");
                        String errmsg = header.getString("errmsg");

                        if (header.has("errsrc")) {
                            String errsrc = header.getString("errsrc");
                            if (errsrc.equals("validate")) {
                                if (errcode == 0) {
                                    // The payload is read only on success. A missing "payload" or
                                    // "key" throws JSONException, which is caught below, so the
                                    // callback is never called.
                                    JSONObject payload = resObj.getJSONObject("payload");
                                    String key = payload.getString("key");
                                    callback.onSuccess(key);
                                } else {
                                    switch (errcode) {
                                        case 1002:
                                            callback.onFailure(context.getString(R.string.user_invalid));
                                            break;
                                        case 1001:
                                            callback.onFailure(context.getString(R.string.manufacture_invalid));
                                            break;
                                        case 1003:
                                            callback.onFailure(context.getString(R.string.device_invalid));
                                            break;
                                        case 1000:
                                            callback.onFailure(context.getString(R.string.insufficient_key));
                                            break;
                                        default:
                                            callback.onFailure(errmsg);
                                            break;
                                    }

                                }
                            } else if (errsrc.equals("unlink")) {
                                if (errcode != 0) {
                                    callback.onFailure(errmsg);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static DeviceBinder getInstance() {
        return instance;
    }

    /**
     * The id is read or created only when both READ and WRITE external storage permissions are
     * granted; otherwise the result is "". When the file gives an empty string, a new UUID is
     * returned at once. It is saved as "user_info.txt" under appDirectory on a separate thread, so
     * the method can return before the file is written.
     */
    public String getUserId() {
        Context context = PicoApplication.getInstance().getContext();
        String userId = "";
        if (ContextCompat.checkSelfPermission(
                context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            userId = readFile(connection.userInfoFile);
            if (TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
                writeFile(userId.getBytes(), connection.appDirectory, "user_info.txt", false, false);
            }
        }
        return userId;
    }

    /**
     * Returns "" when the file does not exist or when any exception occurs. Otherwise it reads the
     * file in one read into a buffer sized by available() and decodes it as UTF-8.
     */
    private String readFile(String filePath) {
        File file = new File(filePath);
        String str = "";

        if (file.exists()) {
            try {
                Logger.logInfo(tag, "readFileSdcardFile: ----读取文件--->" + filePath);
                FileInputStream in = new FileInputStream(filePath);
                // 获取文件长度
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                str = new String(buffer, "UTF-8");
                Logger.logInfo(tag, "readFileSdcardFile: ---->" + str);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    /**
     * Both methods are called from OkHttp's callback thread, so an implementation that touches the
     * UI must switch threads itself.
     */
    public interface ResultCallback {
        void onSuccess(String result);
        void onFailure(String reason);
    }

    private final byte markerStart = (byte) -128;
    private final byte markerEnd = (byte) -127;
    private final byte[] marker = {(byte) 255, (byte) 85};
    private final int length = 4;
    private static ByteBuffer buffer = ByteBuffer.allocate(128);

    /**
     * Each call starts a new thread and returns at once. The write happens only when the external
     * storage state is "mounted", and the method quietly stops if the directory is missing and
     * mkdirs fails. The path is dir and fileName joined with no separator, so dir must end with
     * one; an empty fileName falls back to "app_log.txt". Append mode seeks to the end and can add
     * a newline, while the other mode truncates and overwrites the file.
     */
    private static synchronized void writeFile(@NonNull final byte[] data, @Nullable final String dir, @Nullable final String fileName, final boolean isAppend, final boolean hasNewLine) {
        new Thread(new Runnable() {
            public void run() {
                RandomAccessFile raf = null;
                FileOutputStream out = null;
                try {
                    if (Environment.getExternalStorageState().equals("mounted")) {

                        File defaultFile = new File(dir);
                        if (!defaultFile.exists()) {
                            if (!defaultFile.mkdirs()) {
                                return;
                            }
                        }
                        File file;
                        if (TextUtils.isEmpty(fileName)) {
                            file = new File(dir + "app_log.txt");
                        } else {
                            file = new File(dir + fileName);
                        }
                        if (isAppend) {
                            raf = new RandomAccessFile(file, "rw");
                            raf.seek(file.length());
                            raf.write(data);
                            if (hasNewLine) {
                                raf.write("\n".getBytes());
                            }
                        } else {
                            out = new FileOutputStream(file);
                            out.write(data);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes whichever of the two streams was opened; the other is still null.
                    try {
                        if (raf != null) {
                            raf.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }
}
