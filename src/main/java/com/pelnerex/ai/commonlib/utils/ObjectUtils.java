/*
 * Converts supplementary-record data between JSON, InterchangeBean, UserModel and VariableEntity
 * forms, fetching missing ID-card images and uploading PDF attachments along the way.
 * parseUserModel(String, Callback) and getVariableEntity start downloads through down_imgefile and
 * report through a callback held in a static field; countDownload tells the download that
 * completes the expected total to deliver the result, and the type argument 1 or 2 picks the
 * callback. replaceVarForm checks and counts PDF files in one pass, uploads them in a second, and
 * rewrites each file variable's value as JSON of FileVar entries. The counters, callbacks and
 * result lists are static and reset when a flow starts, so only one download flow and one upload
 * flow should run at a time. The remaining methods are synchronous conversions that build or
 * expand ID-card and bank-card variables.
 */
package com.pelnerex.ai.commonlib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.FileVar;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.module.BankCardEntity;
import com.pelnerex.ai.commonlib.module.IdcardEntity;
import com.pelnerex.ai.commonlib.module.UserModel;
import com.pelnerex.ai.commonlib.module.VariableEntity;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObjectUtils {
    private static String TAG = ObjectUtils.class.getSimpleName();


    /**
     * Receives the merged people from parseUserModel(String, Callback); onFail carries codes such
     * as 1006 for bad input and 1003 for a failed image download.
     */
    public interface Callback {
        void onSuccess(ArrayList<UserModel> mList);

        void onFail(int code, String errMsg);
    }


    /**
     * Receives the entities built by getVariableEntity, either directly when no image needs
     * fetching or after the last download has been counted.
     */
    public interface VariableCallback {
        void onSuccess(List<VariableEntity> mList);

        void onFail(int code, String errMsg);
    }

    /**
     * Receives the list of beans from replaceVarForm after every counted PDF has uploaded, or a
     * 1005 or upload failure code.
     */
    public interface VarCallback {
        void onSuccess(ArrayList<InterchangeBean> mVarList);

        void onFail(int code, String errMsg);
    }

    /**
     * Per-file callback that replaceVarForm passes to uploadFile; both implementations in
     * replaceVarForm leave onProgress empty.
     */
    public interface UploadCallback {
        void onSuccess(FileVar fileVar);

        void onFail(int code, String errMsg);

        void onProgress(int progress);
    }

    /**
     * Set by parseUserModel(String, Callback) and read later by type 1 download listeners; a later
     * call replaces it.
     */
    private static Callback mCallback;
    /**
     * Plays the same role for getVariableEntity and is read by type 2 download listeners.
     */
    private static VariableCallback mVariableCallback;
    /**
     * People list handed to mCallback; it is rebuilt on each call, so listeners deliver whichever
     * list is current when the last download is counted.
     */
    private static ArrayList<UserModel> userModels;
    /**
     * Entities handed to mVariableCallback, rebuilt on each getVariableEntity call.
     */
    private static List<VariableEntity> mVariableEntities;

    //需要下载图片的数量
    private static int mRoleCount;

    //已经下载或已有图片的数量
    private static int mDownloadNum;

    /**
     * 解析补录数据为用户模型，缺少底图时先下载再回调
     */
    public static void parseUserModel(String mEventArg1, Callback callback) {
        // Empty input fails at once with 1006 before any static state is touched.
        if (TextUtils.isEmpty(mEventArg1)) {
            if (callback != null) {
                callback.onFail(1006, "补录数据参数错误");
            }
            return;
        }
        // Kept in static fields because the download listeners finish after this method has
        // returned and still need the callback and the list.
        mCallback = callback;
        userModels = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // The TypeToken makes Gson produce InterchangeBean elements; malformed text throws and
            // lands in the catch below.
            ArrayList<InterchangeBean> list = gson.fromJson(mEventArg1, new TypeToken<List<InterchangeBean>>() {
            }.getType());
            // A JSON null body parses to null instead of throwing, so it is reported here as a
            // parameter error.
            if (list == null) {
                mCallback.onFail(1006, "补录数据参数错误");
                return;
            }
            // The counter is reset here; its target, mRoleCount, is set only after merging.
            mDownloadNum = 0;
            for (int j = 0; j < list.size(); j++) {
                InterchangeBean interchangeBean = list.get(j);
                if (interchangeBean == null) {
                    continue;
                }
                // A bean without a role or without variables contributes no person.
                if (TextUtils.isEmpty(interchangeBean.getRole())) {
                    continue;
                }
                //同一个人不同角色只保存一份数据
                List<InterchangeBean.Variable> variables = interchangeBean.getVariable();
                if (variables == null) {
                    continue;
                }
                UserModel userModel = new UserModel();
                userModel.setRoleType(interchangeBean.getRoleType());
                // Card image ids are held locally and copied only into a new model, so a bean
                // merged into an earlier person loses them.
                String frontID = "";
                String backID = "";
                int i = 0;
                // Codes not named in the switch are ignored, and a later variable with the same
                // code overwrites an earlier one.
                for (InterchangeBean.Variable variable : variables) {
                    switch (variable.getVariableCode()) {
                        //(姓名、证件号码、证件地址、证件有效期、证件正面ID、证件反面ID等)
                        case "[idCard.name]":
                            userModel.setUserName(variable.getValue());
                            break;
                        case "[idCard.cardNumber]":
                            userModel.setCardNo(variable.getValue());
                            break;
                        case "[idCard.address]":
                            userModel.setAddress(variable.getValue());
                            break;
                        case "[idCard.period]":
                            userModel.setCardValidity(variable.getValue());
                            break;
                        case "[idCard.frontFileId]":
                            frontID = variable.getValue();
                            break;
                        case "[idCard.backFileId]":
                            backID = variable.getValue();
                            break;
                        case "[phone]":
                            userModel.setPhoneNumber(variable.getValue());
                            break;
                        case "[idCard.sex]":
                            userModel.setSex(variable.getValue());
                            break;
                    }
                }
                // Merge step: a bean whose card number matches an earlier model adds its role
                // number, role name and role type to that model instead of creating a new person.
                // Example: beans (roleNum 1, type 1) and (roleNum 2, type 2) with card X give one
                // model with roles [1, 2], both map entries and role type 2.
                if (userModels.size() > 0) {
                    for (UserModel eUserModel : userModels) {
                        // The equals call is made on the existing model's card number; on the
                        // first match i becomes 1 and the search stops.
                        if (!eUserModel.getCardNo().equals(userModel.getCardNo())) {
                            continue;
                        }
                        List<String> mRoles = eUserModel.getRoles();
                        mRoles.add(interchangeBean.getRoleNum());
                        eUserModel.setRoles(mRoles);
                        eUserModel.getRoleMap().put(interchangeBean.getRoleNum(), interchangeBean.getRole());
                        eUserModel.getRoleTypes().put(interchangeBean.getRoleNum(), interchangeBean.getRoleType());

                        // Type 2 sticks: once any merged role has it, the model keeps 2 and a
                        // later type 1 role does not lower it.
                        if (userModel.getRoleType() == 2) {
                            eUserModel.setRoleType(2);
                        }
                        i++;
                        break;
                    }
                }
                // A merged bean is finished here; the rest of the loop only builds a new person.
                if (i > 0) {
                    continue;
                }
                // A new person starts with exactly one role, entered in the list and in both maps
                // under its role number.
                List<String> mRoles = new ArrayList<>();
                mRoles.add(interchangeBean.getRoleNum());
                userModel.setRoles(mRoles);
                userModel.setFileId(frontID);
                userModel.setBackFileId(backID);
                // A local image path supplied with the bean takes precedence; when the front one
                // is set, this person needs no download.
                if (!TextUtils.isEmpty(interchangeBean.getUserCardImg())) {
                    userModel.setFaceCompareImg(interchangeBean.getUserCardImg());
                }
                if (!TextUtils.isEmpty(interchangeBean.getUserBackImg())) {
                    userModel.setBackCompareImg(interchangeBean.getUserBackImg());
                }
                HashMap<String, String> roleMap = new HashMap<>();
                roleMap.put(interchangeBean.getRoleNum(), interchangeBean.getRole());
                userModel.setRoleMap(roleMap);

                HashMap<String, Integer> roleTypes = new HashMap<>();
                roleTypes.put(interchangeBean.getRoleNum(), interchangeBean.getRoleType());
                userModel.setRoleTypes(roleTypes);

                userModels.add(userModel);

            }

            // The total counts merged people, not beans or roles, so each person must be counted
            // exactly once to finish.
            mRoleCount = userModels.size();
            // When the parsed list yields no people, the failure callback is invoked.
            if (mRoleCount == 0) {
                if (mCallback != null) {
                    mCallback.onFail(1006, "补录数据参数错误");
                }
                return;
            }
            // Each person is either counted at once because a front image path exists, or starts
            // one download that is counted on success. Example: with three people where only the
            // first has an image, the loop counts 1 and the second download to finish brings the
            // count to 3 and calls onSuccess.
            for (UserModel userModel : userModels) {
                if (!TextUtils.isEmpty(userModel.getFaceCompareImg())) {
                    // When every person already has an image, the last one reaches the total here
                    // and success is delivered synchronously.
                    if (countDownload()) {
                        if (mCallback != null) {
                            mCallback.onSuccess(userModels);
                            return;
                        }
                    }
                    continue;
                }
                //下载图片
                String frontFileId = userModel.getFileId();
                // The face path is set to the expected local file before the download runs, so the
                // list passed to onSuccess already points at that file.
                if (!TextUtils.isEmpty(frontFileId)) {
                    // The file name is the front file id, an underscore and the front-image name
                    // constant, placed in the image folder; getVariableEntity builds the same
                    // name.
                    String frontName = frontFileId + "_" + MsFileUtils.IMG_OCR_FRONT_NAME;
                    String frontPath = MsFileUtils.getImgFolder() + File.separator + frontName;
                    userModel.setFaceCompareImg(frontPath);
                    // Type 1 sends the listener's result to mCallback.
                    down_imgefile(frontFileId, MsFileUtils.getImgFolder(), frontName, 1);
                } else {
                    // A person with neither a local image nor a front file id fails the whole
                    // parse with 1006.
                    mCallback.onFail(1006, "缺少补录角色底图");
                    return;
                }
            }
        } catch (Exception e) {
            // Any runtime error during parsing or merging is reported as 1006 and logged.
            mCallback.onFail(1006, "解析补录数据失败");
            MsLog.e(TAG, "parseUserModel：解析补录数据失败：" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Downloads one file by id into the given folder and name and counts it on success; only the
     * download that makes the count equal the total calls the success callback picked by type (1
     * for mCallback, 2 for mVariableCallback). A failure reports 1003 to the same callback without
     * counting, so that flow can no longer reach its total.
     */
    private static void down_imgefile(final String id, final String filePath, final String fileName, final int type) {

        // The request is issued from a newly started thread, so the caller returns before the
        // download begins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //请求参数
                HashMap<String, String> commonParams = new HashMap<>();
                ApiManager.downTTSFile(null, id, commonParams, filePath, fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        MsLog.e(TAG, "测试down_imgefile onDownloadSuccess 下载成功: 下载大小:" + file.length() + " 文件名称：" + file.getName() + "  " + file.getAbsolutePath());
                        // countDownload is synchronized, so downloads that succeed at the same
                        // time increment the shared counter one after another and only one of them
                        // sees the total reached.
                        if (countDownload()) {
                            switch (type) {
                                case 1:
                                    if (mCallback != null) {
                                        mCallback.onSuccess(userModels);
                                    }
                                    break;
                                case 2:
                                    if (mVariableCallback != null) {
                                        MsLog.e(TAG, "down_imgefile onDownloadSuccess 下载成功: 回调");
                                        mVariableCallback.onSuccess(mVariableEntities);
                                    }
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // Each failed file calls onFail, so one flow with several failures
                        // produces several onFail calls.
                        switch (type) {
                            case 1:
                                if (mCallback != null) {
                                    mCallback.onFail(1003, "补录角色底图下载失败");
                                }
                                break;
                            case 2:
                                if (mVariableCallback != null) {
                                    mVariableCallback.onFail(1003, "补录角色底图下载失败");
                                }
                                break;
                        }


                        MsLog.e(TAG, "down_imgefile onDownloadFailed:" + e.getMessage());

                    }
                });
            }
        }).start();

    }

    /**
     * Increments the shared counter and reports whether it has just reached mRoleCount; it is
     * synchronized on the class because several downloads may finish at the same time.
     */
    private static synchronized boolean countDownload() {
        mDownloadNum++;
        return mDownloadNum == mRoleCount;
    }

    /**
     * Upload counters for replaceVarForm: UPLOAD_COUNT is the number of PDF files found in the
     * checking pass, UPLOAD_SUCCESS rises as uploadFile reports each uploaded file, and both are
     * reset on each call.
     */
    private static int UPLOAD_SUCCESS;
    private static int UPLOAD_COUNT;

    /**
     * 上传文件
     *
     * @param varList
     * @param callback
     */
    public static void replaceVarForm(Context context, ArrayList<InterchangeBean> varList, final VarCallback callback) {

        // Without a callback there is nowhere to report, so nothing is done.
        if (callback == null) {
            return;
        }


        // Null or empty input fails with 1006.
        if (varList == null || varList.size() < 1) {
            callback.onFail(1006, "补录数据参数错误");
            return;
        }

        // The new list holds the same bean objects, so the value rewrites below also appear in the
        // caller's beans.
        final ArrayList<InterchangeBean> mVarList = new ArrayList<>();
        mVarList.addAll(varList);

        // One UpAndDownUtils instance serves every upload of this call.
        final UpAndDownUtils upAndDownUtils = new UpAndDownUtils(context);

        // Two passes follow: the first only checks and counts files and fails before anything is
        // sent, the second starts the uploads. The count must be final before any upload succeeds,
        // because each success is compared against it.
        UPLOAD_COUNT = 0;
        UPLOAD_SUCCESS = 0;


        for (InterchangeBean interchangeBean : mVarList) {
            for (final InterchangeBean.Variable variable : interchangeBean.getVariable()) {
                // Form 14 marks a file variable; variables of every other form are left unchanged.
                if (14 == variable.getVarForm()) {

                    String filePath = variable.getValue();
                    // A value that parses as a FileVar list holds several files, each with its own
                    // path; otherwise the value itself is a single path.
                    boolean isJsonArray = isJsonObject(filePath);
                    if (isJsonArray) {
                        Gson gson = new Gson();
                        List<FileVar> fileVars = gson.fromJson(filePath, new TypeToken<List<FileVar>>() {
                        }.getType());
                        if (fileVars != null && fileVars.size() > 0) {
                            for (FileVar fileVar : fileVars) {
                                if (fileVar == null) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(fileVar.filePath)) {
                                    continue;
                                }
                                // Each listed file must exist and end in .pdf, otherwise the call
                                // fails with 1005 naming that path; entries without a path are
                                // skipped and not counted.
                                if (checkFormat(variable.getVarForm(), fileVar.filePath)) {
                                    UPLOAD_COUNT++;
                                } else {
                                    callback.onFail(1005, fileVar.filePath + "文件不存在或格式不正确");
                                    return;
                                }
                            }
                        }
                    } else {

                        if (checkFormat(variable.getVarForm(), filePath)) {
                            UPLOAD_COUNT++;
                        } else {
                            // An invalid single path is tolerated only when it is empty and
                            // isRequired is non-zero; any other invalid path, including an empty
                            // one with isRequired 0, fails with 1005.
                            if (TextUtils.isEmpty(filePath) && variable.getIsRequired() != 0) {
                                //路径为空且isRequired不为0时跳过
                            } else {
                                callback.onFail(1005, "上传路径不能为空");
                                return;
                            }
                        }
                    }

                }
            }
        }
        MsLog.d(TAG, "replaceVarForm: UPLOAD_COUNT:" + UPLOAD_COUNT);
        //没有需要上传的文件，直接回调成功
        if (UPLOAD_COUNT == 0) {
            // With nothing to upload, the list is returned synchronously with its values
            // unchanged.
            callback.onSuccess(mVarList);
            return;
        }

        // Second pass: the same checks in the same order decide which files are uploaded, so the
        // number of uploads started matches UPLOAD_COUNT.
        for (InterchangeBean interchangeBean : mVarList) {
            for (final InterchangeBean.Variable variable : interchangeBean.getVariable()) {
                if (14 == variable.getVarForm()) {
                    final String filePath = variable.getValue();
                    // Collects the uploaded entries of this one variable; each success appends to
                    // it and rewrites the variable's value as JSON of all entries so far, so a
                    // single path becomes a one-element JSON list.
                    final List<FileVar> fileVars = new ArrayList<>();
                    boolean isJsonArray = isJsonObject(filePath);
                    if (isJsonArray) {
                        Gson gson = new Gson();
                        List<FileVar> temp = gson.fromJson(filePath, new TypeToken<List<FileVar>>() {
                        }.getType());
                        if (temp != null && temp.size() > 0) {
                            for (FileVar fileVar : temp) {
                                if (fileVar == null) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(fileVar.filePath)) {
                                    continue;
                                }
                                // Uses the listed file name when present, otherwise the last
                                // segment of the path.
                                String fileName = fileVar.fileName;
                                if (TextUtils.isEmpty(fileName)) {
                                    fileName = new File(fileVar.filePath).getName();
                                }
                                uploadFile(variable, fileVar.filePath, fileName, upAndDownUtils, new UploadCallback() {
                                    @Override
                                    public void onSuccess(FileVar fileVar) {
                                        fileVars.add(fileVar);

                                        Gson gson1 = new Gson();
                                        String temp = gson1.toJson(fileVars);
                                        variable.setValue(temp);
                                        // uploadFile increments UPLOAD_SUCCESS before calling
                                        // this, so the last upload to finish sees the count
                                        // reached and delivers the list. Example: with two files,
                                        // the first success sees 1 of 2 and waits, and the second
                                        // sees 2 and calls onSuccess.
                                        if (UPLOAD_SUCCESS >= UPLOAD_COUNT) {
                                            callback.onSuccess(mVarList);
                                        }
                                    }

                                    @Override
                                    public void onFail(int code, String errMsg) {
                                        // Each failed upload is passed straight through, so one
                                        // call can report more than one failure.
                                        callback.onFail(code, errMsg);
                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }
                                });
                            }
                        } else if (!new File(filePath).exists()) {
                            // Reached when the value parses as a list but yields no entries; the
                            // raw text is then checked as a path, and the call fails with 1005 if
                            // no such file exists.
                            callback.onFail(1005, "文件不存在");
                            return;
                        }
                    } else {

                        // Single path: this is the same check as in the first pass, so this branch
                        // uploads exactly the paths counted there.
                        if (checkFormat(variable.getVarForm(), filePath)) {
                            File file = new File(filePath);
                            uploadFile(variable, filePath, file.getName(), upAndDownUtils, new UploadCallback() {
                                @Override
                                public void onSuccess(FileVar fileVar) {
                                    fileVars.add(fileVar);

                                    Gson gson1 = new Gson();
                                    String temp = gson1.toJson(fileVars);
                                    variable.setValue(temp);
                                    if (UPLOAD_SUCCESS >= UPLOAD_COUNT) {
                                        callback.onSuccess(mVarList);
                                    }
                                }

                                @Override
                                public void onFail(int code, String errMsg) {
                                    callback.onFail(code, errMsg);
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                        } else {
                            if (TextUtils.isEmpty(filePath) && variable.getIsRequired() != 0) {
                                //路径为空且isRequired不为0时跳过
                            } else {
                                callback.onFail(1005, "上传路径不能为空");
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the text is non-empty and Gson parses it as a list of FileVar without
     * throwing; any parse exception gives false.
     */
    private static boolean isJsonObject(String jsondata) {
        if (TextUtils.isEmpty(jsondata)) {
            return false;
        }

        try {
            Gson gson = new Gson();
            gson.fromJson(jsondata, new TypeToken<List<FileVar>>() {
            }.getType());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only for form 14 with a non-empty path to an existing file whose name ends in .pdf in
     * any letter case; for example an existing Doc.PDF passes and an existing doc.png does not.
     */
    private static boolean checkFormat(int varFrom, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        if (14 == varFrom) {
            if (filePath.toLowerCase().endsWith(".pdf")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads one path and turns the returned file id into a FileVar with the given name and path;
     * the success counter is incremented before the caller's callback runs, and replaceVarForm
     * relies on that order.
     */
    private static void uploadFile(final InterchangeBean.Variable variable, final String filePath, final String fileName,
                                   UpAndDownUtils upAndDownUtils, final UploadCallback callback) {
        // An empty path fails with 1005 before any request is made.
        if (TextUtils.isEmpty(filePath)) {
            callback.onFail(1005, "上传路径不能为空");
            return;
        }
        upAndDownUtils.uploadFile(filePath, new UpAndDownUtils.Callback() {
                    @Override
                    public void onSuccess(String fileId) {
                        FileVar fileVar = new FileVar();
                        fileVar.fileId = fileId;
                        fileVar.fileName = fileName;
                        fileVar.filePath = filePath;
                        UPLOAD_SUCCESS++;
                        callback.onSuccess(fileVar);
                    }

                    @Override
                    public void onFail(int code, String errMsg) {
                        callback.onFail(code, errMsg);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
    }


    /**
     * 将补录数据转换为变量实体，缺少身份证图片时先下载再回调
     *
     * @param mVariableEntity
     * @param mVariableCallback
     */
    public static void getVariableEntity(ArrayList<InterchangeBean> mVariableEntity, VariableCallback mVariableCallback) {
        // Shares the download counters with parseUserModel(String, Callback); type 2 listeners
        // read this callback and this list.
        ObjectUtils.mVariableCallback = mVariableCallback;
        mVariableEntities = new ArrayList<>();
        // Maps each file id still to be downloaded to its local file name; identical ids collapse,
        // so each file is fetched and counted once.
        HashMap<String, String> mIdsMap = new HashMap<>();
        //生成一个角色对应一个dto结构、而不是一个角色一个模块
            for (int j = 0; j < mVariableEntity.size(); j++) {
                InterchangeBean interchangeBean = mVariableEntity.get(j);
                if (interchangeBean == null) {
                    continue;
                }
                if (TextUtils.isEmpty(interchangeBean.getRole())) {
                    continue;
                }

                if (interchangeBean.getVariable() == null) {
                    continue;
                }
                // Role, role number and role type are copied; ID-card fields go into a separate
                // IdcardEntity stored as JSON, and everything else becomes AiListBean rows.
                VariableEntity mVariableModel = new VariableEntity();
                mVariableModel.setRole(interchangeBean.getRole());
                mVariableModel.setRoleNum(interchangeBean.getRoleNum());
                mVariableModel.setRoleType(interchangeBean.getRoleType());
                IdcardEntity idcardEntity = new IdcardEntity();
                List<VariableEntity.AiListBean> list = new ArrayList<>();
                //头像
                String idCardHeadFileId = "";
                String idCardBackFileId = "";
                // The exact ID-card codes must be tested before the general [idCard. prefix, which
                // drops every other ID-card sub-field; bank-card sub-fields are dropped the same
                // way.
                for (InterchangeBean.Variable variable : interchangeBean.getVariable()) {
                    if (variable.getVariableCode().equals("[idCard.name]")) {
                        idcardEntity.setIdName(variable.getValue());
                    } else if (variable.getVariableCode().equals("[idCard.sex]")) {
                        idcardEntity.setIdSex(variable.getValue());
                    } else if (variable.getVariableCode().equals("[idCard.cardNumber]")) {
                        idcardEntity.setIdNumber(variable.getValue());
                    } else if (variable.getVariableCode().equals("[idCard.address]")) {
                        idcardEntity.setIdAddr(variable.getValue());
                    } else if (variable.getVariableCode().equals("[idCard.period]")) {
                        idcardEntity.setIdValidity(variable.getValue());
                    } else if (variable.getVariableCode().equals("[idCard.frontFileId]")) {
                        idcardEntity.setFrontFileId(variable.getValue());
                        idCardHeadFileId = variable.getValue();
                    } else if (variable.getVariableCode().equals("[idCard.backFileId]")) {
                        idcardEntity.setBackFileId(variable.getValue());
                        idCardBackFileId = variable.getValue();
                    } else if (variable.getVariableCode().startsWith("[idCard.")) {
                        continue;
                    } else if (variable.getVariableCode().startsWith("[bankCard.")) {
                        continue;
                    } else if (variable.getVariableCode().equals("[phone]")) {
                        interchangeBean.setUserPhone(variable.getValue());
                        if (!TextUtils.isEmpty(interchangeBean.getUserPhone())) {
                            VariableEntity.AiListBean aiListBean = new VariableEntity.AiListBean();
                            aiListBean.setIsRequired(0);
                            aiListBean.setIsShow(1);
                            aiListBean.setVariableCode(variable.getVariableCode());
                            aiListBean.setVariableName("手机号");
                            aiListBean.setVariableValue(interchangeBean.getUserPhone());
                            list.add(aiListBean);
                        }
                    } else {
                        // Any other code becomes a row carrying its own name, value, form and
                        // required flag.
                        VariableEntity.AiListBean aiListBean = new VariableEntity.AiListBean();
                        aiListBean.setIsRequired(variable.getIsRequired());
                        // A visibility of 2 is kept; any other value becomes 1.
                        if (variable.getIsShow() == 2) {
                            aiListBean.setIsShow(variable.getIsShow());
                        } else {
                            aiListBean.setIsShow(1);
                        }
                        aiListBean.setVariableCode(variable.getVariableCode());
                        aiListBean.setVariableName(variable.getVariableName());
                        String value = variable.getValue();
                        aiListBean.setVariableValue(value);
                        aiListBean.setVarForm(variable.getVarForm());

                        // A file variable whose value parses as a FileVar list also gets the
                        // parsed list attached.
                        if (14 == variable.getVarForm() && isJsonObject(value)) {
                            Gson gson = new Gson();
                            List<FileVar> fileVars = gson.fromJson(value, new TypeToken<List<FileVar>>() {
                            }.getType());
                            aiListBean.setC_FileVars(fileVars);
                        }

                        list.add(aiListBean);
                    }

                }
                // An existing local front image is used as both the head and the front path; a
                // given path whose file is missing leaves both unset and starts no download.
                if (!TextUtils.isEmpty(interchangeBean.getUserCardImg())) {
                    File frontFile = new File(interchangeBean.getUserCardImg());
                    if (frontFile.exists()) {
                        idcardEntity.setIdCardHeadPath(interchangeBean.getUserCardImg());
                        idcardEntity.setIdFrontFilePath(interchangeBean.getUserCardImg());
                    }
                } else {
                    // Without a local path, the expected downloaded file name is used now and the
                    // id is queued for download; parseUserModel names front images the same way.
                    String frontName = idCardHeadFileId + "_" + MsFileUtils.IMG_OCR_FRONT_NAME;
                    idcardEntity.setIdCardHeadPath(MsFileUtils.getImgFolder() + File.separator + frontName);
                    idcardEntity.setIdFrontFilePath(MsFileUtils.getImgFolder() + File.separator + frontName);
                    mIdsMap.put(idCardHeadFileId, frontName);
                }
                if (!TextUtils.isEmpty(interchangeBean.getUserBackImg())) {
                    File backFile = new File(interchangeBean.getUserBackImg());
                    if (backFile.exists()) {
                        idcardEntity.setIdBackFilePath(interchangeBean.getUserBackImg());
                    }
                } else {
                    // The back image follows the same rule, using the back-image name constant.
                    String backName = idCardBackFileId + "_" + MsFileUtils.IMG_OCR_BACK_NAME;
                    idcardEntity.setIdBackFilePath(MsFileUtils.getImgFolder() + File.separator + backName);
                    mIdsMap.put(idCardBackFileId, backName);
                }
                // The ID-card JSON is written after both paths are set, so it already holds the
                // local paths that the downloads will fill.
                Gson gson = new Gson();
                mVariableModel.setExtraIdcardJson(gson.toJson(idcardEntity));


                // A summary [idCard] row is put first in the list whenever an ID number was read.
                if (!TextUtils.isEmpty(idcardEntity.getIdNumber())) {
                    VariableEntity.AiListBean idCardBean = new VariableEntity.AiListBean();
                    idCardBean.setIsRequired(0);
                    idCardBean.setIsShow(1);
                    idCardBean.setVariableCode("[idCard]");
                    idCardBean.setVariableName("身份证");
                    list.add(0, idCardBean);
                }

                mVariableModel.setAiList(list);

                mVariableEntities.add(mVariableModel);
            }

        // When nothing needs downloading, the variable callback is invoked here at once.
        // Otherwise down_imgefile invokes it.
        if (mIdsMap.size() > 0) {
            // The counters are reset to the number of distinct files; the download that brings the
            // count to that total delivers the list, and any failure reports 1003 instead.
            // Example: two roles sharing front id A and back id B queue two downloads, not four.
            Iterator<Map.Entry<String, String>> it = mIdsMap.entrySet().iterator();
            mDownloadNum = 0;
            mRoleCount = mIdsMap.size();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                down_imgefile(key, MsFileUtils.getImgFolder(), value, 2);
            }
        } else if (mVariableCallback != null) {
            // With nothing to fetch, the list is delivered synchronously.
            mVariableCallback.onSuccess(mVariableEntities);
        }
    }


    /**
     * 获取每个用户的人脸比对图片路径
     *
     * @param list 用户列表
     */
    public static ArrayList<String> getFacePath(ArrayList<UserModel> list) {
        // Adds one entry per user in list order, each being whatever getFaceCompareImg returns for
        // that user.
        ArrayList<String> mList = new ArrayList<>();
        for (UserModel userModel : list) {
            mList.add(userModel.getFaceCompareImg());
        }
        return mList;
    }

    /**
     * 由身份证信息生成字段列表
     *
     * @return
     */
    public static ArrayList<InterchangeBean.Variable> getIdcardVariable(String idCardInfo) {
        // Builds ten ID-card variables in a fixed order from IdcardEntity JSON, with empty values
        // for the container, front and back codes. If parsing yields null or the ID number is
        // empty, the list comes back empty.
        ArrayList<InterchangeBean.Variable> variables = new ArrayList<>();
        IdcardEntity idcardEntity = new Gson().fromJson(idCardInfo, IdcardEntity.class);
        if (idcardEntity != null && !TextUtils.isEmpty(idcardEntity.getIdNumber())) {
            // Only the name 身份证 is set on this template, so isShow and isRequired take the
            // defaults of a freshly built AiListBean.
            VariableEntity.AiListBean bean = new VariableEntity.AiListBean();
            bean.setVariableName("身份证");

            InterchangeBean.Variable variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard]");
            variable.setValue("");
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.front]");
            variable.setValue("");
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.back]");
            variable.setValue("");
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.name]");
            variable.setValue(idcardEntity.getIdName());
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.sex]");
            variable.setValue(idcardEntity.getIdSex());
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.cardNumber]");
            variable.setValue(idcardEntity.getIdNumber());
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.address]");
            variable.setValue(idcardEntity.getIdAddr());
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.period]");
            variable.setValue(idcardEntity.getIdValidity());
            setVariableInfo(variable, bean);
            variables.add(variable);

            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.frontFileId]");
            variable.setValue(idcardEntity.getFrontFileId());
            setVariableInfo(variable, bean);
            variables.add(variable);


            variable = new InterchangeBean.Variable();
            variable.setVariableCode("[idCard.backFileId]");
            variable.setValue(idcardEntity.getBackFileId());
            setVariableInfo(variable, bean);
            variables.add(variable);
        }
        return variables;
    }

    /**
     * Copies visibility, required flag and display name from the row onto the variable; code,
     * value and form are set by the caller.
     */
    private static void setVariableInfo(InterchangeBean.Variable variable,
                                        VariableEntity.AiListBean ref) {

        variable.setIsShow(ref.getIsShow());
        variable.setIsRequired(ref.getIsRequired());
        variable.setVariableName(ref.getVariableName());
    }


    /**
     * Rebuilds InterchangeBean lists from VariableEntity rows: an [idCard] row expands into ten
     * ID-card variables from the entity's ID-card JSON, a [bankCard] row into six bank-card
     * variables from its bank-card JSON, and every other row maps one to one. Extra rows, if
     * present, become one more bean with empty role and role number.
     */
    public static ArrayList<InterchangeBean> variableParseInterchange(ArrayList<VariableEntity> mVariableList,
                                                                      ArrayList<VariableEntity.AiListBean> mExtraList) {

        ArrayList<InterchangeBean> mList = new ArrayList<>();

        if (mVariableList != null) {
            for (VariableEntity variableModel : mVariableList) {
                InterchangeBean bean = new InterchangeBean();
                bean.setRole(variableModel.getRole());
                bean.setRoleNum(variableModel.getRoleNum());
                bean.setRoleType(variableModel.getRoleType());

                ArrayList<InterchangeBean.Variable> variables = new ArrayList<>();
                for (VariableEntity.AiListBean aiListBean : variableModel.getVariableList()) {

                    // When the ID-card JSON has no ID number, the [idCard] row produces no
                    // variables at all.
                    if (aiListBean.getVariableCode().equals("[idCard]")) {
                        IdcardEntity idcardEntity = new Gson().fromJson(variableModel.getExtraIdcardJson(),
                                IdcardEntity.class);
                        if (idcardEntity != null && !TextUtils.isEmpty(idcardEntity.getIdNumber())) {

                            InterchangeBean.Variable variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard]");
                            variable.setValue("");
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);


                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.front]");
                            variable.setValue("");
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.back]");
                            variable.setValue("");
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.name]");
                            variable.setValue(idcardEntity.getIdName());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.sex]");
                            variable.setValue(idcardEntity.getIdSex());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.cardNumber]");
                            variable.setValue(idcardEntity.getIdNumber());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.address]");
                            variable.setValue(idcardEntity.getIdAddr());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.period]");
                            variable.setValue(idcardEntity.getIdValidity());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);


                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.frontFileId]");
                            variable.setValue(idcardEntity.getFrontFileId());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[idCard.backFileId]");
                            variable.setValue(idcardEntity.getBackFileId());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            // The local front and back image paths from the ID-card JSON are set
                            // on the bean as its card images.
                            bean.setUserCardImg(idcardEntity.getIdFrontFilePath());
                            bean.setUserBackImg(idcardEntity.getIdBackFilePath());
                        }
                    } else if (aiListBean.getVariableCode().equals("[bankCard]")) {
                        // Expansion needs a non-empty card id; the name and front codes get empty
                        // values and the fileId code carries the card's file path.
                        BankCardEntity bankCardEntity = new Gson().fromJson(variableModel.getExtraBankcardJson(),
                                BankCardEntity.class);
                        if (bankCardEntity != null && !TextUtils.isEmpty(bankCardEntity.getBankCardId())) {
                            InterchangeBean.Variable variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[bankCard]");
                            setVariableInfo(variable, aiListBean);
                            variable.setValue("");
                            variables.add(variable);


                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[bankCard.front]");
                            variable.setValue("");
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[bankCard.name]");
                            variable.setValue("");
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);


                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[bankCard.cardNumber]");
                            variable.setValue(bankCardEntity.getBankCardId());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[bankCard.bank]");
                            variable.setValue(bankCardEntity.getBankCardName());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);

                            variable = new InterchangeBean.Variable();
                            variable.setVariableCode("[bankCard.fileId]");
                            variable.setValue(bankCardEntity.getFilePath());
                            setVariableInfo(variable, aiListBean);
                            variables.add(variable);
                        }
                    } else {
                        // Besides becoming an ordinary variable, a [phone] row also fills the
                        // bean's phone field.
                        if (aiListBean.getVariableCode().equals("[phone]")) {
                            bean.setUserPhone(aiListBean.getVariableValue());
                        }
                        InterchangeBean.Variable variable = new InterchangeBean.Variable();
                        variable.setVariableCode(aiListBean.getVariableCode());
                        variable.setValue(aiListBean.getVariableValue());
                        variable.setVarForm(aiListBean.getVarForm());
                        setVariableInfo(variable, aiListBean);
                        variables.add(variable);
                    }
                }


                bean.setVariable(variables);
                mList.add(bean);
            }
        }

        // The extra rows go into one final bean with empty role and role number; its role type
        // stays as constructed.
        if (mExtraList != null && mExtraList.size() > 0) {
            InterchangeBean bean = new InterchangeBean();
            bean.setRole("");
            bean.setRoleNum("");

            ArrayList<InterchangeBean.Variable> variables = new ArrayList<>();
            for (VariableEntity.AiListBean listBean : mExtraList) {
                InterchangeBean.Variable variable = new InterchangeBean.Variable();
                variable.setVariableCode(listBean.getVariableCode());
                variable.setValue(listBean.getVariableValue());
                variable.setVarForm(listBean.getVarForm());
                setVariableInfo(variable, listBean);
                variables.add(variable);
            }
            bean.setVariable(variables);
            mList.add(bean);
        }
        return mList;
    }

    /**
     * 解析补录数据为用户模型，不下载图片
     */
    public static ArrayList<UserModel> parseUserModel(String mEventArg1) {
        // Synchronous variant: it applies the same filtering and card-number merge as the callback
        // version but reads only name, card number, address, period and front file id, sets no
        // images and downloads nothing. It returns null for empty input or any exception,
        // including a JSON null body, where list stays null and the size call throws into the
        // catch.
        if (TextUtils.isEmpty(mEventArg1)) {
            return null;
        }
        ArrayList<UserModel> mUserModels = new ArrayList<>();
        try {
            Gson gson = new Gson();
            ArrayList<InterchangeBean> list = gson.fromJson(mEventArg1, new TypeToken<List<InterchangeBean>>() {
            }.getType());

            for (int j = 0; j < list.size(); j++) {
                InterchangeBean interchangeBean = list.get(j);
                if (interchangeBean == null) {
                    continue;
                }
                if (TextUtils.isEmpty(interchangeBean.getRole())) {
                    continue;
                }
                //同一个人不同角色只保存一份数据
                List<InterchangeBean.Variable> variables = interchangeBean.getVariable();
                if (variables == null) {
                    continue;
                }
                UserModel userModel = new UserModel();
                userModel.setRoleType(interchangeBean.getRoleType());
                String frontID = "";
                int i = 0;
                for (InterchangeBean.Variable variable : variables) {
                    switch (variable.getVariableCode()) {
                        //(姓名、证件号码、证件地址、证件有效期、证件正面ID)
                        case "[idCard.name]":
                            userModel.setUserName(variable.getValue());
                            break;
                        case "[idCard.cardNumber]":
                            userModel.setCardNo(variable.getValue());
                            break;
                        case "[idCard.address]":
                            userModel.setAddress(variable.getValue());
                            break;
                        case "[idCard.period]":
                            userModel.setCardValidity(variable.getValue());
                            break;
                        case "[idCard.frontFileId]":
                            frontID = variable.getValue();
                            break;
                    }
                }
                // Same merge as above: a matching card number adds the role to the earlier model,
                // and type 2 is kept once seen.
                if (mUserModels.size() > 0) {
                    for (UserModel eUserModel : mUserModels) {
                        if (!eUserModel.getCardNo().equals(userModel.getCardNo())) {
                            continue;
                        }
                        List<String> mRoles = eUserModel.getRoles();
                        mRoles.add(interchangeBean.getRoleNum());
                        eUserModel.setRoles(mRoles);
                        eUserModel.getRoleMap().put(interchangeBean.getRoleNum(), interchangeBean.getRole());
                        eUserModel.getRoleTypes().put(interchangeBean.getRoleNum(), interchangeBean.getRoleType());

                        if (userModel.getRoleType() == 2) {
                            eUserModel.setRoleType(2);
                        }
                        i++;
                        break;
                    }
                }
                if (i > 0) {
                    continue;
                }
                List<String> mRoles = new ArrayList<>();
                mRoles.add(interchangeBean.getRoleNum());
                userModel.setRoles(mRoles);
                userModel.setFileId(frontID);
                HashMap<String, String> roleMap = new HashMap<>();
                roleMap.put(interchangeBean.getRoleNum(), interchangeBean.getRole());
                userModel.setRoleMap(roleMap);

                HashMap<String, Integer> roleTypes = new HashMap<>();
                roleTypes.put(interchangeBean.getRoleNum(), interchangeBean.getRoleType());
                userModel.setRoleTypes(roleTypes);
                mUserModels.add(userModel);
            }
            // Input whose beans all lack a role or variables gives an empty list, not null.
            return mUserModels;
        } catch (Exception e) {
            MsLog.e(TAG, "parseUserModelNoUpdate：解析补录数据失败：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


}
