package com.pelnerex.ai.selfai.activity;

import android.content.Context;

import com.pelnerex.ai.commonlib.module.BankCardEntity;
import com.pelnerex.ai.selfai.BankCardShowActivity;
import com.pelnerex.ai.selfai.model.BankCardResult;

/**
 * The bank-card capture that IdCardManagerUtil enters: BankCardShowActivity's form (photo, bank,
 * number), its confirmed card handed on as a BankCardEntity. The order number names no holder, so
 * the holder's name stays empty.
 */
public class BankCardActivity {

    public interface BankCardCallback {
        void callBack(BankCardEntity bankCardEntity);
    }

    public static void enterBankCardActivity(Context context, String orderNo, BankCardCallback callback) {
        BankCardShowActivity.start(context, "", (BankCardResult result) -> {
            BankCardResult.Data data = result.getData();
            BankCardEntity entity = null;
            if (data != null) {
                entity = new BankCardEntity();
                entity.setBankName(data.getBankName());
                entity.setBankCardId(data.getBankCardId());
                entity.setBankCardName(data.getBankCardName());
                entity.setBankCardType(data.getBankCardType());
                entity.setValidDate(data.getValidDate());
                entity.setFilePath(data.getImgPath());
            }
            if (callback != null) {
                callback.callBack(entity);
            }
            return true;
        });
    }
}
