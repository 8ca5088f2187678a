/*
 * Maps color names to fixed int identifiers, every one between 0x7F06001B and 0x7F0602CB, in a
 * final class whose private constructor blocks instantiation. Values rise with the ASCII order of
 * the names, not with numeric suffixes, and some neighbours have gaps between them, so no
 * identifier can be derived by offsetting another. Most entries form palette families of
 * consecutive values, beside day_ and night_ variants and single named colors. All fields are
 * compile-time constants, so javac inlines them into each class that reads them, and a changed
 * value only reaches that class once it is recompiled.
 */
package com.prirelix.trust;

public final class R$color {
  /**
   * The account_ entries open the range at 0x7F06001B (2131099675 minus 0x7F060000 is 27) and run
   * on consecutively through actionsheet_gray.
   */
  public static final int account_input_bg_color = 2131099675;

  public static final int account_lock_bg = 2131099676;

  public static final int account_lock_font_color = 2131099677;

  public static final int account_pressed_true = 2131099678;

  public static final int actionbar_background = 2131099679;

  public static final int actionsheet_blue = 2131099680;

  public static final int actionsheet_gray = 2131099681;

  /**
   * Each full palette family takes 14 consecutive values: shades 50 and 100 to 900, then a100,
   * a200, a400 and a700. String order puts amber_50 (2131099687) between amber_400 (…686) and
   * amber_500 (…688), not first.
   */
  public static final int amber_100 = 2131099683;

  public static final int amber_200 = 2131099684;

  public static final int amber_300 = 2131099685;

  public static final int amber_400 = 2131099686;

  public static final int amber_50 = 2131099687;

  public static final int amber_500 = 2131099688;

  public static final int amber_600 = 2131099689;

  public static final int amber_700 = 2131099690;

  public static final int amber_800 = 2131099691;

  public static final int amber_900 = 2131099692;

  /**
   * Lowercase 'a' sorts after every digit, so the accent entries follow the digit shades, and
   * amber_a100 comes right after amber_900.
   */
  public static final int amber_a100 = 2131099693;

  public static final int amber_a200 = 2131099694;

  public static final int amber_a400 = 2131099695;

  public static final int amber_a700 = 2131099696;

  /**
   * The jump from amber_a700 (…696) to 2131099706 skips nine values, so names that sit next to
   * each other are not always adjacent numbers.
   */
  public static final int background_color = 2131099706;

  public static final int bg_touch = 2131099711;

  public static final int black = 2131099713;

  /**
   * The 15 black_alpha_ suffixes run from 16 to 240 in steps of 16 and fill 2131099714 to
   * 2131099728; string order places _16 after _144 and _32 after _240.
   */
  public static final int black_alpha_112 = 2131099714;

  public static final int black_alpha_128 = 2131099715;

  public static final int black_alpha_144 = 2131099716;

  public static final int black_alpha_16 = 2131099717;

  public static final int black_alpha_160 = 2131099718;

  public static final int black_alpha_176 = 2131099719;

  public static final int black_alpha_192 = 2131099720;

  public static final int black_alpha_208 = 2131099721;

  public static final int black_alpha_224 = 2131099722;

  public static final int black_alpha_240 = 2131099723;

  public static final int black_alpha_32 = 2131099724;

  public static final int black_alpha_48 = 2131099725;

  public static final int black_alpha_64 = 2131099726;

  public static final int black_alpha_80 = 2131099727;

  public static final int black_alpha_96 = 2131099728;

  /**
   * 'o' sorts after 'a', so black_overlay takes the next value after the whole black_alpha_ run.
   */
  public static final int black_overlay = 2131099729;

  public static final int blue_100 = 2131099731;

  public static final int blue_200 = 2131099732;

  public static final int blue_300 = 2131099733;

  public static final int blue_400 = 2131099734;

  public static final int blue_50 = 2131099735;

  public static final int blue_500 = 2131099736;

  public static final int blue_600 = 2131099737;

  public static final int blue_700 = 2131099738;

  public static final int blue_800 = 2131099739;

  public static final int blue_900 = 2131099740;

  public static final int blue_a100 = 2131099741;

  public static final int blue_a200 = 2131099742;

  public static final int blue_a400 = 2131099743;

  public static final int blue_a700 = 2131099744;

  /**
   * blue_grey has only ten shades (50 and 100 to 900) and no accents; it follows blue_a700 because
   * 'g' sorts after 'a'.
   */
  public static final int blue_grey_100 = 2131099745;

  public static final int blue_grey_200 = 2131099746;

  public static final int blue_grey_300 = 2131099747;

  public static final int blue_grey_400 = 2131099748;

  public static final int blue_grey_50 = 2131099749;

  public static final int blue_grey_500 = 2131099750;

  public static final int blue_grey_600 = 2131099751;

  public static final int blue_grey_700 = 2131099752;

  public static final int blue_grey_800 = 2131099753;

  public static final int blue_grey_900 = 2131099754;

  /**
   * Like blue_grey, brown stops at ten shades, and the gap before it (…754 to …762) again shows
   * the values are not packed.
   */
  public static final int brown_100 = 2131099762;

  public static final int brown_200 = 2131099763;

  public static final int brown_300 = 2131099764;

  public static final int brown_400 = 2131099765;

  public static final int brown_50 = 2131099766;

  public static final int brown_500 = 2131099767;

  public static final int brown_600 = 2131099768;

  public static final int brown_700 = 2131099769;

  public static final int brown_800 = 2131099770;

  public static final int brown_900 = 2131099771;

  /**
   * colorAccent is …781 and colorPrimary is …783; the skipped …782 means these three names can't
   * be treated as a consecutive block either.
   */
  public static final int colorAccent = 2131099781;

  public static final int colorPrimary = 2131099783;

  public static final int colorPrimaryDark = 2131099784;

  /**
   * '_' (95) sorts after uppercase 'P' (80), so color_c50c32 lands at …808, after
   * colorPrimaryDark.
   */
  public static final int color_c50c32 = 2131099808;

  public static final int cyan_100 = 2131099838;

  public static final int cyan_200 = 2131099839;

  public static final int cyan_300 = 2131099840;

  public static final int cyan_400 = 2131099841;

  public static final int cyan_50 = 2131099842;

  public static final int cyan_500 = 2131099843;

  public static final int cyan_600 = 2131099844;

  public static final int cyan_700 = 2131099845;

  public static final int cyan_800 = 2131099846;

  public static final int cyan_900 = 2131099847;

  public static final int cyan_a100 = 2131099848;

  public static final int cyan_a200 = 2131099849;

  public static final int cyan_a400 = 2131099850;

  public static final int cyan_a700 = 2131099851;

  /**
   * darker_grey (…852) precedes day_colorPrimary (…853) because 'r' sorts before 'y' in the third
   * letter.
   */
  public static final int darker_grey = 2131099852;

  /**
   * The day_ set has eight names; the night_ set has the same eight plus night_line_color and
   * night_windows_bg, so those two have no day_ counterpart.
   */
  public static final int day_colorPrimary = 2131099853;

  public static final int day_colorPrimaryDark = 2131099854;

  public static final int day_edit_color = 2131099855;

  public static final int day_edit_hit_color = 2131099856;

  public static final int day_infoTextColor = 2131099857;

  public static final int day_layout_bg_normal = 2131099858;

  public static final int day_layout_bg_pressed = 2131099859;

  public static final int day_textColor = 2131099860;

  /**
   * deep_orange and deep_purple are full 14-value families that run back to back, …861 to …874,
   * then …875 to …888.
   */
  public static final int deep_orange_100 = 2131099861;

  public static final int deep_orange_200 = 2131099862;

  public static final int deep_orange_300 = 2131099863;

  public static final int deep_orange_400 = 2131099864;

  public static final int deep_orange_50 = 2131099865;

  public static final int deep_orange_500 = 2131099866;

  public static final int deep_orange_600 = 2131099867;

  public static final int deep_orange_700 = 2131099868;

  public static final int deep_orange_800 = 2131099869;

  public static final int deep_orange_900 = 2131099870;

  public static final int deep_orange_a100 = 2131099871;

  public static final int deep_orange_a200 = 2131099872;

  public static final int deep_orange_a400 = 2131099873;

  public static final int deep_orange_a700 = 2131099874;

  public static final int deep_purple_100 = 2131099875;

  public static final int deep_purple_200 = 2131099876;

  public static final int deep_purple_300 = 2131099877;

  public static final int deep_purple_400 = 2131099878;

  public static final int deep_purple_50 = 2131099879;

  public static final int deep_purple_500 = 2131099880;

  public static final int deep_purple_600 = 2131099881;

  public static final int deep_purple_700 = 2131099882;

  public static final int deep_purple_800 = 2131099883;

  public static final int deep_purple_900 = 2131099884;

  public static final int deep_purple_a100 = 2131099885;

  public static final int deep_purple_a200 = 2131099886;

  public static final int deep_purple_a400 = 2131099887;

  public static final int deep_purple_a700 = 2131099888;

  /**
   * gray and green are single entries apart from the green_ family, which starts one value later
   * at …937 because the shorter name sorts first.
   */
  public static final int gray = 2131099935;

  public static final int green = 2131099936;

  public static final int green_100 = 2131099937;

  public static final int green_200 = 2131099938;

  public static final int green_300 = 2131099939;

  public static final int green_400 = 2131099940;

  public static final int green_50 = 2131099941;

  public static final int green_500 = 2131099942;

  public static final int green_600 = 2131099943;

  public static final int green_700 = 2131099944;

  public static final int green_800 = 2131099945;

  public static final int green_900 = 2131099946;

  public static final int green_a100 = 2131099947;

  public static final int green_a200 = 2131099948;

  public static final int green_a400 = 2131099949;

  public static final int green_a700 = 2131099950;

  /**
   * grey has ten shades like blue_grey and brown; it is a different entry set from the single gray
   * at …935.
   */
  public static final int grey_100 = 2131099951;

  public static final int grey_200 = 2131099952;

  public static final int grey_300 = 2131099953;

  public static final int grey_400 = 2131099954;

  public static final int grey_50 = 2131099955;

  public static final int grey_500 = 2131099956;

  public static final int grey_600 = 2131099957;

  public static final int grey_700 = 2131099958;

  public static final int grey_800 = 2131099959;

  public static final int grey_900 = 2131099960;

  /**
   * indigo is a full 14-value family at …968 to …981, after a gap of seven values following
   * grey_900.
   */
  public static final int indigo_100 = 2131099968;

  public static final int indigo_200 = 2131099969;

  public static final int indigo_300 = 2131099970;

  public static final int indigo_400 = 2131099971;

  public static final int indigo_50 = 2131099972;

  public static final int indigo_500 = 2131099973;

  public static final int indigo_600 = 2131099974;

  public static final int indigo_700 = 2131099975;

  public static final int indigo_800 = 2131099976;

  public static final int indigo_900 = 2131099977;

  public static final int indigo_a100 = 2131099978;

  public static final int indigo_a200 = 2131099979;

  public static final int indigo_a400 = 2131099980;

  public static final int indigo_a700 = 2131099981;

  /**
   * light_blue_a700 is exactly 2131100000 (offset 0x160); light_gray and then the light_green
   * family follow because 'g' sorts after 'b'.
   */
  public static final int light_blue_100 = 2131099987;

  public static final int light_blue_200 = 2131099988;

  public static final int light_blue_300 = 2131099989;

  public static final int light_blue_400 = 2131099990;

  public static final int light_blue_50 = 2131099991;

  public static final int light_blue_500 = 2131099992;

  public static final int light_blue_600 = 2131099993;

  public static final int light_blue_700 = 2131099994;

  public static final int light_blue_800 = 2131099995;

  public static final int light_blue_900 = 2131099996;

  public static final int light_blue_a100 = 2131099997;

  public static final int light_blue_a200 = 2131099998;

  public static final int light_blue_a400 = 2131099999;

  public static final int light_blue_a700 = 2131100000;

  public static final int light_gray = 2131100001;

  public static final int light_green_100 = 2131100002;

  public static final int light_green_200 = 2131100003;

  public static final int light_green_300 = 2131100004;

  public static final int light_green_400 = 2131100005;

  public static final int light_green_50 = 2131100006;

  public static final int light_green_500 = 2131100007;

  public static final int light_green_600 = 2131100008;

  public static final int light_green_700 = 2131100009;

  public static final int light_green_800 = 2131100010;

  public static final int light_green_900 = 2131100011;

  public static final int light_green_a100 = 2131100012;

  public static final int light_green_a200 = 2131100013;

  public static final int light_green_a400 = 2131100014;

  public static final int light_green_a700 = 2131100015;

  /**
   * lightblue and lightest_gray come after every light_ name because '_' (95) sorts before
   * lowercase letters in ASCII.
   */
  public static final int lightblue = 2131100016;

  public static final int lightest_gray = 2131100017;

  public static final int lime_100 = 2131100018;

  public static final int lime_200 = 2131100019;

  public static final int lime_300 = 2131100020;

  public static final int lime_400 = 2131100021;

  public static final int lime_50 = 2131100022;

  public static final int lime_500 = 2131100023;

  public static final int lime_600 = 2131100024;

  public static final int lime_700 = 2131100025;

  public static final int lime_800 = 2131100026;

  public static final int lime_900 = 2131100027;

  public static final int lime_a100 = 2131100028;

  public static final int lime_a200 = 2131100029;

  public static final int lime_a400 = 2131100030;

  public static final int lime_a700 = 2131100031;

  /**
   * list_divider_color (…033) and the login_ pair (…036, …037) are separated by gaps, so each
   * name's value has to be read from its own literal.
   */
  public static final int list_divider_color = 2131100033;

  public static final int login_input_active = 2131100036;

  public static final int login_line_color = 2131100037;

  /**
   * The three main_ entries take …040 to …042, and the next value used is night_colorPrimary at
   * …143, the widest gap in this class.
   */
  public static final int main_black = 2131100040;

  public static final int main_gray = 2131100041;

  public static final int main_green = 2131100042;

  /**
   * The night_ entries fill …143 to …152, with night_line_color and night_windows_bg sorting into
   * the run by name.
   */
  public static final int night_colorPrimary = 2131100143;

  public static final int night_colorPrimaryDark = 2131100144;

  public static final int night_edit_color = 2131100145;

  public static final int night_edit_hit_color = 2131100146;

  public static final int night_infoTextColor = 2131100147;

  public static final int night_layout_bg_normal = 2131100148;

  public static final int night_layout_bg_pressed = 2131100149;

  public static final int night_line_color = 2131100150;

  public static final int night_textColor = 2131100151;

  public static final int night_windows_bg = 2131100152;

  /**
   * orange is a full 14-value family at …156 to …169, laid out like amber.
   */
  public static final int orange_100 = 2131100156;

  public static final int orange_200 = 2131100157;

  public static final int orange_300 = 2131100158;

  public static final int orange_400 = 2131100159;

  public static final int orange_50 = 2131100160;

  public static final int orange_500 = 2131100161;

  public static final int orange_600 = 2131100162;

  public static final int orange_700 = 2131100163;

  public static final int orange_800 = 2131100164;

  public static final int orange_900 = 2131100165;

  public static final int orange_a100 = 2131100166;

  public static final int orange_a200 = 2131100167;

  public static final int orange_a400 = 2131100168;

  public static final int orange_a700 = 2131100169;

  /**
   * pink (…180 to …193) is followed by project_listitem_someinfo at …202, which sorts between pink
   * and purple.
   */
  public static final int pink_100 = 2131100180;

  public static final int pink_200 = 2131100181;

  public static final int pink_300 = 2131100182;

  public static final int pink_400 = 2131100183;

  public static final int pink_50 = 2131100184;

  public static final int pink_500 = 2131100185;

  public static final int pink_600 = 2131100186;

  public static final int pink_700 = 2131100187;

  public static final int pink_800 = 2131100188;

  public static final int pink_900 = 2131100189;

  public static final int pink_a100 = 2131100190;

  public static final int pink_a200 = 2131100191;

  public static final int pink_a400 = 2131100192;

  public static final int pink_a700 = 2131100193;

  public static final int project_listitem_someinfo = 2131100202;

  /**
   * purple resumes two values later at …204 and ends at a700, …217.
   */
  public static final int purple_100 = 2131100204;

  public static final int purple_200 = 2131100205;

  public static final int purple_300 = 2131100206;

  public static final int purple_400 = 2131100207;

  public static final int purple_50 = 2131100208;

  public static final int purple_500 = 2131100209;

  public static final int purple_600 = 2131100210;

  public static final int purple_700 = 2131100211;

  public static final int purple_800 = 2131100212;

  public static final int purple_900 = 2131100213;

  public static final int purple_a100 = 2131100214;

  public static final int purple_a200 = 2131100215;

  public static final int purple_a400 = 2131100216;

  public static final int purple_a700 = 2131100217;

  /**
   * red is a full family at …223 to …236; shollow_red comes much later at …287 because 's' sorts
   * after 'r'.
   */
  public static final int red_100 = 2131100223;

  public static final int red_200 = 2131100224;

  public static final int red_300 = 2131100225;

  public static final int red_400 = 2131100226;

  public static final int red_50 = 2131100227;

  public static final int red_500 = 2131100228;

  public static final int red_600 = 2131100229;

  public static final int red_700 = 2131100230;

  public static final int red_800 = 2131100231;

  public static final int red_900 = 2131100232;

  public static final int red_a100 = 2131100233;

  public static final int red_a200 = 2131100234;

  public static final int red_a400 = 2131100235;

  public static final int red_a700 = 2131100236;

  public static final int shollow_red = 2131100287;

  /**
   * teal, at …294 to …307, is the last full family before the text_ entries.
   */
  public static final int teal_100 = 2131100294;

  public static final int teal_200 = 2131100295;

  public static final int teal_300 = 2131100296;

  public static final int teal_400 = 2131100297;

  public static final int teal_50 = 2131100298;

  public static final int teal_500 = 2131100299;

  public static final int teal_600 = 2131100300;

  public static final int teal_700 = 2131100301;

  public static final int teal_800 = 2131100302;

  public static final int teal_900 = 2131100303;

  public static final int teal_a100 = 2131100304;

  public static final int teal_a200 = 2131100305;

  public static final int teal_a400 = 2131100306;

  public static final int teal_a700 = 2131100307;

  /**
   * text_dark and text_light take …314 and …315 because 'd' sorts before 'l'.
   */
  public static final int text_dark = 2131100314;

  public static final int text_light = 2131100315;

  /**
   * trans, trans_dark_grey, trans_white and transparent take four consecutive values, …320 to
   * …323, since '_' sorts before 'p'.
   */
  public static final int trans = 2131100320;

  public static final int trans_dark_grey = 2131100321;

  public static final int trans_white = 2131100322;

  public static final int transparent = 2131100323;

  /**
   * txt_general_bg, ui_dialog_divider and ui_dialog_list_text take …326 to …328, with the dialog
   * pair adjacent.
   */
  public static final int txt_general_bg = 2131100326;

  public static final int ui_dialog_divider = 2131100327;

  public static final int ui_dialog_list_text = 2131100328;

  public static final int user_info_message_notice = 2131100329;

  public static final int white = 2131100330;

  /**
   * white40 (…331) sits between white and the white_alpha_ run because '4' (52) sorts before '_'
   * (95).
   */
  public static final int white40 = 2131100331;

  /**
   * white_alpha_ mirrors black_alpha_: 15 entries, suffixes 16 to 240, at …332 to …346, in the
   * same string order.
   */
  public static final int white_alpha_112 = 2131100332;

  public static final int white_alpha_128 = 2131100333;

  public static final int white_alpha_144 = 2131100334;

  public static final int white_alpha_16 = 2131100335;

  public static final int white_alpha_160 = 2131100336;

  public static final int white_alpha_176 = 2131100337;

  public static final int white_alpha_192 = 2131100338;

  public static final int white_alpha_208 = 2131100339;

  public static final int white_alpha_224 = 2131100340;

  public static final int white_alpha_240 = 2131100341;

  public static final int white_alpha_32 = 2131100342;

  public static final int white_alpha_48 = 2131100343;

  public static final int white_alpha_64 = 2131100344;

  public static final int white_alpha_80 = 2131100345;

  public static final int white_alpha_96 = 2131100346;

  public static final int work_bg = 2131100348;

  /**
   * yellow ends the range; yellow_a700 at 2131100363 is 0x7F0602CB, the highest color value.
   */
  public static final int yellow_100 = 2131100350;

  public static final int yellow_200 = 2131100351;

  public static final int yellow_300 = 2131100352;

  public static final int yellow_400 = 2131100353;

  public static final int yellow_50 = 2131100354;

  public static final int yellow_500 = 2131100355;

  public static final int yellow_600 = 2131100356;

  public static final int yellow_700 = 2131100357;

  public static final int yellow_800 = 2131100358;

  public static final int yellow_900 = 2131100359;

  public static final int yellow_a100 = 2131100360;

  public static final int yellow_a200 = 2131100361;

  public static final int yellow_a400 = 2131100362;

  public static final int yellow_a700 = 2131100363;

  /**
   * The private constructor keeps the class from being instantiated; its fields are reached
   * through the class name.
   */
  private R$color() {}
}
