package s1;

/**
 * A permission request: the permissions to ask for, built with {@link b_2}.
 */
public class d_2 {
    final String[] permissions;

    d_2(String[] permissions) {
        this.permissions = permissions;
    }

    /** Builds a request: h(permissions...), then g(). */
    public static class b_2 {
        private String[] permissions = new String[0];

        public b_2 h(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public d_2 g() {
            return new d_2(permissions);
        }
    }
}
