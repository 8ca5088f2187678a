/*
 * Orders camera preview sizes by pixel area, largest first, so CameraHelper2 can scan down from
 * its biggest resolution.
 */
package com.pelnerex.rco.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class SizeAreaComparator implements Comparator<Camera.Size> {
    public SizeAreaComparator(CameraHelper2 cameraHelper2) {
    }

    /**
     * 按面积从大到小排序
     */
    @Override
    public int compare(Camera.Size size1, Camera.Size size2) {
        // Example: 1280x720 (921600) against 640x480 (307200) returns -1, so 1280x720 comes first.
        int area2 = size2.width * size2.height;
        int area1 = size1.width * size1.height;
        if(area2 < area1 ){  //第一个面积较大时返回 -1，使大的排在前面
            return  -1;
        }else {
            if(area2 == area1)
                return 0;
            else
                return 1;
        }

    }
}
