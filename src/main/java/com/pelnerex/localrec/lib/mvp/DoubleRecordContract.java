/*
 * Declares the MVP contract for the double-record flow. The Model issues each backend request with
 * an OkHttpUtils.BaseCallback. The Presenter's methods take only request data. The View receives
 * each outcome as a String request key plus either response data or an error text, and the RESULT_
 * constants are the key values declared for that purpose.
 */
package com.pelnerex.localrec.lib.mvp;

import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.mvp.BaseView;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.localrec.lib.model.TTSBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface DoubleRecordContract {
    /**
     * Each value repeats the name of a Model or Presenter method, such as RESULT_CHECK_LIST being
     * "getCheckList", so renaming a method leaves its key unchanged.
     */
    String RESULT_ADD_ORDER = "addOrder";
    String RESULT_CHECK_DEVICE = "checkDevice";
    String RESULT_CHECK_LIST = "getCheckList";
    String RESULT_CUSTOMER_SERIAL = "getCustomerSerial";
    String RESULT_GETLIVEIMGPATH = "getLiveImgPath";
    String RESULT_PRODUCT_BASE_RULE = "getProductBaseRule";
    String RESULT_IS_DZ_MAIN = "isDzMain";
    String RESULT_PUSH_BUSINESS_DATA = "pushBusinessData";
    String RESULT_SELECT_VIDEO_CONFIG = "selectVideoConfig";

    /**
     * currentCount and requestPermission are Presenter method names. The Model counterpart of
     * currentCount is getCurrentCount, and requestPermission has no Model method at all.
     */
    String RESULT_IDAUTH = "idAuth";
    String RESULT_CURRENT_COUNT = "currentCount";
    String RESULT_PERMISSION = "requestPermission";


    interface View extends BaseView {
        /**
         * responseData is typed Object, so the View has to rely on requestKey to know what type to
         * cast it to.
         */
        void onAPISuccessResult(String requestKey, Object responseData);

        void onAPIErrorResult(String requestKey, String error);
    }

    /**
     * Every method reports through the given callback rather than a return value. Most take a
     * String map, while addOrder alone takes Object values.
     */
    interface Model {
        void getLiveImgPath(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void getCustomerSerial(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void getCheckList(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void isDzMain(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void getSpeechRate(String videoState, OkHttpUtils.BaseCallback callback);

        void getProductBaseRule(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void pushBusinessData(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void checkDevice(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void selectVideoConfig(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void addOrder(HashMap<String, Object> param, OkHttpUtils.BaseCallback callback);

        void idAuth(HashMap<String, String> map, OkHttpUtils.BaseCallback callback);

        void getCurrentCount(String videoState, OkHttpUtils.BaseCallback callback);

    }

    /**
     * Unlike the Model, these methods take no callback, and several take narrower arguments, such
     * as isDzMain(customerNo) or checkDevice(orgCode), than the map their Model counterpart
     * expects.
     */
    interface Presenter {

        void getLiveImgPath(HashMap<String, String> map);

        void getCustomerSerial(HashMap<String, String> map);

        void getCheckList();

        void isDzMain(String customerNo);

        void selectVideoConfig(HashMap<String, String> map);

        void addOrder(HashMap<String, Object> map, ArrayList<InterchangeBean> list, String videoState);

        void pushBusinessData(HashMap<String, String> map);

        void checkDevice(String orgCode);

        void idAuth(HashMap<String, String> map);

        void startProcess(String name, String identCardNo, String accountTypeName, boolean
                businessPrint, String videoState, HashMap<String, String> textMap, ArrayList<InterchangeBean> saveNoticeList, String currentNodeCode, TTSBean.OnProcessListener onProcessListener);

        void getProductBaseRule(String prdCategory, String subAcctType, String salesDepartmentVal);

        void getSpeechRate(String videoState);

        void failureRecordUpload(String videoState, int down_load, int UPLOAD_VIDEO);

        void reDownFile();

        void currentCount(String videoState);

        void requestPermission(String... params);

        void setHeaderParameter(HashMap<String, String> map);

    }
}
