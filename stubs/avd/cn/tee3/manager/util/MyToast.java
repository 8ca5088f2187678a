// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.util;

import android.content.Context;
import android.widget.Toast;

/** The SDK's toast: a platform toast, long or short. */
public class MyToast {

    public static void showToast(Context context, String text, boolean isLong, boolean onUiThread) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
