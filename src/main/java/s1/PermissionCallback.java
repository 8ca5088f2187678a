package s1;

import java.util.List;

/**
 * Answer of a permission request: all granted, or the ones refused.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> permissions);
}
