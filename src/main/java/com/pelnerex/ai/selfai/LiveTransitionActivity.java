package com.pelnerex.ai.selfai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnerex.ai.selfai.entity.lby.MSFaceCompareImageType;
import com.pelnerex.ai.selfai.entity.lby.MSLiveStatus;

/**
 * The deprecated live checks against a local face image (MSLiveManager's
 * startLiveDetectionWithCompareImage and startPoliceLiveDetectionWithName): this screen runs the
 * live check, then compares the live image with the local one on the device, or, given a name and
 * ID number, has the server check it against the police record; the score must reach threshold.
 * The callback gets the live image's path on success.
 */
public class LiveTransitionActivity extends Activity {

    /** The one request in progress (the callback can't travel in the intent). */
    private static Request pending;

    private static final class Request {
        String name;
        String idNumber;
        String image;
        MSFaceCompareImageType type;
        double threshold;
        MSLiveManager.Callback<String> callback;
    }

    public static void open(Context context, String image, MSFaceCompareImageType type, double threshold,
                            MSLiveManager.Callback<String> callback) {
        open(context, null, null, image, type, threshold, callback);
    }

    public static void open(Context context, String name, String idNumber, String image, MSFaceCompareImageType type,
                            double threshold, MSLiveManager.Callback<String> callback) {
        Request request = new Request();
        request.name = name;
        request.idNumber = idNumber;
        request.image = image;
        request.type = type;
        request.threshold = threshold;
        request.callback = callback;
        pending = request;
        Intent intent = new Intent(context, LiveTransitionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Request request = pending;
        pending = null;
        if (request == null) {
            finish();
            return;
        }
        MSLiveManager.getInstance().startLiveDetection(this, (status, livePath) -> {
            if (status != MSLiveStatus.SUCCESS) {
                done(request, status, null);
            } else if (request.name != null) {
                MSLiveManager.getInstance().policeCheckWithName(this, request.name, request.idNumber, livePath,
                        request.type, (policeStatus, score) -> {
                            if (policeStatus == MSLiveStatus.SUCCESS && score < request.threshold) {
                                policeStatus = MSLiveStatus.POLICE_CHECK_ERROR;
                            }
                            done(request, policeStatus, policeStatus == MSLiveStatus.SUCCESS ? livePath : null);
                        });
            } else {
                boolean same = MSLiveManager.getInstance().faceCompareWithFirstImage(this, request.image, request.type,
                        livePath, MSFaceCompareImageType.Normal, request.threshold);
                done(request, same ? MSLiveStatus.SUCCESS : MSLiveStatus.FACE_COMPARE_FAIL, same ? livePath : null);
            }
        });
    }

    private void done(Request request, MSLiveStatus status, String livePath) {
        if (request.callback != null) {
            request.callback.onResponse(status, livePath);
        }
        finish();
    }
}
