/*
 * Full-screen previewer. It reads a Serializable ConfigParams from its Intent and downloads http
 * paths into the app's files directory when needed. It then shows an image, audio/video or WPS
 * fragment chosen by the file extension. A watermark can be drawn over the container and the
 * window can be made secure. On destroy it notifies the close callback and can delete the shown
 * file.
 */
package com.elrario.uniplugin.reader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrario.uniplugin.reader.bean.ConfigParams;
import com.elrario.uniplugin.reader.bean.RequestFileConfig;
import com.elrario.uniplugin.reader.download.DownloadOnlineFileCallback;
import com.elrario.uniplugin.reader.download.RequestUtil;
import com.elrario.uniplugin.reader.ui.AbsBaseFragment;
import com.elrario.uniplugin.reader.ui.ImageFragment;
import com.elrario.uniplugin.reader.ui.VideoFragment;
import com.elrario.uniplugin.reader.ui.WpsFragment;
import com.elrario.uniplugin.reader.utils.DialogUtils;
import com.elrario.uniplugin.reader.utils.WpsFileUtils;
import com.elrario.uniplugin.reader.watermark.Watermark;
import com.elrario.uniplugin.reader.watermark.WatermarkDrawable;

import io.dcloud.plugin.reader.ReaderEngineImpl;
import io.dcloud.plugin.reader.callback.CloseTbsCallbackManager;
import io.dcloud.plugin.reader.utils.FileTypeUtil;
import io.dcloud.plugin.reader.utils.LogUtils;
import io.dcloud.plugin.reader.utils.StringUtil;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {
    private static final String TAG = "PreviewActivity";
    private static final String KEY_CONFIG_PARAM = "configParams";
    private static final String KEY_FILE_PATH = "filePath";
    private TextView mTvName;
    private String mFilePath;
    private FrameLayout mFlRoot;
    private ViewGroup mTitleBar;
    ProgressDialog mProgressDialog;
    private File mFile;
    private ConfigParams mConfigParams;

    /**
     * The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start
     * from it; getParamsByIntent reads the extra back under the same key.
     */
    public static void start(Context context, ConfigParams configParams) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, PreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_CONFIG_PARAM, configParams);
        appContext.startActivity(intent);
    }

    /**
     * The light-status-bar flag exists only from API 23, so older versions get a grey bar instead
     * of a white bar with dark icons.
     */
    public void initSystemBarTint() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_919090));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: it sets mConfigParams, which showWatermark and the branches below
        // dereference, and it adds FLAG_SECURE to the window.
        getParamsByIntent();
        initSystemBarTint();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // initView must come before showWatermark, which sets the foreground on mFlRoot.
        initView();
        showWatermark();
        // Without a path there is nothing to show, so the preview closes.
        if (TextUtils.isEmpty(mFilePath)) {
            finish();
            return;
        }
        // The extension is the text after the last dot, so "a/b.mp4" gives "mp4"; with no dot,
        // lastIndexOf returns -1 and the whole path becomes the prefix.
        String prefix = mFilePath.substring(mFilePath.lastIndexOf(".") + 1);
        RequestFileConfig requestOnlineFileConfig = mConfigParams.getRequestOnlineFileConfig();
        if (requestOnlineFileConfig == null) {
            requestOnlineFileConfig = new RequestFileConfig();
        }
        // Audio and video go straight to showFile with the original path, even a URL, unless
        // downloadFirst is set; any other type whose path starts with "http" (case-insensitive) is
        // downloaded first.
        if ((!WpsFileUtils.isAudioFile(prefix) && !WpsFileUtils.isVideoFile(prefix)) || requestOnlineFileConfig.isDownloadFirst()) {
            if (StringUtil.getNoNullStr(mFilePath).toLowerCase().startsWith("http")) {
                downloadOnlineFile(mFilePath);
            } else {
                showFile();
            }
        } else {
            showFile();
        }
    }

    /**
     * Pictures go to ImageFragment, audio and video to VideoFragment with the title bar and
     * divider hidden, and everything else to WpsFragment. The displayed name prefers showName and
     * otherwise comes from the path.
     */
    private void showFile() {
        // mFile is kept so onDestroy can delete it when deleteFile is set; for a path that was not
        // downloaded it is a File built from the path string as given.
        mFile = new File(mFilePath);
        String fileName = mConfigParams.getShowName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = FileTypeUtil.getFileNameByUrl(mFilePath);
        }
        mTvName.setText(fileName);
        String prefix = mFilePath.substring(mFilePath.lastIndexOf(".") + 1);
        LogUtils.d(TAG, "showFile prefix:" + prefix + ",mFilePath:" + mFilePath);
        AbsBaseFragment baseFragment = null;
        if (WpsFileUtils.isPicFile(prefix)) {
            baseFragment = new ImageFragment(mFilePath);
        } else if (WpsFileUtils.isAudioFile(prefix) || WpsFileUtils.isVideoFile(prefix)) {
            mTitleBar.setVisibility(View.GONE);
            findViewById(R.id.v_line).setVisibility(View.GONE);
            baseFragment = new VideoFragment(mFilePath, fileName);
        } else {
            baseFragment = new WpsFragment(mFilePath);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, baseFragment).commit();
    }

    /**
     * Opens the current file through the reader engine directly into mFlRoot; mFile must already
     * be set by showFile.
     */
    private void addTbsReaderView() {
        ReaderEngineImpl.get().openFile(this, mFlRoot, mFile.getPath());
    }

    private void downloadOnlineFile(String url) {
        // Downloads go to <filesDir>/cache/filereader/, which is created on first use.
        String fileSavePath = getFilesDir() + "/cache/filereader/";
        File file = new File(fileSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        RequestFileConfig config;
        if (mConfigParams.getRequestOnlineFileConfig() == null) {
            config = new RequestFileConfig();
        } else {
            config = mConfigParams.getRequestOnlineFileConfig();
        }
        // Title and message fall back to built-in defaults when the config leaves them empty.
        mProgressDialog = DialogUtils.create(this, TextUtils.isEmpty(config.getDownloadTitle()) ? "下载文件" : config.getDownloadTitle(), TextUtils.isEmpty(config.getDownloadMsg()) ? "请等待..." : config.getDownloadMsg());
        RequestUtil.downloadOnlineFile(this, url, fileSavePath, config.getAddRequestHeaders(), new DownloadOnlineFileCallback() {
            @Override
            public void onStart() {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }

            @Override
            public void onLoading(long current, long total) {
                // Percent of total, e.g. 512 of 2048 gives 25. When total is unknown (<= 0),
                // current is used as the divisor and the result is 100, except 0 of unknown, which
                // gives NaN and casts to 0.
                final int progress = (int) (1.0 * current / (total <= 0 ? current : total) * 100);
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(String filePath, String fileName) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    // If no progress was ever reported, the bar jumps to 100 and stays visible for
                    // 100 ms before it is dismissed; otherwise it is dismissed at once.
                    if (mProgressDialog.getProgress() == 0) {
                        mProgressDialog.setProgress(100);
                        mFlRoot.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        }, 100);
                    } else {
                        mProgressDialog.dismiss();
                    }
                }
                LogUtils.d(TAG, "downloadOnlineFile filepath:" + filePath + ",fileName:" + fileName);
                // The local path replaces the URL, so showFile picks the fragment and sets mFile
                // from the downloaded copy.
                mFilePath = filePath;
                showFile();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.d(TAG, "downloadOnlineFile errorNo:" + errorCode + ",errMsg:" + errorMsg);
                // As for a missing video: the message is shown and the preview closes, which also
                // fires the close callback.
                Toast.makeText(PreviewActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void getParamsByIntent() {
        Intent intent = getIntent();
        mConfigParams = (ConfigParams) intent.getSerializableExtra(KEY_CONFIG_PARAM);
        if (mConfigParams != null) {
            mFilePath = mConfigParams.getFilePath();
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            if (mConfigParams.isDisableScreen()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            // With no extra an empty config is used; mFilePath then stays null and onCreate closes.
            mConfigParams = new ConfigParams();
        }
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mFlRoot = findViewById(R.id.fl_container);
        mTvName = findViewById(R.id.tv_name);
        findViewById(R.id.group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before teardown so it is not left attached to a destroyed
        // window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // This runs on every exit, including back, a download error and an empty path, so the JS
        // close callback always fires from here.
        CloseTbsCallbackManager.getInstance().notifyObserver();
        super.onDestroy();
        // Only mFile is deleted, so nothing is removed unless showFile ran; when deleteFile is
        // set, this also removes a local file the caller passed in, not just downloads.
        if (mConfigParams != null && mConfigParams.isDeleteFile()) {
            //删除本地文件
            if (mFile != null) {
                try {
                    boolean isdeleteFile = mFile.delete();
                    LogUtils.d(TAG, "onDestroy delete:" + isdeleteFile);

                } catch (Exception e) {
                    LogUtils.d(TAG, "onDestroy delete file 失败." + e.getMessage());
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 显示水印
     */
    private void showWatermark() {
        // Nothing is drawn unless showText is non-empty. The drawable becomes the container's
        // foreground, so it is painted over whichever fragment is added later.
        Watermark watermark = mConfigParams.getWatermark();
        if (watermark == null || TextUtils.isEmpty(watermark.getShowText())) {
            LogUtils.d(TAG, "showWatermark watermark is null ");
            return;
        }
        WatermarkDrawable drawable = new WatermarkDrawable(this, watermark);
        mFlRoot.setForeground(drawable);
    }
}
