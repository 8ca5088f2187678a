/*
 * Maps mipmap image names to int identifiers from 0x7F0E0000 upward, with values rising in ASCII
 * name order and some gaps, such as …937 to …939 between back and box1. back, box1, box2, play and
 * rmb also appear in the id class with unrelated values.
 */
package com.prirelix.trust;

public final class R$mipmap {
  public static final int avatar_box = 2131623936;

  public static final int back = 2131623937;

  public static final int box1 = 2131623939;

  public static final int box2 = 2131623940;

  public static final int btn_back = 2131623941;

  public static final int change_camrea = 2131623942;

  public static final int i01 = 2131623943;

  public static final int i02 = 2131623944;

  public static final int ic_launcher = 2131623954;

  public static final int ic_launcher_round = 2131623955;

  public static final int ic_share_logo = 2131623957;

  public static final int idcard_back = 2131623965;

  public static final int idcard_font = 2131623967;

  public static final int idcard_frame = 2131623968;

  public static final int nextbut = 2131623971;

  public static final int play = 2131623972;

  public static final int rmb = 2131623973;

  public static final int server_recording_off = 2131623974;

  public static final int server_recording_on = 2131623975;

  public static final int start = 2131623976;

  public static final int stop = 2131623977;

  public static final int switchvideo = 2131623978;

  public static final int video_cutoff = 2131623979;

  /**
   * y here (2131623980) and the drawable y (2131231180) are separate entries despite sharing a
   * name.
   */
  public static final int y = 2131623980;

  private R$mipmap() {}
}
