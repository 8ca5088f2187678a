package com.chat.selfmsxflib.activity.selfRecord;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ScrollView;
import androidx.appcompat.app.AppCompatActivity;
import com.pelnerex.ai.commonlib.utils.Base64Utils;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.localrec.lib.callback.IMediaDataCallback;
import com.pelnerex.localrec.lib.callback.RoomCallback;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,SelfRecordContract.View, RoomCallback {
    private SelfServerRecordPresenter mSelfRecordPresenter;

    private String mCallbackMsg;

    public float mProportion;
    // 明文、视频录制脚本空间高度
    public int scrollHeight;
    public int ttsHeight;
    // 判断ttsHeight是否有效
    public boolean isRealTTSHeight;
    // 滚动条滚动比例
    public float currTTSScale;

    // 视频录制脚本
    private TtsView mTtsContext;
    private TtsView mTtsContextPdf;
    private ScrollView svTTS;
    private ScrollView svTTSPdf;

    private Handler mWeakHandler;

    /**
     * Packs one result into a Message for mWeakHandler, so the handler's thread does the handling
     * rather than the caller's.
     */
    public class ASRRunnable implements Runnable {

        private int what,color,arg2;
        private String result;

        private ASRRunnable() {
        }

        /**
         * Only sets what. color, result and arg2 keep the values from any earlier sendResult call
         * and go out again in run().
         */
        private void sendResult(int what){
            this.what=what;
        }

        private void sendResult(int what,int color,String result,int arg2){
            this.what=what;
            this.color=color;
            this.result=result;
            this.arg2=arg2;
        }

        @Override
        public void run() {
            // obtain() takes a Message from the pool instead of allocating a new one.
            Message msg= Message.obtain();
            msg.what=what;
            msg.obj=result;
            msg.arg1=color;
            msg.arg2=arg2;
            mWeakHandler.sendMessage(msg);
        }



    }

    public class TTSHeightRunnablePdf implements Runnable{
        private TTSHeightRunnablePdf() {
        }

        @Override
        public void run() {
            mProportion = mTtsContextPdf.getLineHeightProportion();
            scrollHeight = svTTSPdf.getHeight();
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);
            // The cast makes this a float division, so 600 px of scroll height over a 1200 px text
            // height gives 600/1200/2 = 0.25. A zero ttsHeight yields Infinity rather than an
            // exception.
            currTTSScale = (float) scrollHeight / ttsHeight / 2;
        }
    }

    public class TTSHeightRunnable implements Runnable{
        private TTSHeightRunnable() {
        }

        @Override
        public void run() {
            mProportion = mTtsContext.getLineHeightProportion();
            scrollHeight = svTTS.getHeight();
            // use the larger of the stored and the measured text height
            int tempTTSHeight = ttsHeight,measuredHeight = mTtsContext.getHeight();
            if (measuredHeight > ttsHeight){
                tempTTSHeight = mTtsContext.getHeight();
            }
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(tempTTSHeight, scrollHeight, isRealTTSHeight);
            currTTSScale = (float) scrollHeight / ttsHeight / 2;
        }
    }

    public class MyViewOutlineProvider extends ViewOutlineProvider {

        private MyViewOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect selfRect = new Rect();
            view.getGlobalVisibleRect(selfRect);
            // Outline coordinates are in the view's own space, so the rectangle starts at 0,0. It
            // is sized to the visible part only, so a clipped view gets a smaller outline.
            Rect rect = new Rect(
                    0,
                    0,
                    selfRect.right - selfRect.left - 0,
                    selfRect.bottom - selfRect.top - 0
            );
            outline.setRoundRect(rect, 15);
        }
    }


    public class ImageRunale implements Runnable{
        public IMediaDataCallback.VideoData videoData;

        private ImageRunale() {
        }

        private void setVideoInfo(IMediaDataCallback.VideoData videoData){
            this.videoData=videoData;
        }
        @Override
        public void run() {
            try{
                // convert the NV21 frame and hand it to the presenter for face comparison
                Bitmap bitmap = Base64Utils.nv21ToBitmap(videoData.getData(),
                        videoData.getWidth(),
                        videoData.getHeight(),
                        videoData.getRotation());
                // A frame that fails to convert is dropped with no error.
                if (bitmap == null) {
                    return;
                }
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.faceCompare(bitmap, 1280, 720);
                }
            } catch (Exception e) {
                mCallbackMsg = "用户办理异常:" + e.getCause();
                finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
            }

        }
    }



}
