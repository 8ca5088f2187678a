/*
 * Maps layout names to int identifiers from 0x7F0C0022 to 0x7F0C00D1, declared in the same ASCII
 * name order that their values rise in. video_bg here (2131493071) is a different value from the
 * drawable of the same name, so the two can't be used in place of each other.
 */
package com.prirelix.trust;

public final class R$layout {
  public static final int activity_camera = 2131492898;

  public static final int activity_introductory = 2131492902;

  public static final int activity_main = 2131492904;

  public static final int adapter_introductory = 2131492908;

  public static final int button_background = 2131492909;

  public static final int common_toastview = 2131492910;

  public static final int dialog_center = 2131492928;

  public static final int pop_win_view = 2131493008;

  public static final int servervideorecord_frame = 2131493050;

  public static final int servervideorecord_session = 2131493051;

  public static final int singlevideo_session = 2131493052;

  public static final int titlebar_audio_video = 2131493069;

  public static final int video_activity = 2131493070;

  public static final int video_bg = 2131493071;

  public static final int video_sessioncall = 2131493072;

  public static final int videoplayer_activity = 2131493073;

  private R$layout() {}
}
