/*
 * Shows a full-screen signature dialog with a countdown that closes it on its own, and reports the
 * outcome through SignatureListener. One shared instance holds the current dialog and its Timer.
 * showSignatureDialog builds the view, wires the cancel, confirm and clear buttons, shows the
 * dialog and then starts the timer. Each way out (cancel, confirm, timeout,
 * destorySignatureDialog) dismisses the dialog and stops the timer. When name characters are
 * given, they are laid out under the drawing board once the dialog has its size, and the two
 * createSignFile helpers stamp a signature bitmap onto another bitmap.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 签名板弹窗
 */
public class MsxfChatSignatureV3 {
    //此文件实现了长时间未操作签名板，主动触发取消签名的逻辑
    private static final int CANCEL_COUNT_DOWN = 90;

    /**
     * Seconds left: read and decremented on the Timer thread each tick, and reset to
     * CANCEL_COUNT_DOWN by startTimer.
     */
    private int cancelCountDown = CANCEL_COUNT_DOWN;

    /**
     * Created lazily by getInstance and set back to null by destorySignatureDialog, so the next
     * getInstance after a destroy builds a fresh instance with no dialog or timer.
     */
    private static MsxfChatSignatureV3 sInstance = null;
    /**
     * The dialog now on screen; it is set to null whenever cancel, confirm, timeout or destroy
     * dismisses it, and the timer tasks check it before touching the UI.
     */
    private AlertDialog mDialog;
    /**
     * The running countdown's Timer and task; both are null when no countdown runs, and startTimer
     * replaces them together.
     */
    private Timer timer;
    private TimerTask timerTask;

    private MsxfChatSignatureV3() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists yet.
     */
    public static MsxfChatSignatureV3 getInstance() {
        if (sInstance == null) {
            synchronized (MsxfChatSignatureV3.class) {
                if (sInstance == null) {
                    sInstance = new MsxfChatSignatureV3();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on the main thread, and can run more than once because each
     * field is checked and nulled after cancel.
     */
    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 启动计时器，一段时间后自动取消签名
     */
    private void startTimer(final TextView signatureBack, final Runnable callback) {
        // Any earlier countdown is cancelled first, so the old timer stops ticking before the new
        // one is scheduled.
        releaseTimer();
        cancelCountDown = CANCEL_COUNT_DOWN;
        // Kept in a local so the task cancels the Timer it was scheduled on, even after the timer
        // field has been nulled or replaced by a later call.
        final Timer countDownTimer = new Timer();
        timer = countDownTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                //在主线程执行更新UI
                final int num = cancelCountDown;
                signatureBack.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; if the dialog is gone, the countdown is stopped
                        // instead of updating a label nobody sees.
                        if(mDialog != null && mDialog.isShowing()) {
                            signatureBack.setText("取消签名(" + num + "s)");
                        }else{
                            //dialog已不再显示，释放计时器
                            releaseTimer();
                        }
                    }
                });
                cancelCountDown--;
                // Trace: ticks start 1 s after scheduling and repeat each second, and tick k shows
                // 91 - k. Tick 91 shows 0s, drops the count to -1 and fires the timeout about 91
                // seconds after the dialog appears.
                if(cancelCountDown < 0) {
                    // Only the Timer is cancelled here; the fields still point at it until
                    // releaseTimer runs.
                    countDownTimer.cancel();
                    if(callback != null) {
                        // Posted so the callback runs on the main thread, where it may dismiss the
                        // dialog.
                        signatureBack.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run();
                            }
                        });
                    }
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * <p>销毁签名弹窗
     */
    public void destorySignatureDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        //怕有遗留，销毁签名板的时候，终止timer
        releaseTimer();
        sInstance = null;
    }

    /**
     * <p>显示签名板
     */
    public AlertDialog showSignatureDialog(final Activity activity, int layoutID, CharSequence msg, final char[] nameSyms, final SignatureListener signatureListener) {
        // A dialog still on screen is closed and its countdown stopped before mDialog is replaced;
        // that dialog's listener is not called.
        if (mDialog != null && mDialog.isShowing()) {
            releaseTimer();
            mDialog.dismiss();
        }
        View mView = LayoutInflater.from(activity).inflate(layoutID, null);
        final FrameLayout frameLayout = mView.findViewById(R.id.signature_fr);
        final TextView titleTv = mView.findViewById(R.id.signature_title);
        titleTv.setText(msg);
        //获取到签名相关資源
        final SignatureBoardView signatureBoardView = new SignatureBoardView(activity, Color.parseColor("#00000000"));
        frameLayout.addView(signatureBoardView);
        //获取到取消按钮
        final TextView signatureBack = mView.findViewById(R.id.btn_signature_back);
        // The label starts at the full count, which is the same number the first tick shows.
        signatureBack.setText("取消签名(" + CANCEL_COUNT_DOWN + "s)");
        //获取到確認按鈕
        TextView signatureOk = mView.findViewById(R.id.btn_signature_ok);
        //获取到清除图标
        ImageView signatureClear = mView.findViewById(R.id.img_signature_clear);
        //为取消按钮设置事件监听器
        signatureBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time; like each exit, it nulls mDialog after
                // dismissing, so pending timer runnables see no dialog.
                mDialog.dismiss();
                mDialog = null;
                //取消签名的时候，关闭计时器
                MsxfChatSignatureV3.this.releaseTimer();
                if (signatureListener != null) {
                    signatureListener.onBackListener();
                }
            }
        });
        // 为確認按钮设置事件监听器
        signatureOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or empty path means nothing was drawn: a toast is shown, and the
                // dialog stays open with the countdown still running.
                if ((signatureBoardView.getPath() == null) || (signatureBoardView.getPath().isEmpty())) {
                    Tools.showToast(activity, "您还未签字", Toast.LENGTH_SHORT);
                } else {
                    mDialog.dismiss();
                    mDialog = null;
                    //确认签名的时候，关闭计时器
                    MsxfChatSignatureV3.this.releaseTimer();
                    // The bitmap is fetched and handed over before the board is cleared.
                    signatureListener.onSignatureDone(signatureBoardView.getBitmap());
                    signatureBoardView.clear();// 清空畫布
                }
            }
        });
        // 为清除图标设置事件监听器
        signatureClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureBoardView.clear();// 清除畫布
            }
        });
        //显示签名弹窗
        mDialog = new AlertDialog.Builder(activity, R.style.signature_full_dialog).setView(mView).create();
        mDialog.setInverseBackgroundForced(true);
        // Back presses and outside touches cannot close it, so it closes through the buttons, the
        // timeout or destorySignatureDialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
        mDialog.show();
        // Posted so it runs after the dialog is laid out, since addPersonNameView reads the
        // frame's width and height and the title's bottom, which are zero before layout. Re-adding
        // the board last puts it above the name cells, because FrameLayout draws later children on
        // top.
        mDialog.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                frameLayout.removeAllViews();
                addPersonNameView(activity, frameLayout, titleTv, nameSyms);
                frameLayout.addView(signatureBoardView);
            }
        });
        //启动定时器的执行
        startTimer(signatureBack, new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because the user may have cancelled or
                // confirmed since the last tick; a timeout is then reported through
                // onBackListener, just like a manual cancel.
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                    if (signatureListener != null) {
                        signatureListener.onBackListener();
                    }
                }
            }
        });
        // Each exit later dismisses this same dialog object, after which the mDialog field becomes
        // null.
        return mDialog;
    }

    /**
     * <p>生成带签名的原文件
     * @param srcBitmap     源文件
     * @param signBmp       签名图片
     * @return 生成原文件
     */
    private Bitmap createSignFile(int offsetX, int offsetY, Bitmap srcBitmap, Bitmap signBmp) {
        // An offset outside 0 to (source size minus signature size) falls back to 40 px in from
        // the right or bottom edge. Example: source width 1080, signature width 300, offsetX 900
        // exceeds 780, so offsetX becomes 1080 - 300 - 40 = 740.
        ByteArrayOutputStream baos = null;
        try {
            //通过判断用户传入的参数是否合法，决定使用右下角还是随意位置
            if (offsetX < 0 || offsetX > (srcBitmap.getWidth() - signBmp.getWidth())) {
                //合成图顶点位置
                offsetX = srcBitmap.getWidth() - signBmp.getWidth() - 40;
            }
            if (offsetY < 0 || offsetY > (srcBitmap.getHeight() - signBmp.getHeight())) {
                offsetY = srcBitmap.getHeight() - signBmp.getHeight() - 40;
            }

            baos = new ByteArrayOutputStream();
            //canvas 画布，在srcbitmap画布上绘制，相当于合成图
            Canvas canvas = new Canvas(srcBitmap);
            //开始绘制，将签名的bitmap绘制到srcbitmap上（在offsetX,offsetY位置开始绘制）
            canvas.drawBitmap(signBmp, offsetX, offsetY, null);
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the same bitmap that was drawn on. The Canvas needs srcBitmap to be mutable;
        // otherwise the exception is printed and the bitmap comes back unchanged.
        return srcBitmap;
    }

    /**
     * Always places the signature 40 px in from the bottom-right corner; a signature larger than
     * the source gives negative start values and is clipped at the top or left.
     */
    private Bitmap createSignFile(Bitmap srcBitmap, Bitmap signBmp) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            //合成图顶点位置
            int startX = srcBitmap.getWidth() - signBmp.getWidth() - 40;
            int startY = srcBitmap.getHeight() - signBmp.getHeight() - 40;
            //canvas 画布，在srcbitmap画布上绘制，相当于合成图
            Canvas canvas = new Canvas(srcBitmap);
            //开始绘制，将签名的bitmap绘制到srcbitmap上（在startX,startY位置开始绘制）
            canvas.drawBitmap(signBmp, startX, startY, null);
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return srcBitmap;
    }

    private void addPersonNameView(Context context, FrameLayout frameLayout, TextView titleTv, char[] nameSyms) {
        // Without name characters no cells are added, and only the drawing board stays in the
        // frame.
        if (nameSyms == null || nameSyms.length <= 0) {
            return;
        }
        // These sizes hold only after layout, which is why the caller posts this call.
        int width = frameLayout.getWidth();
        int height = frameLayout.getHeight();
        int bottom = titleTv.getBottom();

        //长大于宽，竖向显示，否则，横向显示
        if (width < height) {
            int border = 40;
            int margin = 10;
            // 可用的总高度
            int gapHeight = height - bottom - border - (nameSyms.length - 1) * margin;
            // Example: width 1000, height 1800, title bottom 200, three characters gives gapHeight
            // = 1800 - 200 - 40 - 20 = 1540; 1540 / 3 = 513, and min(513, 960) = 513 px square
            // cells.
            int itemWidth = Math.min(gapHeight / nameSyms.length, width - border);
            LinearLayout boardRoot = new LinearLayout(context);
            boardRoot.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < nameSyms.length; i++) {
                TextView name = new TextView(context);
                name.setText(String.valueOf(nameSyms[i]));
                // Glyph size in pixels is 78% of the cell side.
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth * 0.78f);
                name.setTextColor(Color.parseColor("#7FDF7A76"));
                name.setGravity(Gravity.CENTER);
                name.setBackgroundResource(R.drawable.sdk_ico_sign_tz_board);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                // The last cell gets no margin, so the column spans n cells plus n - 1 gaps.
                if (i != nameSyms.length - 1) {
                    lp1.bottomMargin = margin;
                }
                boardRoot.addView(name, lp1);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 20;
            // Centered in the frame, pushed down by the 20 px top margin.
            lp.gravity = Gravity.CENTER;
            frameLayout.addView(boardRoot, lp);
        } else {
            int border = 40;
            int margin = 10;
            int gapWidth = width - border - (nameSyms.length - 1) * margin;
            // Example: width 1800, height 1000, title bottom 150, two characters gives gapWidth =
            // 1800 - 40 - 10 = 1750; 1750 / 2 = 875, and min(875, 810) = 810 px cells.
            int itemWidth = Math.min(gapWidth / nameSyms.length, height - bottom - border);
            LinearLayout boardRoot = new LinearLayout(context);
            boardRoot.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < nameSyms.length; i++) {
                TextView name = new TextView(context);
                name.setText(String.valueOf(nameSyms[i]));
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth * 0.78f);
                name.setTextColor(Color.parseColor("#7FDF7A76"));
                name.setGravity(Gravity.CENTER);
                name.setBackgroundResource(R.drawable.sdk_ico_sign_tz_board);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                if (i != nameSyms.length - 1) {
                    lp1.rightMargin = margin;
                }
                boardRoot.addView(name, lp1);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 20;
            lp.gravity = Gravity.CENTER;
            frameLayout.addView(boardRoot, lp);
        }
    }

    /**
     * <p>签名板的回调
     */
    public interface SignatureListener {
        /**
         * Called after a confirm with a drawn path, once the dialog has been dismissed.
         */
        void onSignatureDone(Bitmap signBitmap);

        /**
         * Called both for the cancel button and for the timeout.
         */
        void onBackListener();
    }
}
