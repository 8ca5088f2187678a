/*
 * Converts JSON text into model objects and reports the outcome through callbacks. parseCheckList
 * turns an array of MsDrPlatDeviceCheckEntity into EnvironmentalCheckEntity items, using
 * configIcon to pick an icon and drop unknown types; parseDeviceCheck turns one
 * DeviceCheckResEntity into a pass flag and message. Both call their callback on the calling
 * thread before returning and report parse errors as a false result instead of throwing.
 */
package com.pelnerex.ai.audiorecordlib.module;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnerex.ai.audiorecordlib.R;

import java.util.ArrayList;
import java.util.List;

public class ObjectTranslateHelper {

    /**
     * The flag passed to the callback is true once the parsed array has at least one element, even
     * if configIcon skips every entry; for example an array holding one entry of type "wifi"
     * yields true with an empty list.
     */
    public static void parseCheckList(String msg, final OnCheckListRes onCheckListRes){
        if(TextUtils.isEmpty(msg)){
            onCheckListRes.onCheckList(false, null);
            return;
        }
        ArrayList<EnvironmentalCheckEntity> mEnvironmentalCheckEntities = null;
        boolean res = false;
        try {
            Gson gson = new Gson();
            List<MsDrPlatDeviceCheckEntity> mDeviceCheckEntityList =
                    gson.fromJson(msg, new TypeToken<ArrayList<MsDrPlatDeviceCheckEntity>>(){}.getType());
            if(mDeviceCheckEntityList.size() > 0){
                mEnvironmentalCheckEntities = new ArrayList<>();
                res = true;
                for (MsDrPlatDeviceCheckEntity mDev: mDeviceCheckEntityList) {
                    EnvironmentalCheckEntity mEnv = new EnvironmentalCheckEntity();
                    mEnv.title = mDev.getCheckName();
                    // entries with an unknown check type are skipped
                    if(!configIcon(mEnv, mDev)) continue;
                    mEnv.mCheckData.checkType = mDev.getCheckType();
                    mEnv.mCheckRule.unit = mDev.getUnit();
                    mEnv.mCheckRule.passValue = mDev.getPassValue();
                    mEnv.mCheckRule.passMessage = mDev.getPassMessage();
                    mEnv.mCheckRule.notAllowedValue = mDev.getNotAllowedValue();
                    mEnv.mCheckRule.notAllowedMessage = mDev.getNotAllowedMessage();
                    mEnv.mCheckRule.warnBeginValue = mDev.getWarnBeginValue();
                    mEnv.mCheckRule.warnEndValue = mDev.getWarnEndValue();
                    mEnv.mCheckRule.warnMessage = mDev.getWarnMessage();
                    mEnvironmentalCheckEntities.add(mEnv);
                }
            }
        } catch (Exception e) {
            // An exception after res is set, such as from a null array element, still reaches the
            // callback below with res true and the items added so far.
            e.printStackTrace();
        }
        onCheckListRes.onCheckList(res, mEnvironmentalCheckEntities);
    }

    public static void parseDeviceCheck(String msg, final OnDeviceCheckRes onDeviceCheckRes){
        if(TextUtils.isEmpty(msg)){
            onDeviceCheckRes.onDeviceCheck(false, "DATA为空");
            return;
        }
        try {
            Gson gson = new Gson();
            DeviceCheckResEntity deviceCheckResEntity =
                    gson.fromJson(msg, DeviceCheckResEntity.class);
            // Passes only when both results equal 1; the message is passed through as is.
            if(deviceCheckResEntity.getDeviceResult() == 1
                    && deviceCheckResEntity.getSystemVersionResult() == 1){
                onDeviceCheckRes.onDeviceCheck(true, deviceCheckResEntity.getMessage());
            }else if(deviceCheckResEntity.getMessage()
                    .contains("操作系统版本过低，无法进行视频服务")){
                onDeviceCheckRes.onDeviceCheck(false, "设备版本过低，请更换高版本设备办理！");
            }else{
                onDeviceCheckRes.onDeviceCheck(false, deviceCheckResEntity.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDeviceCheckRes.onDeviceCheck(false, "DATA解析失败");
        }
    }

    /**
     * Comparing with the literal first means a null checkType returns false instead of throwing.
     */
    private static boolean configIcon(EnvironmentalCheckEntity mEnv, MsDrPlatDeviceCheckEntity mDev){
        String checkType = mDev.getCheckType();
        if ("storage".equals(checkType)) {
            mEnv.iconID = R.drawable.icon_check_memory;
        } else if ("electricity".equals(checkType)){
            mEnv.iconID = R.drawable.icon_check_electricity;
        } else if ("upNet".equals(checkType)){
            mEnv.iconID = R.drawable.icon_check_up_net;
        } else if ("downNet".equals(checkType)){
            mEnv.iconID = R.drawable.icon_check_down_net;
        } else if ("noise".equals(checkType)){
            mEnv.iconID = R.drawable.icon_check_noise;
        }else{
            return false;
        }
        return true;
    }

    public interface OnDeviceCheckRes{
        void onDeviceCheck(boolean deviceCheck, String message);
    }

    public interface OnCheckListRes{
        void onCheckList(boolean listCount, ArrayList<EnvironmentalCheckEntity> checkEntities);
    }
}
