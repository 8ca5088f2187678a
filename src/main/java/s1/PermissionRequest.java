package s1;

/**
 * A permission request: the permissions to ask for, built with {@link Builder}.
 */
public class PermissionRequest {
    final String[] permissions;

    PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    /** Builds a request: permissions(...), then build(). */
    public static class Builder {
        private String[] permissions = new String[0];

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(permissions);
        }
    }
}
