/*
 * Maps style resource names to the integer ids that Android APIs such as setTheme or a dialog's
 * theme argument accept. It holds only constants.
 */
package com.prirelix.trust;

/**
 * The ids rise in declaration order. The group from dialog_bottom_full through
 * list_cell_text_dialog is consecutive except for one skipped id before fullline_view.
 */
public final class R$style {
    public static final int ActivityAnimation = 2131886080;
    public static final int AppTheme = 2131886089;
    public static final int CommonDialog = 2131886314;
    public static final int DialogSelectStyle = 2131886315;
    public static final int Theme_Nariandroids = 2131886556;
    public static final int dialog_bottom_full = 2131886815;
    public static final int dialog_divider = 2131886816;
    public static final int dialog_pinterest_text = 2131886817;
    public static final int dialog_subtitle = 2131886818;
    public static final int dialog_title = 2131886819;
    public static final int fullline_view = 2131886821;
    public static final int list_cell_divider = 2131886822;
    public static final int list_cell_text = 2131886823;
    public static final int list_cell_text_dialog = 2131886824;
    public static final int section_item_divider = 2131886852;
    public static final int section_item_divider_vertical = 2131886853;
    public static final int text_base = 2131886858;
    public static final int text_multiline = 2131886859;
    public static final int wrap_view = 2131886862;

    /**
     * The private constructor keeps the class constant-only.
     */
    private R$style() {
    }
}
