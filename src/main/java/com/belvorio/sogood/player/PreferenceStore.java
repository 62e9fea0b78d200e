/*
 * Keeps the app's persistent settings in the private SharedPreferences file "sogood_info" through
 * one eager singleton. It also has a few helpers that read an asset and format distances. Home and
 * office places are saved as Gson JSON of a MultiOption and handed back as that raw JSON string.
 * Navigation history is one JSON array of at most five MultiOption entries, stored oldest first
 * and returned newest first. The device id and the availability string are tied together: clearing
 * the id clears availability, and isVoiceReady needs both plus a BLE link. All writes go through
 * apply(), so they reach disk asynchronously.
 */
package com.belvorio.sogood.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belvorio.common.device.BleManager;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.MultiOption;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PreferenceStore {
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private final static PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    //获取家的地址
    public String getHomeAddress(Context context) {
        return context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_home_addr", "");
    }

    //获取公司地址
    public String getOfficeAddress(Context context) {
        return context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_office_addr", "");
    }

    public void setRequestKey(Context context, String key) {
        context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_request_key", key).apply();
    }

    //保存导航历史目的地
    public void saveNaviHistory(Context context, MultiOption option) {
        // Clearing the flag before serialising means entries saved here are read back unchosen.
        option.setChoose(false);//--->存入前把当前对象的isChoose置为false
        Gson gson = new Gson();
        String history = context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_navi_history", "");
        JsonArray array = new JsonArray();
        JsonObject entry = gson.fromJson(gson.toJson(option), JsonObject.class);
        if (!TextUtils.isEmpty(history)) {
            // If Gson returns null for the stored text, the branch below is skipped and nothing is
            // saved.
            array = gson.fromJson(history, JsonArray.class);
        }
        if (array != null) {
            boolean isRepeat = false;
            // Duplicates are matched on value1 and value2 together, so a place chosen twice keeps
            // its original slot instead of moving to the newest position.
            for (int i = 0; i < array.size(); i++) {
                MultiOption item = gson.fromJson((JsonObject) array.get(i), MultiOption.class);
                // A stored place without coordinates (geocoded on start) repeats nothing.
                if (item.getValue1() != null && item.getValue1().equals(option.getValue1()) && item.getValue2().equals(option.getValue2())) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                // Caps the list at five: with five entries stored, adding a sixth and then
                // removing index 0 drops the oldest, so [A,B,C,D,E] plus F becomes [B,C,D,E,F].
                if (array.size() >= 5) {
                    array.add(entry);
                    array.remove(0);
                } else {
                    array.add(entry);
                }
                context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_navi_history", gson.toJson(array)).apply();
            }
        }
        Logger.logInfo("leojq", "saveNaviHistory: --存入-->" + gson.toJson(array));
    }

    //获取导航历史目的地
    public ArrayList<MultiOption> getNaviHistory(Context context) {
        ArrayList<MultiOption> list = new ArrayList<>();
        Gson gson = new Gson();
        String history = context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_navi_history", "");
        Logger.logInfo("leojq", "getNaviHistory: --拿出-->" + history);
        if (!TextUtils.isEmpty(history)) {
            JsonArray array = gson.fromJson(history, JsonArray.class);
            if (array != null && array.size() > 0) {
                // Walks the stored array backwards so the most recently saved destination comes
                // first in the returned list.
                for (int i = array.size() - 1; i >= 0; i--) {
                    MultiOption bean = gson.fromJson(((JsonObject) array.get(i)).toString(), MultiOption.class);
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }

    //设置家的地址
    public void setHomeAddress(Context context, MultiOption bean) {
        Gson gson = new Gson();
        String jsonBean = gson.toJson(bean);
        context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_home_addr", jsonBean).apply();
    }

    //设置公司地址
    public void setOfficeAddress(Context context, MultiOption bean) {
        Gson gson = new Gson();
        String jsonBean = gson.toJson(bean);
        context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_office_addr", jsonBean).apply();
    }

    public String readAiuiConfig(Context context) {
        String config = "";
        AssetManager assets = context.getResources().getAssets();
        try {
            // 读取assets目录下的设置
            InputStream ins = assets.open("cfg/aiui_phone.cfg");
            // Sizes the buffer from available(), fills it with one read call and decodes it with
            // the platform default charset; on IOException the empty string is returned.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();
            config = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getDeviceId(Context context) {
        // Unlike most getters here, this defaults to null rather than an empty string;
        // isVoiceReady's TextUtils.isEmpty check treats both as missing.
        return context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_device_id", null);
    }

    public void setDeviceId(Context context, String id) {
        context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_device_id", id).apply();
        if (TextUtils.isEmpty(id)) {   //设置空的时候同时清除available
            // With available cleared, isVoiceReady reports false until a new id and availability
            // are stored.
            setAvailable(context, null);
        }
    }

    public int getDefaultSim(Context context) {
        return context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getInt("sp_default_sim", 1);
    }

    public void setDefaultSim(Context context, int sim) {
        context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putInt("sp_default_sim", sim).apply();
    }

    public String getAvailable(Context context) {
        return context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_available", "");
    }

    public void setAvailable(Context context, String string) {
        context.getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_available", string).apply();
    }

    public String formatDistance(String distance) {
        Logger.logInfo("Util", "trimDistanceUnit: ---->" + distance);
        String dis = distance;
        // Treats the input as a whole number of metres. Over three characters, it drops the last
        // two digits and puts a point before the final one, so "12345" becomes "123" and then
        // "12.3km". "850" stays in metres as "850m".
        if (dis.length() > 3) {
            dis = distance.substring(0, distance.length() - 2);
            dis = dis.substring(0, dis.length() - 1) + "." + dis.substring(dis.length() - 1, dis.length()) + "km";
        } else {
            dis += "m";
        }
        return dis;
    }

    /**
     * The coordinate accessors use the application context instead of taking one, so they work
     * from code that holds no Context.
     */
    public String getLat() {
        return PicoApplication.getInstance().getContext().getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_lat", "");
    }

    public String getLon() {
        return PicoApplication.getInstance().getContext().getSharedPreferences("sogood_info", Context.MODE_PRIVATE).getString("sp_lon", "");
    }

    public void setLat(String str) {
        PicoApplication.getInstance().getContext().getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_lat", str).apply();
    }

    public void setLon(String str) {
        PicoApplication.getInstance().getContext().getSharedPreferences("sogood_info", Context.MODE_PRIVATE).edit().putString("sp_lon", str).apply();
    }

    /**
     * 语音是否可用
     *
     * @return true 可用 false 不可用
     */
    public boolean isVoiceReady() {
        boolean connect = BleManager.getInstance().isGattConnected();
        Context context = PicoApplication.getInstance().getContext();
        // When the file_name string resource equals this value, the BLE connection check is
        // skipped and only the stored id and availability decide.
        if (context.getString(R.string.file_name).equals("SOGOOD")) {
            connect = true;
        }
        String available = PreferenceStore.getInstance().getAvailable(context);
        String id = PreferenceStore.getInstance().getDeviceId(context);
        return connect && !TextUtils.isEmpty(available) && !TextUtils.isEmpty(id);
    }
}
