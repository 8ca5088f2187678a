/*
 * Implements face detection, feature extraction and comparison on top of FaceOperateHelper, which
 * init() creates and release() discards; most methods return false, null or 0 while it is absent.
 * A detected face becomes a FacePair whose float[] is not a numeric vector but the bytes of the
 * text "occlusionFlag#token". parseFaceResult builds that text, and getSimilarity and
 * checkDeteFaceInside decode it again. The Bitmap-level methods detect faces, encode them and hand
 * the arrays to the array- and list-level compare methods. Those methods all score pairs through
 * getSimilarity and faceHelper.faceCompare.
 */
package com.pelnerex.ai.selfai.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.dr.faceoperate.FaceOperateConfig;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceCorrectResult;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;
import com.pelnerex.ai.face.recognition.FaceInfo;
import com.pelnerex.ai.selfai.Component;
import com.pelnerex.ai.selfai.model.DeteFaceInsideResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.FacePair;

public class DetectFaceHelper2 implements Component.IDetectFaceHelper {

    final static private String TAG = DetectFaceHelper2.class.getSimpleName();

    /**
     * Created by init and set to null by release; getSimilarity and imgForward call it directly,
     * so they require init to have run first.
     */
    private FaceOperateHelper faceHelper;

    /**
     * checkDeteFaceInside reuses this object and returns it on every call, so a result a caller
     * kept from an earlier call is overwritten by the next one.
     */
    public DeteFaceInsideResult deteFaceInsideResult;


    /**
     * Reports whether a non-occluded face lies within the card rectangle, using inclusive bounds,
     * and collects the encoded features of every face that has a position. With a null list the
     * field is returned unchanged, null if never assigned. If idcardRect is null every entry is
     * skipped, so inside stays false and the collected list is empty.
     */
    @Override
    public DeteFaceInsideResult checkDeteFaceInside(Rect idcardRect, ArrayList<FacePair<float[], Rect>> faceFeaturesAndPos) {
        if (faceFeaturesAndPos != null) {
            if (deteFaceInsideResult == null) {
                deteFaceInsideResult = new DeteFaceInsideResult();
            } else {
                // Clear the previous call's outcome before the object is reused.
                deteFaceInsideResult.setFaceFeatures(null);
                deteFaceInsideResult.setInside(false);
            }

            //保存所有人脸特征
            ArrayList<float[]> allDeteface = new ArrayList<>();
            for (FacePair<float[], Rect> faceFeaturesAndPo : faceFeaturesAndPos) {
                Rect currentPos = faceFeaturesAndPo.getRect();

                if (currentPos == null || idcardRect == null) {
                    continue;
                }

                float[] currentFace = faceFeaturesAndPo.getFeatures();
                allDeteface.add(currentFace);

                // The first accepted face wins; later faces are only added to the list, not
                // checked for position.
                if (deteFaceInsideResult.isInside()) {
                    continue;
                }

                if (currentPos.left >= idcardRect.left && currentPos.top >= idcardRect.top &&
                        currentPos.bottom <= idcardRect.bottom && currentPos.right <= idcardRect.right) {

                    //如果是带口罩的人脸，不适用做比对人脸
                    String faceString = convertFloatArrToString(currentFace);
                    // The decoded text starts with "true" or "false" before '#'; index must be
                    // above 0 for a prefix to exist, otherwise the face is treated as not
                    // occluded.
                    int index = faceString.indexOf("#");
                    boolean haveOcclusion = false;
                    if (index > 0) {
                        String substring = faceString.substring(0, index);
                        haveOcclusion = Boolean.parseBoolean(substring);
                    }

                    // An occluded face inside the card is rejected but the loop goes on, so a
                    // later uncovered face inside the card can still be accepted.
                    if (!haveOcclusion) {
                        deteFaceInsideResult.setInside(true);
                        deteFaceInsideResult.setFaceFeatures(currentFace);
                    } else {
                        deteFaceInsideResult.setInside(false);
                    }


                } else if (!deteFaceInsideResult.isInside()) {

                    //idcardRect不为null的情况下，人脸出现在身份证外
                    deteFaceInsideResult.setInside(false);

                }

            }

            deteFaceInsideResult.setFaceFeaturesList(allDeteface);

        }
        return deteFaceInsideResult;
    }

    /**
     * Returns the features of the first face, in list order, that deteFaceInside accepts, or null
     * when none is accepted or the list is null.
     */
    @Override
    public float[] getDeteFaceFeatures(Rect idcardRect, ArrayList<FacePair<float[], Rect>> faceFeaturesAndPos) {
        if (faceFeaturesAndPos != null) {

            for (FacePair<float[], Rect> faceFeaturesAndPo : faceFeaturesAndPos) {
                boolean deteFaceInside = deteFaceInside(idcardRect, faceFeaturesAndPo.getRect());
                if (deteFaceInside) {
                    return faceFeaturesAndPo.getFeatures();
                }
            }

        }

        return null;
    }

    /**
     * Strict comparisons: a face whose edge lies exactly on a card edge counts as outside here,
     * while checkDeteFaceInside accepts it. Example: card left 10 and face left 10 gives false.
     */
    @Override
    public boolean deteFaceInside(Rect idcardRect, Rect facePos) {
        if (facePos != null && idcardRect != null) {
            return facePos.left > idcardRect.left && facePos.top > idcardRect.top &&
                    facePos.bottom < idcardRect.bottom && facePos.right < idcardRect.right;
        }

        return false;
    }




    /**
     * 是否有人脸存在
     * @param facePaths
     */
    @Override
    public boolean exitFaceInside( ArrayList<String> facePaths){
        // True only when every path yields a detected face after correction; a missing helper or
        // an empty list gives false, and the loop stops at the first failing path.
        if(faceHelper == null || facePaths == null || facePaths.size() < 1 ){
            return false;
        }
        for (String facePath : facePaths) {
            if(!exitFaceInside(facePath)){
                return false;
            }
        }
        return  true;
    }
    /**
     * Decodes the file and runs corrected detection; any exception thrown on the way is logged and
     * counts as no face.
     */
    private boolean exitFaceInside(String  facePath){
        try {
            Bitmap sampleBm = BitmapFactory.decodeFile(facePath);
            FaceDetectResult faceDetectResult = faceHelper.faceDetectAfterCorrect(sampleBm);
            if (faceDetectResult.isSuccess()) {
                return  true;
            } else {
                MsLog.e(TAG, "身份证图片路径解析为空:" + faceDetectResult.getRetCode());
                return false;
            }
        } catch (Exception e) {
            MsLog.e(TAG, "转换入参底图失败，" + e.getMessage());
            e.printStackTrace();
        }
        return  false;
    }
    /**
     * A match needs the score to exceed the threshold strictly; an equal score fails.
     */
    @Override
    public boolean compareFace(float[] sample1, float[] sample2, double threshold){
        double score = getSimilarity(sample1,sample2);
        MsLog.d(TAG, "compareFace:" + score);
        return  score > threshold;

    }


    /**
     * Both lists must be the same size. Each extract target is paired greedily with the first imp
     * target scoring above threshold, and that imp target is removed from the caller's list, so
     * impTargets is changed. Example: with two of each, if the first extract target matches
     * imp[1], the second is compared only with the old imp[0]. True only if every extract target
     * found a partner.
     */
    @Override
    public boolean compareFace( ArrayList<float[]> impTargets, ArrayList<float[]> extractTargets, double threshold ) {
        if(impTargets != null && extractTargets != null ){

            int number = extractTargets.size();
            MsLog.i( TAG, "compareFace number:" + number + "," + impTargets.size());
            if (number != impTargets.size()) {
                return  false;
            }

            int sameNumber = 0;
            for (float[] extractTarget : extractTargets) {
                for( int i=0; i<impTargets.size(); i++) {
                    double score = getSimilarity(extractTarget, impTargets.get(i));
                    MsLog.i(TAG, "compareFace:" + score );
                    if (score > threshold) {
                        sameNumber++;
                        impTargets.remove(i);
                        break;
                    }
                }

            }
            if(number == sameNumber){
                return  true;
            }
        }
        return false;
    }

    /**
     * 逐个比对人脸，已匹配的人脸不再参与比对
     * @return -1全部匹配，-2参数无效，其他为未匹配的人脸位置
     */
    @Override
    public int compareFaceAndIgnoreRepeat( ArrayList<float[]> impTargets, ArrayList<float[]> extractTargets, double threshold ) {
        // Works on a clone so the caller's impTargets keep their entries. Returns -2 for null or
        // empty input and -1 when every extract target matched. Otherwise it returns the index of
        // the first extract target for which every remaining candidate scored at or below
        // threshold.
        int result = -2;
        if(impTargets != null && extractTargets != null && extractTargets.size() > 0 && impTargets.size() > 0 ){
            ArrayList<float[]> remainTargets = (ArrayList<float[]>) impTargets.clone();
            int number = extractTargets.size();
            int remainNumber = impTargets.size();
            MsLog.e( TAG, "compareFace number:" + number + "、" + remainNumber);

            int position = 0;
            int sameNumber = 0;
            while (position < number) {
                float[] extractTarget = extractTargets.get(position);
                for( int i=0; i<remainNumber; i++) {
                    double score = getSimilarity(remainTargets.get(i), extractTarget);
                    MsLog.e(TAG, "compareFace:" + score );
                    if (score > threshold) {
                        sameNumber++;
                        remainTargets.remove(i);
                        remainNumber = remainTargets.size();
                        break;
                    }
                    // Reached only after the last remaining candidate failed, so this extract
                    // target has no match.
                    if (i == remainNumber - 1) {
                        return position;
                    }
                }
                result = position++;
            }
            // When the candidates run out first, the inner loop does not run and no early return
            // happens. Example: 3 extract targets and 2 candidates that both match leave
            // sameNumber at 2, so result 2, the last index, is returned.
            if(number == sameNumber){
                return  -1;
            }
        }
        return result;
    }

    @Override
    public int compareFaceAndReturnID( ArrayList<float[]> impTargets, ArrayList<float[]> extractTargets, double threshold ) {
        // Adds a size check in front of compareFaceAndIgnoreRepeat. Unequal sizes return -2, as do
        // null lists, and two empty lists reach -2 through the delegate.
        int result = -2;
        if(impTargets != null && extractTargets != null ){
            int number = extractTargets.size();
            if (number != impTargets.size()) {
                MsLog.e( TAG, "compareFace number:" + number + "、" + impTargets.size());
                return -2;
            }
            result = compareFaceAndIgnoreRepeat(impTargets, extractTargets, threshold);
        }
        return result;
    }

    @Override
    public boolean compareFace( float[] extractTarget, ArrayList<float[]> impTargets, double threshold ) {
        if(extractTarget != null && impTargets != null  && impTargets.size() > 0 ){
            int size = impTargets.size();
            int sameNum=0;
            double maxScore =0;
            int positon = 0;
            for (float[] impTarget : impTargets) {
                double score = getSimilarity( impTarget, extractTarget);
                positon++;
                MsLog.e(TAG, "compareFace:" + score + ", count：" + size + ", position:" + positon);
                if( score >  threshold ){
                    sameNum++;
                }
                if( score >  maxScore){
                    maxScore = score;
                }
            }

            if(size == sameNum){
                return true;
            }

        }

        return  false;

    }

    @Override
    public double compareFace( float[] extractTarget, ArrayList<float[]> impTargets ) {
        // The best score over the list; it starts at 0, so invalid input, an empty list or all
        // non-positive scores give 0.
        double maxScore = 0 ;
        if(extractTarget != null && impTargets != null  && impTargets.size() > 0 ){
            for (float[] impTarget : impTargets) {
                double score = getSimilarity( impTarget, extractTarget);
                if( score >  maxScore){
                    maxScore = score;
                }
            }
        }

        return  maxScore;
    }




    /**
     * 获取第一张人脸的特征
     * @return 人脸特征
     */
    @Override
    public float[] getAllFaceFeatures(Bitmap img, int switchFaceLevel){
        // Takes the first entry in detector order, not the largest face; null when detection fails
        // or finds nothing.
        ArrayList<FacePair<float[], Rect>> faceFeaturesAndPos = getAllFaceFeaturesAndPos(img, switchFaceLevel);
        if(faceFeaturesAndPos != null && faceFeaturesAndPos.size()>0 ){
            FacePair<float[], Rect> faceFeaturesAndPo = faceFeaturesAndPos.get( 0 );
            return  faceFeaturesAndPo.getFeatures();
        }
        return  null;
    }
    /**
     * 获取位于身份证区域内的人脸特征
     * @return 人脸特征
     */
    @Override
    public float[] getDeteFaceFeatures(Rect idcardRect, Bitmap img, int switchFaceLevel){
        // Only retCode 100 counts as success. Any other code, a missing helper or an exception
        // returns null, as does finding no face strictly inside the card.
        try {
            if (faceHelper != null) {
                FaceDetectResult faceDetectResult = faceHelper.faceDetect(img);
                int retCode = faceDetectResult.getRetCode();
                if (retCode == 100) {
                    List<FaceInfo> faceInfos = faceDetectResult.getFaceInfos();
                    ArrayList<FacePair<float[], Rect>> faceFeaturesAndPos = new ArrayList<>();
                    for (FaceInfo faceInfo : faceInfos) {
                        FacePair<float[], Rect> facePair = parseFaceResult(faceInfo);
                        if ( facePair!=null ) {
                            faceFeaturesAndPos.add(facePair);
                        }

                    }
                    return getDeteFaceFeatures(idcardRect, faceFeaturesAndPos);

                } else {
                    MsLog.e(TAG, "获取人脸特征错误:getAllFaceFeaturesAndPos：" + retCode);
                }

            }
        } catch (Exception e) {
            MsLog.e(TAG, "获取人脸特征错误:getDeteFaceFeatures：" + e.getMessage());
        }
        return null;
    }

    /**
     * 获取所有人脸的特征和位置
     * @return 人脸特征和位置
     */
    @Override
    public ArrayList<FacePair<float[], Rect>> getAllFaceFeaturesAndPos(Bitmap img, int switchFaceLevel){
        // Callers must tell three outcomes apart: a list on retCode 100, an empty list on any
        // other code, and null when the helper is missing or an exception is thrown.
        try {
            if (faceHelper != null) {
                FaceDetectResult faceDetectResult = faceHelper.faceDetect(img);
                int retCode = faceDetectResult.getRetCode();
                if (retCode == 100) {
                    ArrayList<FacePair<float[],Rect>> deteFaceResult = new ArrayList<>();
                    List<FaceInfo> faceInfos = faceDetectResult.getFaceInfos();
                    MsLog.i(TAG, "faceInfos," + faceInfos.size() + "," + Arrays.toString(faceInfos.toArray()));
                    for (FaceInfo faceInfo : faceInfos) {
                        FacePair<float[], Rect> facePair = parseFaceResult(faceInfo);
                        deteFaceResult.add(facePair);
                    }
                    return deteFaceResult;
                } else {
                    MsLog.e(TAG, "获取人脸特征错误:" + "getAllFaceFeaturesAndPos：" + retCode);
                    return new ArrayList<>();
                }

            }
        } catch (Exception e) {
            MsLog.e(TAG, "获取人脸特征错误:" + "getAllFaceFeaturesAndPos：" + e.getMessage());
        }
        return null;
    }


    /**
     * 获取最大人脸的特征和位置
     * @return 人脸特征和位置
     */
    @Override
    public FacePair<float[], Rect> getMaxFaceFeaturesAndPos(Bitmap img, boolean filterOcclusion){

        try {

            if (faceHelper != null) {
                FaceDetectResult faceDetectResult = faceHelper.faceDetect(img);
                int retCode = faceDetectResult.getRetCode();
                if (retCode == 100) {
                    List<FaceInfo> faceInfos = faceDetectResult.getFaceInfos();
                    MsLog.i(TAG, "faceInfos," + faceInfos.size() + "," + Arrays.toString(faceInfos.toArray()));

                    // Only the largest face is considered; if filtering is on and that face is
                    // occluded, null is returned even when other faces exist.
                    FacePair<float[], Rect> convert = parseFaceResult(faceDetectResult.getMaxFaceInfo());
                    if (convert != null && !(filterOcclusion && faceDetectResult.getMaxFaceInfo().isFaceDownshelter)) {
                        return convert;
                    }
                    MsLog.i(TAG, "获取人脸特征-无");
                } else {
                    MsLog.e(TAG, "获取人脸特征错误:" + "getMaxFaceFeaturesAndPos：" + retCode);
                }

            }
        } catch (Exception e) {
            MsLog.e(TAG, "获取人脸特征错误:" + "getMaxFaceFeaturesAndPos：" + e.getMessage());
        }
        return null;
    }


    /**
     * 比较身份证和活体照
     * @return 是否为同一人
     */
    @Override
    public boolean compareFaceIdacrdAndLivingBody(Bitmap img1, Bitmap img2, int switchFaceLevel, double threshold){

        // The first image is read with occlusion filtering and the second without, so an occluded
        // largest face in the first image alone makes the comparison fail.
        FacePair<float[], Rect> maxFaceFeaturesAndPos1 = getMaxFaceFeaturesAndPos(img1, true);
        if(maxFaceFeaturesAndPos1 == null ){
            return  false;
        }

        FacePair<float[], Rect> maxFaceFeaturesAndPos2 = getMaxFaceFeaturesAndPos(img2, false);
        if(maxFaceFeaturesAndPos2 == null ){
            return  false;
        }

        return compareFace(maxFaceFeaturesAndPos1.getFeatures(),maxFaceFeaturesAndPos2.getFeatures(),threshold);
    }


    /**
     * Example: an unoccluded face with token "abc" becomes the text "false#abc", and each of its
     * bytes is stored as one float, 'f' as 102.0f.
     */
    private FacePair<float[], Rect> parseFaceResult(FaceInfo faceInfo) {

        /**
         * 拼接字符串，人脸特征是否遮挡+人脸特征
         */
        String result = String.format("%b#%s",faceInfo.isFaceDownshelter, faceInfo.faceToke);

        return new FacePair<float[], Rect>(convertStringToFloatArr(result), faceInfo.facePos);

    }

    private float[] convertStringToFloatArr(String str) {
        // Uses the platform default charset; convertFloatArrToString decodes with the same default
        // for the round trip.
        byte[] bytes = str.getBytes();
        float[] features = new float[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Each byte lies in -128..127, so a float holds it exactly and the (byte) cast in
            // convertFloatArrToString restores it.
            features[i] = b;
        }

        return features;
    }

    private  String convertFloatArrToString(float []float_array){
        byte [] byte_array = new byte[float_array.length];
        for (int i = 0; i <float_array.length ; i++) {
            byte_array[i] = (byte)float_array[i] ;
        }
        return new String( byte_array);
    }
    

    /**
     @return 返回相似度值
     */
    @Override
    public double getSimilarity(float[] f1, float[] f2){
        if (f1 != null && f2 != null) {
            String base64Str1 =  convertFloatArrToString( f1 );
            // Drop everything through the first '#', leaving the token; without a '#', indexOf
            // gives -1 and the whole text is kept.
            base64Str1 = base64Str1.substring( base64Str1.indexOf("#")+1 );
            String base64Str2 =  convertFloatArrToString( f2 );
            base64Str2 = base64Str2.substring( base64Str2.indexOf("#")+1 );
            double faceCompare = faceHelper.faceCompare(base64Str1, base64Str2);
            return faceCompare;
        }
        return 0;
    }


    @Override
    public String imgForward(String imgFile, String outFile){

        try {
            Bitmap sampleBm = MsBitmapUtils.getSampleBm(imgFile, 640,640);
            if (sampleBm != null) {
                FaceCorrectResult faceCorrectResult = faceHelper.faceCorrect(sampleBm);
                if (faceCorrectResult.isSuccess()) {
                    MsBitmapUtils.saveBitmap(faceCorrectResult.getRetBitmap(), outFile);
                }
            }
        } catch (Exception e) {
            MsLog.e(TAG, "转换入参底图失败，" + e.getMessage());
            e.printStackTrace();
        }
        // outFile is returned whether or not the corrected image was written, so the return value
        // does not show success.
        return outFile;
    }


    @Override
    public boolean init(Context context, int switchFaceLevel, int license){
        // An existing helper is kept, but its init is called again on every call to this method.
        if(this.faceHelper == null ){
            this.faceHelper = new FaceOperateHelper();
        }
        FaceOperateConfig faceOperateConfig = new FaceOperateConfig.Builder().faceShelterSwitch(true).build();
        boolean init = this.faceHelper.init(context, faceOperateConfig);
        MsLog.i(TAG, "人脸检测初始化：" + init);
        return init;

    }

    @Override
    public void init(Context context, int switchFaceLevel, int license, Component.IFactory callback) {
        boolean init = init(context, switchFaceLevel, license);
        if( callback != null ){
            if(init){
                callback.onSuccess();
            }else {
                // Failure is reported to the callback with code 1001.
                callback.onError( 1001,"初始化失败");
            }
        }
    }

    @Override
    public void release() {
        if(faceHelper != null ){
            faceHelper.unInit();
            // Clearing the reference makes the next init build a new helper.
            faceHelper = null;
        }
    }

    @Override
    public boolean compareFace(Bitmap img1, Bitmap img2, int switchFaceLevel, double scareThreshold) {

        // Uses the first face of each image; if either has none, getSimilarity yields 0, which
        // fails any non-negative threshold.
        return compareFace(
                getAllFaceFeatures(img1, switchFaceLevel ),
                getAllFaceFeatures(img2, switchFaceLevel ),
                scareThreshold
        );

    }


    @Override
    public double compareFace(Bitmap img1, Bitmap img2) {

        // Returns the raw score, or 0 if either image gives no face.
        return getSimilarity(
                getAllFaceFeatures(img1, 4 ),
                getAllFaceFeatures(img2, 4 )
        );

    }
}
