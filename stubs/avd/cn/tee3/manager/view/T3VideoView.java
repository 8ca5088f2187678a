// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.tee3.manager.service.MeetingManager;

/** Where a user's video is shown (no decoder here: the view stays blank). */
public class T3VideoView extends FrameLayout {

    private MeetingManager.VideoParams videoParams;
    private boolean updatedRender;

    public T3VideoView(Context context) {
        super(context);
    }

    public T3VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoParams(MeetingManager.VideoParams params) {
        videoParams = params;
        updatedRender = false;
    }

    public MeetingManager.VideoParams getVideoParams() {
        return videoParams;
    }

    public boolean isUpdatedRender() {
        return updatedRender;
    }

    public void updateRender() {
        updatedRender = true;
    }

    /** Stops showing the video. */
    public void dispose() {
        videoParams = null;
        updatedRender = false;
    }

    /** The loading animation; the stand-in shows none. */
    public void stopLoadAnim() {
    }
}
