/*
 * Displays one PDF, either from a local path passed in the launch intent or, if that path is empty
 * or missing, after downloading it by file id with UpAndDownUtils. onCreate reads the three intent
 * extras, binds the views and calls doDownload. Each outcome (progress, ready file, failure) is
 * posted as a Message to mHandler, which switches the screen among the progress layout, the
 * PDFView and the error layout. Tapping the try-again text runs doDownload again. Leaving by the
 * back key or the title-bar back button goes through finishPdf, which returns RESULT_OK with the
 * last accepted path in the filePath extra.
 */
package com.pelnerex.localrec.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.UpAndDownUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.R;

import java.io.File;

import com.github.barteksc.pdfviewer.util.FitPolicy;

public class PdfPreviewActivity extends MsBaseActivity implements View.OnClickListener {
    private final String TAG = PdfPreviewActivity.class.getName();

    /**
     * These extra keys are shared by both startPreview overloads, which write them, and onCreate,
     * which reads them back.
     */
    public static final String INTENT_KEY_FILE_ID = "intentKeyFileId";
    public static final String INTENT_KEY_FILE_PATH = "intentKeyFilePath";
    public static final String INTENT_KEY_FILE_NAME = "intentKeyFileName";

    private PDFView mPdfView;
    private LinearLayout mLlProgress;
    private ProgressBar mPbDownload;
    private LinearLayout mLlError;
    private TextView mTvTryAgain;

    private String mFileId;
    private String mFileName;
    private String mPath;
    /**
     * Assigned in doShowPdf once the "pdf" type check passes, before the existence check; it stays
     * null if no path ever reached that point, and finishPdf returns it as is.
     */
    private String pdfFilePath;

    /**
     * 下载文件工具类
     */
    public UpAndDownUtils mUpAndDownUtils;

    /**
     * The three distinct codes are the only ones mHandler dispatches; any other what value falls
     * through the switch and is ignored.
     */
    private final int MESSAGE_SHOW_ERROR = 111;
    private final int MESSAGE_SHOW_PDF = 222;
    private final int MESSAGE_SHOW_PROGRESS = 333;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * the view changes in handleMessage run there, whichever thread the download callbacks post
     * from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_ERROR:
                    doShowError();
                    break;
                case MESSAGE_SHOW_PDF:
                    doShowPdf((String) msg.obj);
                    break;
                case MESSAGE_SHOW_PROGRESS:
                    // arg1 carries the percentage placed there by onProgress; arg2 is always 0 and
                    // unused.
                    mPbDownload.setProgress(msg.arg1);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_rec_activity_pdf_preview);
        mFileId = getIntent().getStringExtra(INTENT_KEY_FILE_ID);
        mFileName = getIntent().getStringExtra(INTENT_KEY_FILE_NAME);
        // Null when the activity was started through the three-argument startPreview, so
        // doDownload goes straight to the download.
        mPath = getIntent().getStringExtra(INTENT_KEY_FILE_PATH);
        initView();
        doDownload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpAndDownUtils != null) {
            mUpAndDownUtils.cleanDown();
        }
    }

    private void initView() {
        mLlProgress = findViewById(R.id.llProgress);
        mPbDownload = findViewById(R.id.pbDownload);
        mLlError = findViewById(R.id.ll_error);
        mTvTryAgain = findViewById(R.id.tv_try_again);
        mTvTryAgain.setOnClickListener(this);
        mPdfView = findViewById(R.id.pdfView);
    }

    private void doDownload() {
        //如果当前的路径数据存在
        if (!TextUtils.isEmpty(mPath) && new File(mPath).exists()) {
            // The local file is shown through the handler, not directly, so it is displayed on a
            // later message-loop turn after onCreate has returned.
            mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_SHOW_PDF, mPath));
            return;
        }
        mLlProgress.setVisibility(View.VISIBLE);
        mLlError.setVisibility(View.GONE);
        mPdfView.setVisibility(View.GONE);

        // Created lazily and then kept, so a retry from the error screen reuses the same instance
        // and onDestroy only cleans up when a download was ever started.
        if (mUpAndDownUtils == null) {
            mUpAndDownUtils = new UpAndDownUtils(this);
        }
        mUpAndDownUtils.downloadFile(mFileId, new UpAndDownUtils.Callback() {
            @Override
            public void onProgress(int percentage) {
                // Once the activity is finishing or destroyed, callbacks are dropped so no message
                // touches views after teardown; the same guard is repeated in onSuccess and
                // onFail.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_SHOW_PROGRESS, percentage, 0));
            }

            @Override
            public void onSuccess(String path) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_SHOW_PDF, path));
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                mHandler.sendEmptyMessage(MESSAGE_SHOW_ERROR);
            }
        });
    }

    /**
     * Rejects the path unless MsFileUtils.getFileType returns exactly "pdf", then requires the
     * file to exist; both failures post MESSAGE_SHOW_ERROR instead of calling doShowError
     * directly, so they go through the same handler path as download errors.
     */
    private void doShowPdf(String path) {
        //如果检测结果和pdf文件不匹配，也就意味着下载失败
        if (!"pdf".equals(MsFileUtils.getFileType(path))) {
            MsLog.d(TAG, "下载到的文件名称不是pdf");
            mHandler.sendEmptyMessage(MESSAGE_SHOW_ERROR);
            return;
        }
        pdfFilePath = path;
        File fileResult = new File(path);
        if (!fileResult.exists()) {
            MsLog.d(TAG, "下载到的文件不存在");
            mHandler.sendEmptyMessage(MESSAGE_SHOW_ERROR);
            return;
        }
        mLlProgress.setVisibility(View.GONE);
        mLlError.setVisibility(View.GONE);
        // Views are switched before loading starts; the builder below opens page 0, scrolls
        // vertically, puts 10 units of spacing between pages and fits pages to the view width.
        mPdfView.setVisibility(View.VISIBLE);
        //加载pdf文件；
        mPdfView.fromFile(fileResult)
                .defaultPage(0)
                .onError(throwable -> {
                    // Runs when the library cannot open the file, turning the already visible
                    // PDFView back into the error screen.
                    MsLog.d(TAG, "打开PDF文件失败");
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_ERROR);
                })
                .enableSwipe(true)
                .swipeHorizontal(false)
                .spacing(10)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(false)
                .load();
    }

    /**
     * The error layout holds the try-again text, whose click restarts doDownload.
     */
    private void doShowError() {
        mLlProgress.setVisibility(View.GONE);
        mLlError.setVisibility(View.VISIBLE);
        mPdfView.setVisibility(View.GONE);
    }

    /**
     * Without a file path the preview always downloads by fileId; the caller gets the result under
     * request code 100.
     */
    public static void startPreview(Activity activity, String fileId, String fileName) {
        Intent jumpIntent = new Intent();
        jumpIntent.putExtra(INTENT_KEY_FILE_ID, fileId);
        jumpIntent.putExtra(INTENT_KEY_FILE_NAME, fileName);
        jumpIntent.setClass(activity, PdfPreviewActivity.class);
        activity.startActivityForResult(jumpIntent, 100);
    }

    /**
     * With a filePath, the local file is shown only if it exists; otherwise fileId is used to
     * download it.
     */
    public static void startPreview(Activity activity, String fileId, String fileName, String filePath) {
        Intent jumpIntent = new Intent();
        jumpIntent.putExtra(INTENT_KEY_FILE_ID, fileId);
        jumpIntent.putExtra(INTENT_KEY_FILE_PATH, filePath);
        jumpIntent.putExtra(INTENT_KEY_FILE_NAME, fileName);
        jumpIntent.setClass(activity, PdfPreviewActivity.class);
        activity.startActivityForResult(jumpIntent, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title and back-button wiring happen in onStart, so they are applied again each time the
        // activity returns to the foreground.
        setTitle(mFileName);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPdf();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here so leaving always goes through finishPdf and sets the
            // result, instead of the default back handling.
            case KeyEvent.KEYCODE_BACK://点击了返回键
                finishPdf();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回上一级页面，以及保存PDF文件路径
     */
    private void finishPdf() {
        // The result is RESULT_OK even when nothing was shown, in which case the filePath extra is
        // null.
        setResult(RESULT_OK, new Intent().putExtra("filePath", pdfFilePath));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the try-again view registers this activity as its listener, so other ids are
        // ignored.
        if (v.getId() == R.id.tv_try_again) {
            doDownload();
        }
    }
}
