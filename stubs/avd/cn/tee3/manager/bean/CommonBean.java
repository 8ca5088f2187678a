// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.bean;

/** The account the engine authenticates with, and the option values. */
public class CommonBean {

    public static String serverURI;
    public static String accessKey;
    public static String secretKey;

    /** A capture size and frame rate, written "WIDTHxHEIGHT:FPS". */
    public enum Resolution {
        MINI("480x270:16"), LOW("640x480:16"), MIDDLE("1280x720:16"), HIGH("1920x1080:16"), MIDDLE960("960x540:16");

        private String value;

        Resolution(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum LogParams { verbose, info, warning, error, none }

    public enum VideoCodec { H264, VP8 }
}
