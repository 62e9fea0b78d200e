/*
 * Both paths are computed once, when the class is first used, from the external storage root and
 * the file_name string. PicoApplication must therefore already hold its context by then.
 */
package com.belvorio.sogood.player;

import android.os.Environment;

import com.belvorio.sogood.R;
import com.belvorio.sogood.base.PicoApplication;

import java.io.File;

/**
 * Singleton holding the app's folder on external storage (named by R.string.file_name) and the
 * user info file in it. The paths are set when the instance is built; init creates the folder.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public final String appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + PicoApplication.getInstance().getContext().getString(R.string.file_name) + File.separator;
    /**
     * The user info file lies directly inside appDirectory.
     */
    public final String userInfoFile = appDirectory + "user_info.txt";

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    // 创建应用目录
    public void init() {
        // mkdirs also creates any missing parent folders. Its result is ignored, so calling init
        // again when the folder already exists does no harm.
        new File(appDirectory).mkdirs();
    }
}
