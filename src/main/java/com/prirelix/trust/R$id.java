/*
 * Maps view identifier names to int constants in the 0x7F09xxxx range. Values rise in the ASCII
 * order of the names, which the declaration order does not fully follow: the singleVideo entries
 * (…917 to …920) are listed before the server entries (…905 to …907), and sumbit_btn and titleName
 * also sit out of numeric order. back, box1, box2, play and rmb also exist in the mipmap class,
 * with unrelated values.
 */
package com.prirelix.trust;

public final class R$id {
  /**
   * Uppercase 'S' sorts before every lowercase letter, so SingleVideoRecordTime takes the lowest
   * value, 2131296268 (0x7F09000C).
   */
  public static final int SingleVideoRecordTime = 2131296268;

  public static final int all = 2131296335;

  public static final int back = 2131296346;

  public static final int bottom = 2131296364;

  public static final int bottomImage = 2131296365;

  public static final int bottomTip = 2131296366;

  public static final int box1 = 2131296369;

  public static final int box2 = 2131296370;

  public static final int bsRecording = 2131296371;

  public static final int btnBack = 2131296374;

  public static final int btn_endsession = 2131296385;

  public static final int btn_next = 2131296388;

  public static final int cameraPanel = 2131296402;

  public static final int cancel_btn = 2131296404;

  public static final int contentTV = 2131296429;

  public static final int frame_remote_area = 2131296503;

  public static final int guideline = 2131296517;

  public static final int iView = 2131296524;

  public static final int ibCamrea = 2131296525;

  public static final int ijkVideoView = 2131296567;

  public static final int img_switch = 2131296595;

  public static final int left = 2131296624;

  public static final int loading = 2131296654;

  public static final int play = 2131296761;

  public static final int progress_local = 2131296770;

  public static final int progress_remote = 2131296772;

  public static final int right = 2131296790;

  public static final int rmb = 2131296825;

  /**
   * sRECall through sVSurface (…832 to …835) precede every lowercase s name, again because
   * uppercase letters sort first.
   */
  public static final int sRECall = 2131296832;

  public static final int sRVideoTime = 2131296833;

  public static final int sVRecordTime = 2131296834;

  public static final int sVSurface = 2131296835;

  public static final int singleVideoPreviewImg = 2131296917;

  public static final int singleVideoPreviewImgPath = 2131296918;

  public static final int singleVideo_Recording = 2131296919;

  public static final int singleVideo_TakePhoto = 2131296920;

  /**
   * These three are numerically below the singleVideo entries listed above them: 'e' sorts before
   * 'i', and uppercase 'V' before lowercase 'v' orders them …905, …906, …907.
   */
  public static final int serverVecordFrame_local_area = 2131296905;

  public static final int serverVideoRecord_session = 2131296906;

  public static final int servervideorecord_main = 2131296907;

  public static final int surfaceView = 2131296953;

  public static final int surface_local = 2131296954;

  public static final int surface_remote = 2131296955;

  public static final int sv = 2131296956;

  public static final int svr = 2131296959;

  /**
   * sumbit_btn (…952) is one below surfaceView (…953) since 'm' precedes 'r'; each value is fixed
   * by its literal, so the declaration order changes nothing.
   */
  public static final int sumbit_btn = 2131296952;

  /**
   * titleName (…1008) is numerically after takePicture (…974) and time_relative_show (…1004); 'N'
   * sorts before '_', so title_view follows at …1014.
   */
  public static final int titleName = 2131297008;

  public static final int takePicture = 2131296974;

  public static final int time_relative_show = 2131297004;

  public static final int title_view = 2131297014;

  public static final int topTip = 2131297018;

  public static final int txt_time = 2131297107;

  public static final int txt_toast = 2131297108;

  public static final int vPage = 2131297114;

  public static final int video_session = 2131297115;

  public static final int wv = 2131297143;

  public static final int yView = 2131297144;

  private R$id() {}
}
