/*
 * Gathers UI, text and device helpers behind a lazily created singleton. The helpers cover
 * dialogs, a loading indicator, snackbars and toasts; string and number conversions; launching
 * apps, calling and contact lookup; and waking the device and checking foreground state. The only
 * shared state is the static loadingDialog, alertDialog and snackbar fields, which let each show
 * method skip a second copy while one is on screen. Several helpers build on others: showAlert
 * falls back to showToast, digitToChinese checks containsSpecialChars, and parseDigits filters
 * with isDigits. callPhoneNumber and hasMultipleSimCards both use getPhoneAccounts.
 */
package com.belvorio.common.device;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.github.promeg.pinyinhelper.Pinyin;
import com.belvorio.common.dialog.LoadingDialog;
import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.player.PreferenceStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {

    //region fields
    private static AppHelper instance;
    /**
     * Shared across all calls and contexts. The fields hold one LoadingDialog, the last
     * AlertDialog shown and the last Snackbar, kept so the show methods can tell whether one is
     * already up.
     */
    private static LoadingDialog loadingDialog;
    private static AlertDialog alertDialog;
    private static Snackbar snackbar;
    //endregion

    private AppHelper() {
    }

    /**
     * Created on first call; all state lives in static fields, not in the instance.
     */
    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }

        return instance;
    }

    /**
     * Delivered in-process to the local receiver that AppContextHolder registers, which then
     * releases the app's resources.
     */
    public void sendExitBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.belvorio.common.exitapp");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The negative button only dismisses; the positive listener decides what confirming does.
     */
    public void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener positiveBtnClickListener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, positiveBtnClickListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Reuses one static LoadingDialog and adds it only when it is neither added nor visible, so
     * repeated calls before hideLoading() show a single dialog. commitAllowingStateLoss lets the
     * commit go through after the activity has saved its state, where commit() would throw
     * IllegalStateException.
     */
    public void showLoading(android.support.v4.app.FragmentManager fragmentManager) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        if (!loadingDialog.isVisible() && !loadingDialog.isAdded()) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(loadingDialog, "loadingDialog");
            fragmentTransaction.show(loadingDialog);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void hideLoading() {
        // Does nothing when the dialog was never shown or is already gone. The same instance can
        // be shown again later.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Navigation runs in the host activity's map fragment (tag "mapfrag"); it counts as running
     * while that fragment is resumed, also when it is hidden under another page.
     */
    public boolean isNaviRunning(Context context) {
        // The context must be a FragmentActivity, otherwise the cast throws ClassCastException.
        Fragment mapFrag = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("mapfrag");
        return mapFrag != null && mapFrag.isResumed();
    }

    /**
     * Ends the route guidance without a confirmation dialog.
     */
    public void stopNavi() {
        BaiduNaviManagerFactory.getRouteGuideManager().forceQuitNaviWithoutDialog();
    }

    /**
     * This program has no separate window to hide: the mic states and choices show in
     * MainActivity, so nothing changes on screen.
     */
    public void hideWindow() {
    }

    /**
     * Brings the app's task back to the front, in the state it was left in.
     */
    public void showWindow() {
        ActivityManager am = (ActivityManager) PicoApplication.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Every task that belongs to this app is brought forward, in the order getAppTasks()
        // returns them.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.moveToFront();
        }
    }

    /**
     * Only null and "" count as empty, so a string of spaces is not empty.
     */
    public boolean isNotEmpty(String str) {
        return (str != null && !str.equals(""));
    }

    /**
     * Example: the bytes {0x0A, (byte) 0xFF} give "0a ff ". Digits are lowercase, each byte is
     * padded to two digits, and each is followed by a space, including the last. An empty array
     * gives "" and null gives null.
     */
    public String bytesToHex(byte[] data) {
        if (data != null) {

            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : data) {
                // Masking maps a negative byte such as -1 to 255, so toHexString prints "ff"
                // rather than a sign-extended int.
                int dataHex = b & 0xff;
                if (dataHex < 16) {
                    stringBuffer.append("0");
                }

                stringBuffer.append(Integer.toHexString(dataHex));
                stringBuffer.append(" ");
            }

            return stringBuffer.toString();
        }

        return null;
    }

    /**
     * Returns null when the package lookup fails, and also when the manifest sets no versionName.
     */
    public String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            return packageInfo.versionName;
        }

        return null;
    }

    public String formatDate(String format, long timeInMillis) {
        // Builds a new formatter on each call, using the default locale and time zone; an invalid
        // pattern throws IllegalArgumentException. The long is boxed and accepted by
        // DateFormat.format(Object).
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        return simpleDateFormat.format(timeInMillis);
    }

    /**
     * 检测是否包含特殊字符
     */
    public boolean containsSpecialChars(String source) {
        // The pattern is compiled on every call. The brackets form a set of single characters, so
        // the doubled "……" and "——" only repeat members. ASCII letters, digits, space, '-', '_',
        // '"' and backslash are not in the set, so "a-b_1" gives false while "a,b" gives true. A
        // null source throws NullPointerException.
        Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
        Matcher matcher = pattern.matcher(source);

        return matcher.find();
    }

    public void dismissSnackbar() {
        // isShown() skips a snackbar that has already timed out or was never created.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Types map to colors: 1 warn, 2 normal, 3 success, 4 error. Any other type leaves both colors
     * 0, which as an ARGB int is fully transparent. A null anchor does nothing, and while a
     * snackbar is showing a new message is dropped, not queued.
     */
    public void showSnackbar(Context context, View anchor, String msg, int type) {
        if (anchor != null) {
            if (snackbar == null || !snackbar.isShown()) {

                int textColor = 0;
                int backColor = 0;

                switch (type) {
                    case 2:
                        textColor = context.getResources().getColor(R.color.color_normal_text);
                        backColor = context.getResources().getColor(R.color.color_normal_back);
                        break;
                    case 1:
                        textColor = context.getResources().getColor(R.color.color_warn_text);
                        backColor = context.getResources().getColor(R.color.color_warn_back);
                        break;
                    case 3:
                        textColor = context.getResources().getColor(R.color.color_success_text);
                        backColor = context.getResources().getColor(R.color.color_success_back);
                        break;
                    case 4:
                        textColor = context.getResources().getColor(R.color.color_error_text);
                        backColor = context.getResources().getColor(R.color.color_error_back);
                        break;
                    default:
                        break;
                }

                snackbar = Snackbar.make(anchor, msg, Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                view.setBackgroundColor(backColor);

                // snackbar_text is the message view inside the support library's snackbar layout,
                // so this sets the message color.
                TextView tv_text = view.findViewById(R.id.snackbar_text);
                tv_text.setTextColor(textColor);

                snackbar.show();
            }
        }
    }

    public void showAlert(Context context, String msg) {
        // A new alert is skipped while the previous one is still showing. A dialog needs an
        // activity window, so any other context gets a toast instead.
        if (alertDialog == null || !alertDialog.isShowing()) {
            if (context instanceof Activity) {
                alertDialog = new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                showToast(context, msg);
            }
        }
    }

    /**
     * 通过应用名称启动应用程序
     *
     * @param appName 应用名称
     */
    public boolean launchAppByName(Context context, String appName) {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Launcher activities are scanned in the order the package manager returns them, and only
        // the first match is launched. A label matches when it equals the name ignoring case, or
        // when its pinyin joined by '.' equals the name's. Names written with different characters
        // that read the same in pinyin therefore also match. Returns false when nothing matches.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

        String targetAppName = appName.toLowerCase();
        String targetAppNamePinyin = Pinyin.toPinyin(targetAppName, ".").toLowerCase();

        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);

            //遍历查询出来的应用Name
            String appLabel = resolveInfo.loadLabel(packageManager).toString().toLowerCase();
            String appLabelPinyin = Pinyin.toPinyin(appLabel, ".").toLowerCase();

            if (appLabel.equals(targetAppName) || appLabelPinyin.equals(targetAppNamePinyin)) {
                String packageName = resolveInfo.activityInfo.packageName;

                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

                context.startActivity(launchIntent);

                return true;
            }
        }

        return false;
    }

    public boolean callPhoneNumber(Context context, String phoneNumber) {
        // 假如申请电话权限被拒绝,就不再发起呼叫
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 both CALL_PHONE and READ_CONTACTS must be granted at call time; missing
            // either returns false without dialing. Below API 23 no runtime check runs.
            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                Logger.logInfo("dev_user", "callPhoneNumber: ---没有权限-->");

                return false;
            }
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            String data = "tel:" + phoneNumber;

            Uri uri = Uri.parse(data);
            Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
            // NEW_TASK lets a non-activity context, such as the application context, start the
            // call screen.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<PhoneAccountHandle> accountHandles = getPhoneAccounts(context);
                // An account is chosen only when there are two or more call-capable accounts. The
                // stored default SIM is 1-based, so 1 picks the first account and 2 the second. A
                // value outside 1..count throws IndexOutOfBoundsException.
                if (accountHandles != null && accountHandles.size() > 1) {
                    int defaultSim = PreferenceStore.getInstance().getDefaultSim(context);

                    callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandles.get(defaultSim - 1));
                }
            }

            context.startActivity(callIntent);

            return true;
        }

        return false;
    }

    public boolean isMainThread() {
        // Compares against the main looper's thread, so it is true only on the UI thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public void showToast(Context context, String msg) {
        // The toast is created empty and then given its text. It shows for the short duration at
        // bottom center, lifted 30 pixels. Each call makes a new toast, so calls in quick
        // succession queue up.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 30);
        toast.show();
    }

    /**
     * Trace of "三百五": '三' sets temp to 3. '百' makes temp 300 and count 1. '五' first adds 300 to
     * result, then sets temp to 5. At the last character temp is added, giving 305. A unit
     * multiplies only the running group, so "一千二百" gives 1000 + 200 = 1200. A character in neither
     * array leaves temp unchanged, so "一百零五" gives 105. Empty input gives 0, and large values
     * wrap: in "一万亿", 10000 × 100000000 overflows int.
     */
    public int chineseNumberToInt(String chineseNumber) {
        int result = 0;
        int temp = 1;//存放一个单位的数字如：十万
        int count = 0;//判断是否有chArr

        char[] cnArr = new char[]{'一', '二', '三', '四', '五', '六', '七', '八', '九', '十'};
        char[] chArr = new char[]{'十', '百', '千', '万', '亿'};

        for (int i = 0; i < chineseNumber.length(); i++) {
            boolean flag = true;  //判断是否是chArr
            char c = chineseNumber.charAt(i);

            for (int j = 0; j < cnArr.length; j++) {  //非单位，即数字
                if (c == cnArr[j]) {

                    if (0 != count) {  //添加下一个单位之前，先把上一个单位值添加到结果中
                        result += temp;
                        count = 0;
                    }

                    // 下标+1，就是对应的值
                    temp = j + 1;

                    flag = false;

                    break;
                }
            }

            if (flag) {  //单位{'十','百','千','万','亿'}
                for (int j = 0; j < chArr.length; j++) {
                    if (c == chArr[j]) {

                        switch (j) {
                            case 0:
                                temp *= 10;
                                break;
                            case 1:
                                temp *= 100;
                                break;
                            case 2:
                                temp *= 1000;
                                break;
                            case 3:
                                temp *= 10000;
                                break;
                            case 4:
                                temp *= 100000000;
                                break;
                        }

                        count++;
                    }
                }
            }

            if (i == chineseNumber.length() - 1) {  //遍历到最后一个字符
                result += temp;
            }
        }
        return result;
    }

    public String digitToChinese(String digit) {
        // Converts exactly one ASCII digit string to its Chinese numeral, with "0" giving "零".
        // Anything else, including "10" or "", returns "". A null digit throws
        // NullPointerException inside containsSpecialChars.
        if (!AppHelper.getInstance().containsSpecialChars(digit)) {
            switch (digit) {
                case "1":
                    return "一";
                case "2":
                    return "二";
                case "3":
                    return "三";
                case "4":
                    return "四";
                case "5":
                    return "五";
                case "6":
                    return "六";
                case "7":
                    return "七";
                case "8":
                    return "八";
                case "9":
                    return "九";
                case "0":
                    return "零";
            }
        }

        return "";
    }

    public boolean hasMultipleSimCards(Context context) {
        // True only with at least two call-capable accounts. It is false whenever getPhoneAccounts
        // returns null, for example without READ_PHONE_STATE or below API 23.
        List<PhoneAccountHandle> accountHandles = getPhoneAccounts(context);

        if (accountHandles == null) {
            return false;
        } else {
            return accountHandles.size() >= 2;
        }
    }

    /**
     * Returns null when there is no telecom service, READ_PHONE_STATE is not granted, or the API
     * level is below 23, so every caller has to handle null.
     */
    private List<PhoneAccountHandle> getPhoneAccounts(Context context) {

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return telecomManager.getCallCapablePhoneAccounts();
            }
        }

        return null;
    }

    public boolean isDigits(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Java.util.regex.Pattern是一个正则表达式的API库，提供了pattern(正则模板)和matcher(正则匹配)两个类
            Pattern pattern = Pattern.compile("[0-9]*");
            // matches() requires the whole string to be ASCII digits, so "12a" and full-width
            // digits fail. Empty and null strings were already rejected above.
            Matcher matcher = pattern.matcher(str);

            return matcher.matches();
        }

        return false;
    }

    /**
     * Keeps only the ASCII digits, in order, and parses them: "a1b23" becomes "123", giving 123,
     * and "-5" gives 5. No digits gives 0. More than ten digits, or a value above 2147483647,
     * makes Integer.parseInt throw NumberFormatException, and a null str throws
     * NullPointerException.
     */
    public int parseDigits(String str) {
        int result = 0;
        String resultStr = "";

        for (int i = 0; i < str.length(); i++) {
            String tempChar = String.valueOf(str.charAt(i));

            if (AppHelper.getInstance().isDigits(tempChar)) {
                resultStr += tempChar;
            }
        }

        if (!TextUtils.isEmpty(resultStr)) {
            result = Integer.parseInt(resultStr);
        }

        return result;
    }

    public boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process named exactly like the package is checked, and the first such entry
        // decides. If none is listed, the method returns false, so the app counts as foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = i.next();

            if (appProcessInfo.processName.equals(context.getPackageName())) {
                Logger.logWarning(context.getPackageName(), "此appimportace =" + appProcessInfo.importance
                        + ",context.getClass().getName()=" + context.getClass().getName());

                // Any importance other than IMPORTANCE_FOREGROUND counts as background, including
                // a foreground service or a visible but unfocused activity.
                if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.logWarning(context.getPackageName(), "处于后台" + appProcessInfo.processName);

                    return true;
                } else {
                    Logger.logWarning(context.getPackageName(), "处于前台" + appProcessInfo.processName);

                    return false;
                }
            }
        }

        return false;
    }

    public void wakeUpAndUnlock() {
        Context context = PicoApplication.getInstance().getContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            // Acts only while the screen is not interactive; an awake device is left as it is.
            if (!pm.isInteractive()) {
                Logger.logInfo("CommonUtil", "wakeUpAndUnlock: -唤醒屏幕-->");

                // 获取唤醒锁,保持屏幕唤醒
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, context.getPackageName());

                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. The 10000 ms timeout
                // releases the lock on its own, so no release call follows.
                wl.acquire(10000);

                // 禁用初始化键盘锁
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock kl = km.newKeyguardLock(context.getPackageName());
                // Nothing in this class re-enables the keyguard after this call.
                kl.disableKeyguard();
            }
        }
    }

    public String md5(String s) {
        // Null and "" both give "" without hashing.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = md5.digest(s.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // Pads each byte to two digits, so the result is always 32 lowercase hex
                // characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Matches contacts whose pinyin contains the query's pinyin and adds one contact option per
     * phone number, indexed from 1 across all results; an empty name scans every row but returns
     * an empty list.
     */
    public ArrayList<MultiOption> queryContactsByName(Context context, String name) {
        // Every contact row is loaded with all its columns; filtering happens here, one row at a
        // time.
        Cursor contactCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, null);

        ArrayList<MultiOption> multiOptions = new ArrayList<>();

        if (contactCursor != null && contactCursor.moveToFirst()) {
            int i = 1;
            int idIndex = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
            int nameIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            do {
                String id = contactCursor.getString(idIndex);
                String contactName = contactCursor.getString(nameIndex);

                if (!TextUtils.isEmpty(name)) {
                    // Both sides pass through the same pinyin conversion, so matching works by
                    // sound and by substring. A query that equals any part of a name's pinyin
                    // selects that contact.
                    if (Pinyin.toPinyin(contactName, ".").contains(Pinyin.toPinyin(name, "."))) {
                        int num = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (num > 0) {
                            // Selects this contact's phone rows by CONTACT_ID, and each row
                            // becomes its own option. Numbering continues across contacts: a first
                            // match with two numbers gets 1 and 2, and the next match starts at 3.
                            Cursor phoneCursor = context.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                            if (phoneCursor != null && phoneCursor.moveToFirst()) {

                                do {
                                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    MultiOption multiOption = new MultiOption();
                                    multiOption.setIndex(i++);
                                    multiOption.setType(MultiOption.TYPE_CONTACT);
                                    multiOption.setName(contactName);
                                    multiOption.setDescribe1(phoneNumber);

                                    multiOptions.add(multiOption);
                                } while (phoneCursor.moveToNext());

                                phoneCursor.close();
                            } else if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                    }
                }
            } while (contactCursor.moveToNext());

            contactCursor.close();
        }

        // Closes a cursor that was non-null but empty: moveToFirst() failed, so the close inside
        // the block never ran.
        if (contactCursor != null) {
            if (!contactCursor.isClosed()) {
                contactCursor.close();
            }
        }

        return multiOptions;
    }
}
