// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.service;

import cn.tee3.manager.bean.CommonBean;

public class Setting {

    /** The server and the keys the engine authenticates with. */
    public static class AVDAuthentication {
        final String serverURI;
        final String accessKey;
        final String secretKey;

        public AVDAuthentication(String serverURI, String accessKey, String secretKey) {
            this.serverURI = serverURI;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
        }
    }

    /** What a session opens and publishes, and how it captures. */
    public static class AVDOption {
        boolean openCamera;
        boolean openMIC;
        boolean openSpeaker;
        boolean publishLocal;
        boolean subscribeRemote;
        final CommonBean.LogParams logParams;
        final CommonBean.Resolution resolution;
        final CommonBean.VideoCodec videoCodec;

        public AVDOption(boolean openCamera, boolean openMIC, boolean openSpeaker, boolean publishLocal,
                         boolean subscribeRemote, CommonBean.LogParams logParams,
                         CommonBean.Resolution resolution, CommonBean.VideoCodec videoCodec) {
            this.openCamera = openCamera;
            this.openMIC = openMIC;
            this.openSpeaker = openSpeaker;
            this.publishLocal = publishLocal;
            this.subscribeRemote = subscribeRemote;
            this.logParams = logParams;
            this.resolution = resolution;
            this.videoCodec = videoCodec;
        }

        public void setOpenMIC(boolean openMIC) {
            this.openMIC = openMIC;
        }

        public void setOpenSpeaker(boolean openSpeaker) {
            this.openSpeaker = openSpeaker;
        }
    }
}
