/*
 * Holds one ChatManager and starts its login. The holder class creates the instance the first time
 * getInstance is called. initAVDEngine reads the remote key, secret and base URL from
 * DoubleRecordConfig. It copies them into a BaseModel and into static CommonBean fields, then
 * passes the model and callback to startLogin.
 */
package com.pelnerex.localrec.lib;

import android.content.Context;

import cn.tee3.manager.bean.CommonBean;

import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.localrec.lib.callback.ILoginCallBack;
import com.pelnerex.localrec.lib.model.BaseModel;

public class ChatManagerSDK {

    private ChatManagerSDK() {

    }

    /**
     * The JVM initializes the nested class only on first access, which makes creating the instance
     * lazy and thread-safe without locking.
     */
    public static class ChatManagerHoler {
        private static ChatManager mInstance = new ChatManager();

        private ChatManagerHoler() {
        }
    }

    public static ChatManager getInstance() {
        return ChatManagerHoler.mInstance;
    }



    public static void initAVDEngine(Context context,ILoginCallBack back){

        String mAPPkey = DoubleRecordConfig.getRemoteAccessKey(context);
        String mAPPScret = DoubleRecordConfig.getRemoteSecretKey(context);
        String mAPPUrl = DoubleRecordConfig.getRemoteBaseURL(context);

        BaseModel model = new BaseModel();
        model.setAppId(mAPPkey);
        // The remote access key doubles as the app id. The CommonBean static fields are assigned
        // before startLogin, so they are already set when login begins.
        CommonBean.accessKey = mAPPkey;
        model.setAccessKey(mAPPkey);
        model.setServerURI(mAPPUrl);
        CommonBean.serverURI=mAPPUrl;
        model.setSecretKey(mAPPScret);
        CommonBean.secretKey = mAPPScret;

        getInstance().startLogin(context,model,true,true,back);
    }
}
