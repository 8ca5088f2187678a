/*
 * Maps attribute names to fixed int identifiers in the 0x7F04xxxx range, with values rising in the
 * ASCII order of the names, so uppercase SwipeBackLayoutStyle gets 0x7F040000, ahead of aIcon. As
 * compile-time constants they are inlined into any code that reads them.
 */
package com.prirelix.trust;

public final class R$attr {
  public static final int SwipeBackLayoutStyle = 2130968576;

  public static final int aIcon = 2130968577;

  public static final int aTitle = 2130968578;

  public static final int bg_color = 2130968668;

  public static final int border_color = 2130968670;

  public static final int border_width = 2130968671;

  public static final int color = 2130968768;

  public static final int edge_flag = 2130968886;

  public static final int edge_size = 2130968887;

  public static final int line_width = 2130969126;

  public static final int radius = 2130969297;

  public static final int shadow_bottom = 2130969344;

  public static final int shadow_left = 2130969345;

  public static final int shadow_right = 2130969346;

  private R$attr() {}
}
