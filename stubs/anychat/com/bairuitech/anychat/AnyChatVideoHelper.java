// Stand-in for the AnyChat SDK (see AnyChatBaseEvent.java).
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/** Binds display surfaces to users; the stand-in receives no remote video to draw on them. */
public class AnyChatVideoHelper {
    private final List<SurfaceHolder> holders = new ArrayList<>();
    private final List<Integer> users = new ArrayList<>();

    /** The surface's index, for SetVideoUser. */
    public synchronized int bindVideo(SurfaceHolder holder) {
        holders.add(holder);
        users.add(0);
        return holders.size() - 1;
    }

    public synchronized void SetVideoUser(int index, int userId) {
        if (index >= 0 && index < users.size()) users.set(index, userId);
    }
}
