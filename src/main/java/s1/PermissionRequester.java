package s1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: PermissionRequester.with(context).request(request, answer). What
 * is granted already is answered at once; the rest is asked from the user through the
 * FragmentActivity the context is. A context that can't ask gets the missing permissions as
 * denied.
 */
public class PermissionRequester {
    private final Context context;

    private PermissionRequester(Context context) {
        this.context = context;
    }

    public static PermissionRequester with(Context context) {
        return new PermissionRequester(context);
    }

    public void request(PermissionRequest request, PermissionCallback answer) {
        List<String> missing = missing(context, request.permissions);
        if (missing.isEmpty()) {
            answer.onGranted();
        } else if (context instanceof FragmentActivity) {
            Asker asker = new Asker();
            asker.permissions = missing.toArray(new String[0]);
            asker.answer = answer;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(asker, "s1.permissions").commitAllowingStateLoss();
        } else {
            answer.onDenied(missing);
        }
    }

    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** A fragment without a view that asks and hands the user's answer on. */
    public static class Asker extends Fragment {
        String[] permissions;
        PermissionCallback answer;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (answer == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            List<String> denied = missing(requireContext(), permissions);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) answer.onGranted();
            else answer.onDenied(denied);
        }
    }
}
