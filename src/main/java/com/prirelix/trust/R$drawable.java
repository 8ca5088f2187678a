/*
 * Maps drawable names to int identifiers from 0x7F080059 to 0x7F0801CC, rising in the ASCII order
 * of the names. video_bg also appears in the layout class and y in the mipmap class, each with a
 * different value, so a name identifies an entry only together with its class.
 */
package com.prirelix.trust;

public final class R$drawable {
  public static final int background = 2131230809;

  public static final int bg_white_10 = 2131230811;

  public static final int btn_switchvideo_background = 2131230822;

  public static final int camera_btn = 2131230823;

  public static final int end_session_bg = 2131230862;

  public static final int end_session_normal = 2131230863;

  public static final int end_session_pressed = 2131230864;

  public static final int ic_launcher_background = 2131230879;

  public static final int singlevideorecordoff = 2131231172;

  public static final int singlevideorecordon = 2131231173;

  public static final int toast_bg = 2131231175;

  public static final int video_bg = 2131231178;

  public static final int y = 2131231180;

  private R$drawable() {}
}
