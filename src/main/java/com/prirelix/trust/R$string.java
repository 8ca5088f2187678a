/*
 * Maps string resource names to the integer ids that Android resource lookups such as getString or
 * TextView.setText accept. The class holds only constants and cannot be instantiated.
 */
package com.prirelix.trust;

/**
 * Each field is a public static final int. Code that names a field reads its id directly, so a
 * value must match the app's resource table or lookups fail. The values rise in declaration order
 * but leave gaps; for example, common_notice and common_task sit four ids apart.
 */
public final class R$string {
    public static final int app_name = 2131820572;
    public static final int app_names = 2131820573;
    public static final int common_contacts = 2131820586;
    public static final int common_notice = 2131820602;
    public static final int common_task = 2131820606;
    public static final int copy_success = 2131820608;
    /**
     * The customactivityoncrash_ group takes ten consecutive ids, 2131820609 through 2131820618,
     * in the same order as the names.
     */
    public static final int customactivityoncrash_error_activity_close_app = 2131820609;
    public static final int customactivityoncrash_error_activity_error_details = 2131820610;
    public static final int customactivityoncrash_error_activity_error_details_clipboard_label = 2131820611;
    public static final int customactivityoncrash_error_activity_error_details_close = 2131820612;
    public static final int customactivityoncrash_error_activity_error_details_copied = 2131820613;
    public static final int customactivityoncrash_error_activity_error_details_copy = 2131820614;
    public static final int customactivityoncrash_error_activity_error_details_title = 2131820615;
    public static final int customactivityoncrash_error_activity_error_occurred_explanation = 2131820616;
    public static final int customactivityoncrash_error_activity_restart_app = 2131820617;
    public static final int customactivityoncrash_error_activity_unknown_exception = 2131820618;
    public static final int demo_environment = 2131820620;
    public static final int end_session = 2131820622;
    public static final int hint_password = 2131820644;
    public static final int loading = 2131820660;
    public static final int login = 2131820661;
    public static final int login_input_username_hint = 2131820662;
    public static final int login_input_username_hint_error = 2131820663;
    public static final int login_register_hint = 2131820664;
    public static final int main_nav_desk = 2131820665;
    public static final int main_nav_message = 2131820666;
    public static final int main_tab_name_my = 2131820667;
    /**
     * The str_ group runs without gaps from 2131820813 to 2131820832, which gives twenty entries.
     */
    public static final int str_againlogin = 2131820813;
    public static final int str_call = 2131820814;
    public static final int str_calling = 2131820815;
    public static final int str_cancel = 2131820816;
    public static final int str_dialog_title_protip = 2131820817;
    public static final int str_endsession = 2131820818;
    public static final int str_exit = 2131820819;
    public static final int str_exitresume = 2131820820;
    public static final int str_networkcheck = 2131820821;
    public static final int str_resume = 2131820822;
    public static final int str_returncode_bussiness = 2131820823;
    public static final int str_returncode_disconnect = 2131820824;
    public static final int str_returncode_offline = 2131820825;
    public static final int str_returncode_requestcancel = 2131820826;
    public static final int str_returncode_requestrefuse = 2131820827;
    public static final int str_returncode_timeout = 2131820828;
    public static final int str_serverip = 2131820829;
    public static final int str_serveripinput = 2131820830;
    public static final int str_serverport = 2131820831;
    public static final int str_serverportinput = 2131820832;

    /**
     * The private constructor blocks instantiation, so the class is usable only through its static
     * fields.
     */
    private R$string() {
    }
}
