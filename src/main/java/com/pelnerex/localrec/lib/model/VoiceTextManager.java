/*
 * Keeps a table of prompt entries for each of five checks (face inside, face compare, face remark,
 * ID card front, ID card back), where every entry covers an inclusive range of attempt counts.
 * Each check also stores an error count, a failure prompt and a flag saying whether its table came
 * from built-in defaults. A set...List call clears one check's table and rebuilds it, either from
 * the caller's entries or, when the input is null or empty, from fixed default entries. Lookups
 * take the current attempt number and scan that table in order, returning the first entry whose
 * range contains it. All state lives in one shared instance from getInstance, and the tables start
 * empty, so a check's set call must run before its lookups can find anything.
 */
package com.pelnerex.localrec.lib.model;

import android.text.TextUtils;

import com.pelnerex.ai.commonlib.net.Md5Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared copy of every check's prompt table, so anything set through getInstance is seen
 * by every later caller.
 */
public class VoiceTextManager {
    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static VoiceTextManager mVoiceTextManager = null;
    /**
     * One table per check, filled only by that check's setter. Entries are searched front to back,
     * so when ranges overlap the earlier entry wins.
     */
    private ArrayList<VoiceTextData> mFaceInsideList = new ArrayList<>();
    private ArrayList<VoiceTextData> mFaceCompareList = new ArrayList<>();
    private ArrayList<VoiceTextData> mFaceRemarkList = new ArrayList<>();
    private ArrayList<VoiceTextData> mIdcardFrontList = new ArrayList<>();
    private ArrayList<VoiceTextData> mIdcardBackList = new ArrayList<>();

    /**
     * Error counts as passed to the setters. In the default tables they set the upper bound of the
     * last range.
     */
    private int mFaceInsideErrorCount = 0;
    private int mFaceCompareErrorCount = 0;
    private int mFaceRemarkErrorCount = 0;
    private int mIdcardFrontErrorCount = 0;
    private int mIdcardBackErrorCount = 0;

    /**
     * Failure prompts stored unchanged from the setters' errorPrompt argument. They are only read
     * back through the getters below.
     */
    private String mFaceInsideFailPrompt;
    private String mFaceCompareFailPrompt;
    private String mFaceRemarkFailPrompt;
    private String mIdcardFrontFailPrompt;
    private String mIdcardBackFailPrompt;

    /**
     * True until a setter receives a non-empty list, and set back to true whenever a setter falls
     * back to defaults. Callers can use it to tell built-in prompts from supplied ones.
     */
    private boolean mFaceInsideIsDefault = true;
    private boolean mFaceCompareIsDefault = true;
    private boolean mFaceRemarkIsDefault = true;
    private boolean mIdcardFrontIsDefault = true;
    private boolean mIdcardBackIsDefault = true;

    public boolean ismFaceInsideIsDefault() {
        return mFaceInsideIsDefault;
    }

    public boolean ismFaceCompareIsDefault() {
        return mFaceCompareIsDefault;
    }

    public boolean ismFaceRemarkIsDefault() {
        return mFaceRemarkIsDefault;
    }

    public boolean ismIdcardFrontIsDefault() {
        return mIdcardFrontIsDefault;
    }

    public boolean ismIdcardBackIsDefault() {
        return mIdcardBackIsDefault;
    }

    public String getFaceInsideFailPrompt() {
        return mFaceInsideFailPrompt;
    }

    public String getFaceCompareFailPrompt() {
        return mFaceCompareFailPrompt;
    }

    public String getFaceRemarkFailPrompt() {
        return mFaceRemarkFailPrompt;
    }

    public String getIdcardFrontFailPrompt() {
        return mIdcardFrontFailPrompt;
    }

    public String getIdcardBackFailPrompt() {
        return mIdcardBackFailPrompt;
    }

    private VoiceTextManager(){}

    /**
     * Builds the instance on the first call and returns the same object on every call after that.
     */
    public static VoiceTextManager getInstance(){
        if(mVoiceTextManager == null)  mVoiceTextManager = new VoiceTextManager();
        return mVoiceTextManager;
    }

    /**
     * Returns true when any face-inside entry's range contains times, with both ends included. For
     * example, with ranges [1,3] and [5,8], a times of 4 or 0 gives false and 6 gives true.
     */
    public boolean isFaceInsideExitTips(int times){
        for(int i = 0; i < mFaceInsideList.size(); i++) {
            VoiceTextData data = mFaceInsideList.get(i);
            if (times >= data.getFromTimes() && times <= data.getToTimes()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live table itself, not a copy, so a caller that changes it also changes what the
     * lookups find. The next setFaceInsideList call clears it.
     */
    public ArrayList<VoiceTextData> getmFaceInsideList() {
        return mFaceInsideList;
    }

    /**
     * Returns the text of the first entry whose range holds times, or an empty string when none
     * matches. An empty result can also come from a matching entry whose text is empty.
     */
    public String getFaceInsideTips(int times){
        for(int i = 0; i < mFaceInsideList.size(); i++) {
            VoiceTextData data = mFaceInsideList.get(i);
            if (times >= data.getFromTimes() && times <= data.getToTimes()) {
                return data.getTextContent();
            }
        }
        return "";
    }

    /**
     * Same range search, but returns the whole entry, or null when no range holds times. This lets
     * a caller read the remind type and voice content together.
     */
    public VoiceTextData getFaceInsideData(int times) {
        for(int i = 0; i < mFaceInsideList.size(); i++) {
            VoiceTextData data = mFaceInsideList.get(i);
            if (times >= data.getFromTimes() && times <= data.getToTimes()) {
                return data;
            }
        }
        return null;
    }

    /**
     * Returns the voice path of the first matching entry, or an empty string when none matches. A
     * matching entry that was built without a voice path returns whatever VoiceTextData holds by
     * default.
     */
    public String getFaceInsideTipsPath(int times){
        for(int i = 0; i < mFaceInsideList.size(); i++) {
            VoiceTextData data = mFaceInsideList.get(i);
            if (times >= data.getFromTimes() && times <= data.getToTimes()) {
                return data.getVoicePath();
            }
        }
        return "";
    }

    /**
     * The four face-compare lookups below work the same way as the face-inside ones. They differ
     * only in searching the face-compare table.
     */
    public boolean isFaceCompareExitTips(int times){
        for(int i = 0; i < mFaceCompareList.size(); i++) {
            VoiceTextData data = mFaceCompareList.get(i);
            if (times >= data.getFromTimes() && times <= data.getToTimes()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<VoiceTextData> getmFaceCompareList() {
        return mFaceCompareList;
    }

    public String getFaceCompareTips(int times){
        for(int i = 0; i < mFaceCompareList.size(); i++) {
            VoiceTextData data = mFaceCompareList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getTextContent();
            }
        }
        return "";
    }

    public VoiceTextData getFaceCompareData(int times) {
        for(int i = 0; i < mFaceCompareList.size(); i++) {
            VoiceTextData data = mFaceCompareList.get(i);
            if (times >= data.getFromTimes() && times <= data.getToTimes()) {
                return data;
            }
        }
        return null;
    }

    public String getFaceCompareTipsPath(int times){
        for(int i = 0; i < mFaceCompareList.size(); i++) {
            VoiceTextData data = mFaceCompareList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getVoicePath();
            }
        }
        return "";
    }

    /**
     * The face-remark lookups search the face-remark table with the same first-match rule over
     * inclusive ranges.
     */
    public boolean isFaceRemarkExitTips(int times){
        for(int i = 0; i < mFaceRemarkList.size(); i++) {
            VoiceTextData data = mFaceRemarkList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return true;
            }
        }
        return false;
    }

    public ArrayList<VoiceTextData> getmFaceRemarkList() {
        return mFaceRemarkList;
    }

    public String getFaceRemarkTips(int times){
        for(int i = 0; i < mFaceRemarkList.size(); i++) {
            VoiceTextData data = mFaceRemarkList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getTextContent();
            }
        }
        return "";
    }

    public VoiceTextData getFaceRemarkData(int times) {
        for(int i = 0; i < mFaceRemarkList.size(); i++) {
            VoiceTextData data = mFaceRemarkList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data;
            }
        }
        return null;
    }

    public String getFaceRemarkTipsPath(int times){
        for(int i = 0; i < mFaceRemarkList.size(); i++) {
            VoiceTextData data = mFaceRemarkList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getVoicePath();
            }
        }
        return "";
    }

    /**
     * The ID-card-front lookups search a table whose ranges setIdcardFrontList chains together
     * from the rules' times values.
     */
    public boolean isIdcardFrontExitTips(int times){
        for(int i = 0; i < mIdcardFrontList.size(); i++) {
            VoiceTextData data = mIdcardFrontList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live front table, which setIdcardFrontList clears and refills on every call.
     */
    public ArrayList<VoiceTextData> getIdcardFrontList() {
        return mIdcardFrontList;
    }

    public String getIdcardFrontTips(int times){
        for(int i = 0; i < mIdcardFrontList.size(); i++) {
            VoiceTextData data = mIdcardFrontList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getTextContent();
            }
        }
        return "";
    }

    public VoiceTextData getIdcardFrontData(int times) {
        for(int i = 0; i < mIdcardFrontList.size(); i++) {
            VoiceTextData data = mIdcardFrontList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data;
            }
        }
        return null;
    }

    public String getIdcardFrontTipsPath(int times){
        for(int i = 0; i < mIdcardFrontList.size(); i++) {
            VoiceTextData data = mIdcardFrontList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getVoicePath();
            }
        }
        return "";
    }

    /**
     * The ID-card-back lookups mirror the front ones, over the table built by setIdcardBackList.
     */
    public boolean isIdcardBackExitTips(int times){
        for(int i = 0; i < mIdcardBackList.size(); i++) {
            VoiceTextData data = mIdcardBackList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live back table, which setIdcardBackList clears and refills on every call.
     */
    public ArrayList<VoiceTextData> getIdcardBackList() {
        return mIdcardBackList;
    }

    public String getIdcardBackTips(int times){
        for(int i = 0; i < mIdcardBackList.size(); i++) {
            VoiceTextData data = mIdcardBackList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getTextContent();
            }
        }
        return "";
    }

    public VoiceTextData getIdcardBackData(int times) {
        for(int i = 0; i < mIdcardBackList.size(); i++) {
            VoiceTextData data = mIdcardBackList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data;
            }
        }
        return null;
    }

    public String getIdcardBackTipsPath(int times){
        for(int i = 0; i < mIdcardBackList.size(); i++) {
            VoiceTextData data = mIdcardBackList.get(i);
            if(times >= data.getFromTimes() && times <= data.getToTimes()){
                return data.getVoicePath();
            }
        }
        return "";
    }

    /**
     * Rebuilds the face-inside table. The count and prompt are stored first, because the default
     * branch reads mFaceInsideErrorCount to size its last range.
     */
    public void setFaceInsideList(List<VoiceTextData> list, int errorCount, String errorPrompt) {
        mFaceInsideList.clear();
        mFaceInsideErrorCount = errorCount;
        mFaceInsideFailPrompt = errorPrompt;
        // A non-empty list is copied entry by entry into new VoiceTextData objects, keeping each
        // entry's own from/to range. Null or empty input falls through to the defaults.
        if (list != null && list.size() != 0) {
            mFaceInsideIsDefault = false;
            for (int i = 0; i < list.size(); i++) {
                VoiceTextData data = new VoiceTextData();
                // Only remind type 2 entries get voice content and a file name. The name uses the
                // entry's list index, so reordering the input changes which file each entry points
                // to.
                if (list.get(i).getRemindType() == 2) {
                    data.setVoiceContent(list.get(i).getRemindContent());
                    data.setVoicePath("local_face_inside_" + i + ".wav");
                }
                // The remind content becomes the display text for every entry, voiced or not.
                data.setTextContent(list.get(i).getRemindContent());
                data.setToTimes(list.get(i).getToTimes());
                data.setFromTimes(list.get(i).getFromTimes());
                data.setRemindType(list.get(i).getRemindType());
                mFaceInsideList.add(data);
            }
        } else {
            // The default table starts with one text-only (type 1) entry covering attempts 1 to 3,
            // with empty voice content.
            mFaceInsideIsDefault = true;
            VoiceTextData data = new VoiceTextData();
            data.setFromTimes(1);
            data.setToTimes(3);
            data.setRemindType(1);
            data.setTextContent("请保持人脸在框内");
            data.setVoiceContent("");
            mFaceInsideList.add(data);

            // A voiced type 2 entry is added only when the count is above 4. With errorCount 6 the
            // table becomes [1,3] and [4,6]. With errorCount 4 or less only [1,3] exists, so
            // attempt 4 and beyond match nothing.
            if(mFaceInsideErrorCount > 4) {
                VoiceTextData finaldata = new VoiceTextData();
                finaldata.setFromTimes(4);
                finaldata.setToTimes(mFaceInsideErrorCount);
                finaldata.setRemindType(2);
                finaldata.setTextContent("请保持人脸在框内");
                finaldata.setVoiceContent("未检测到人脸，请正对屏幕");
                finaldata.setVoicePath("local_face_inside.wav");
                mFaceInsideList.add(finaldata);
            }
        }
    }

    /**
     * Rebuilds the face-compare table in the same way as setFaceInsideList. File names use the
     * face_compare prefix, and the defaults have their own text.
     */
    public void setFaceCompareList(List<VoiceTextData> list, int errorCount, String errorPrompt) {
        mFaceCompareList.clear();
        mFaceCompareErrorCount = errorCount;
        mFaceCompareFailPrompt = errorPrompt;
        if (list != null && list.size() != 0) {
            mFaceCompareIsDefault = false;
            for (int i = 0; i < list.size(); i++) {
                VoiceTextData data = new VoiceTextData();
                // Input entries of type 2 get a voice path built from their position in the input
                // list, for example index 2 gives local_face_compare_2.wav.
                if (list.get(i).getRemindType() == 2) {
                    data.setVoiceContent(list.get(i).getRemindContent());
                    data.setVoicePath("local_face_compare_" + i + ".wav");
                }
                data.setTextContent(list.get(i).getRemindContent());
                data.setToTimes(list.get(i).getToTimes());
                data.setFromTimes(list.get(i).getFromTimes());
                data.setRemindType(list.get(i).getRemindType());
                mFaceCompareList.add(data);
            }
        } else {
            // The defaults give a type 1 entry for attempts 1 to 3. A voiced entry from attempt 4
            // to the error count follows only when that count exceeds 4.
            mFaceCompareIsDefault = true;
            VoiceTextData data = new VoiceTextData();
            data.setFromTimes(1);
            data.setToTimes(3);
            data.setRemindType(1);
            data.setTextContent("人脸比对失败，请确保本人操作");
            data.setVoiceContent("");
            mFaceCompareList.add(data);

            if(mFaceCompareErrorCount > 4) {
                VoiceTextData finaldata  = new VoiceTextData();
                finaldata.setFromTimes(4);
                finaldata.setToTimes(mFaceCompareErrorCount);
                finaldata.setRemindType(2);
                finaldata.setTextContent("请确保本人操作");
                finaldata.setVoiceContent("人脸比对失败，请确保本人操作");
                finaldata.setVoicePath("local_face_compare.wav");
                mFaceCompareList.add(finaldata);
            }
        }
    }

    /**
     * Rebuilds the face-remark table in the same way as the other face setters, with its own
     * file-name prefix and default text.
     */
    public void setFaceRemarkList(List<VoiceTextData> list, int errorCount, String errorPrompt) {
        mFaceRemarkList.clear();
        mFaceRemarkErrorCount = errorCount;
        mFaceRemarkFailPrompt = errorPrompt;
        if (list != null && list.size() != 0) {
            mFaceRemarkIsDefault = false;
            for (int i = 0; i < list.size(); i++) {
                VoiceTextData data = new VoiceTextData();
                if (list.get(i).getRemindType() == 2) {
                    data.setVoiceContent(list.get(i).getRemindContent());
                    data.setVoicePath("local_face_remark_" + i + ".wav");
                }
                data.setTextContent(list.get(i).getRemindContent());
                data.setToTimes(list.get(i).getToTimes());
                data.setFromTimes(list.get(i).getFromTimes());
                data.setRemindType(list.get(i).getRemindType());
                mFaceRemarkList.add(data);
            }
        } else {
            // The defaults give a text-only range 1 to 3. A voiced range from 4 up to the error
            // count follows only when that count exceeds 4.
            mFaceRemarkIsDefault = true;
            VoiceTextData data = new VoiceTextData();
            data.setFromTimes(1);
            data.setToTimes(3);
            data.setRemindType(1);
            data.setTextContent("人像检测失败");
            data.setVoiceContent("");
            mFaceRemarkList.add(data);

            if(mFaceRemarkErrorCount > 4) {
                VoiceTextData finaldata = new VoiceTextData();
                finaldata.setFromTimes(4);
                finaldata.setToTimes(mFaceRemarkErrorCount);
                finaldata.setRemindType(2);
                finaldata.setTextContent("人像检测失败");
                finaldata.setVoiceContent("人像检测失败");
                finaldata.setVoicePath("local_face_remark.wav");
                mFaceRemarkList.add(finaldata);
            }
        }
    }

    /**
     * Rebuilds the front table from rule objects that carry only an upper bound (times). Each
     * lower bound is derived from the rule before it, so the rules must arrive in rising times
     * order for the ranges to join up.
     */
    public void setIdcardFrontList(List<PeriodData.CertNodeDetail.Rule> list, int errorCount, String errorPrompt) {
        mIdcardFrontList.clear();
        mIdcardFrontErrorCount = errorCount;
        mIdcardFrontFailPrompt = errorPrompt;
        if (list != null && list.size() != 0) {
            mIdcardFrontIsDefault = false;
            for (int i = 0; i < list.size(); i++) {
                VoiceTextData data = new VoiceTextData();
                // Type 2 rules get their message as voice content. A voice path, built by passing
                // the message to Md5Utils.md5, is set only when the message is non-empty, so the
                // same message always maps to the same path.
                if (list.get(i).promptType == 2) {
                    data.setVoiceContent(list.get(i).promptMessage);
                    if(!TextUtils.isEmpty(list.get(i).promptMessage)) {
                        data.setVoicePath(Md5Utils.md5(list.get(i).promptMessage));
                    }
                }
                data.setTextContent(list.get(i).promptMessage);
                data.setToTimes(list.get(i).times);
                // The first range starts at 1 and each later one starts right after the previous
                // rule's times. For example, times 2, 5, 8 give ranges [1,2], [3,5] and [6,8]. If
                // a times is not greater than the one before it, that range is empty and never
                // matches.
                if(i == 0) {
                    data.setFromTimes(1);
                } else {
                    data.setFromTimes(list.get(i-1).times+1);
                }
                data.setRemindType(list.get(i).promptType);
                mIdcardFrontList.add(data);
            }
        } else {
            // The default is one text-only entry covering 1 to errorCount. With an errorCount of 0
            // the range is [1,0] and no attempt matches it.
            mIdcardFrontIsDefault = true;
            VoiceTextData data = new VoiceTextData();
            data.setFromTimes(1);
            data.setToTimes(mIdcardFrontErrorCount);
            data.setRemindType(1);
            data.setTextContent("证件检测失败");
            mIdcardFrontList.add(data);
        }
    }

    /**
     * Rebuilds the back table the same way as setIdcardFrontList, with chained ranges and voice
     * paths taken from Md5Utils.md5 of the message.
     */
    public void setIdcardBackList(List<PeriodData.CertNodeDetail.Rule> list, int errorCount, String errorPrompt) {
        mIdcardBackList.clear();
        mIdcardBackErrorCount = errorCount;
        mIdcardBackFailPrompt = errorPrompt;
        if (list != null && list.size() != 0) {
            mIdcardBackIsDefault = false;
            for (int i = 0; i < list.size(); i++) {
                VoiceTextData data = new VoiceTextData();
                if (list.get(i).promptType == 2) {
                    data.setVoiceContent(list.get(i).promptMessage);
                    if(!TextUtils.isEmpty(list.get(i).promptMessage)) {
                        data.setVoicePath(Md5Utils.md5(list.get(i).promptMessage));
                    }
                }
                data.setTextContent(list.get(i).promptMessage);
                data.setToTimes(list.get(i).times);
                // The lower bound chains from the previous rule's times plus one, the same as the
                // front table. Out-of-order times leave empty ranges.
                if(i == 0) {
                    data.setFromTimes(1);
                } else {
                    data.setFromTimes(list.get(i-1).times+1);
                }
                data.setRemindType(list.get(i).promptType);
                mIdcardBackList.add(data);
            }
        } else {
            // Falls back to a single text-only range from 1 to the error count.
            mIdcardBackIsDefault = true;
            VoiceTextData data = new VoiceTextData();
            data.setFromTimes(1);
            data.setToTimes(mIdcardBackErrorCount);
            data.setRemindType(1);
            data.setTextContent("证件检测失败");
            mIdcardBackList.add(data);
        }
    }
}
