/*
 * Pairs attribute-id arrays with index constants for reading custom view attributes from a
 * TypedArray. Each array lists the attribute ids of one view, and each index constant gives a
 * position in that array.
 */
package com.prirelix.trust;

public final class R$styleable {
    public static final int CircleImageView_border_color = 0;
    public static final int CircleImageView_border_width = 1;
    /**
     * Read with CircleImageView_border_width = 1, the TypedArray returns the value for the second
     * id here, 2130968671.
     */
    public static final int[] CircleImageView = {2130968670, 2130968671};
    public static final int RoundProgressBar_android_progress = 0;
    public static final int RoundProgressBar_bg_color = 1;
    public static final int RoundProgressBar_color = 2;
    public static final int RoundProgressBar_line_width = 3;
    public static final int RoundProgressBar_radius = 4;
    /**
     * RoundProgressBar_radius = 4 selects the fifth id, 2130969297. Reordering this array without
     * renumbering the constants above would read the wrong attribute.
     */
    public static final int[] RoundProgressBar = {16843063, 2130968668, 2130968768, 2130969126, 2130969297};
    public static final int SwipeBackLayout_edge_flag = 0;
    public static final int SwipeBackLayout_edge_size = 1;
    public static final int SwipeBackLayout_shadow_bottom = 2;
    public static final int SwipeBackLayout_shadow_left = 3;
    public static final int SwipeBackLayout_shadow_right = 4;
    public static final int[] SwipeBackLayout = {2130968886, 2130968887, 2130969344, 2130969345, 2130969346};
    public static final int TitleBar_aIcon = 0;
    public static final int TitleBar_aTitle = 1;
    public static final int[] TitleBar = {2130968577, 2130968578};

    private R$styleable() {
    }
}
