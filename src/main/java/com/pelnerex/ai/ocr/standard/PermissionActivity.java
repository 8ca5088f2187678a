/*
 * Runs a permission request on behalf of another activity, then either forwards to that activity
 * or reports a failure. Companion.start wraps the caller's intent, storing its component under
 * "origin_activity" and the permission names under "extra_permissions". onCreate requests those
 * permissions. onRequestPermissionsResult then either relaunches the origin with all extras
 * copied, or broadcasts a typed error response. Both paths finish this activity, and the "type"
 * extra picks the response class and the broadcast action names.
 */
package com.pelnerex.ai.ocr.standard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerex.ai.ocr.standard.model.BankCardResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

public final class PermissionActivity extends Activity {

    public static final Companion companion = new Companion(null);

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ArrayList<String> stringArrayListExtra = getIntent().getStringArrayListExtra("extra_permissions");
        // On API 23+ the list must be non-null or toArray throws, and the answer arrives in
        // onRequestPermissionsResult with request code 11. Below 23, permissions are granted at
        // install, so the origin is launched at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(stringArrayListExtra.toArray(new String[0]), 11);
            return;
        }
        startOriginActivity();
        finish();
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        boolean z = true;
        // A grant result of 0 means granted, and the loop stops at the first non-zero entry. An
        // empty array leaves z true, so it is treated as all granted. The request code is not
        // checked.
        int length = iArr.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length) {
                break;
            } else if (iArr[i2] != 0) {
                z = false;
                break;
            } else {
                i2++;
            }
        }
        if (z) {
            startOriginActivity();
        } else {
            Bundle bundle = new Bundle();
            Intent intent = getIntent();
            // A missing or unknown type value falls back to ID_CARD_FRONT with an IdCardResponse.
            MsOCR.Type type = MsOCR.Type.ID_CARD_FRONT;
            int typeValue = intent.getIntExtra("type", type.getValue());
            Parcelable result;
            if (typeValue == MsOCR.Type.ID_CARD_BACK.getValue()) {
                type = MsOCR.Type.ID_CARD_BACK;
                result = new IdCardBackResponse(1099, "权限异常", null);
            } else if (typeValue == MsOCR.Type.BANK_CARD.getValue()) {
                type = MsOCR.Type.BANK_CARD;
                result = new BankCardResponse(1099, "权限异常", null);
            } else {
                result = new IdCardResponse(1099, "权限异常", null);
            }
            bundle.putParcelable("extra_key_result", result);
            // The action is the prefix plus the enum name, so BANK_CARD gives
            // "com.pelnerex.ai.ocr.standard.MsOCRBANK_CARD". The same bundle is sent again under
            // the MsOCRNet prefix, so listeners on either action receive the 1099 result.
            String stringPlus = "com.pelnerex.ai.ocr.standard.MsOCR" + type.name();
            Intent putExtras = new Intent(stringPlus).putExtras(bundle);
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
            instance.sendBroadcast(putExtras);
            String stringPlus2 = "com.pelnerex.ai.ocr.standard.MsOCRNet" + type.name();
            Intent putExtras2 = new Intent(stringPlus2).putExtras(bundle);
            LocalBroadcastManager instance2 = LocalBroadcastManager.getInstance(this);
            instance2.sendBroadcast(putExtras2);
        }
        finish();
    }

    public final void startOriginActivity() {
        // Only the component and extras of the wrapped intent survive the round trip; its action,
        // data and flags are not carried over. The copied extras still include origin_activity and
        // extra_permissions.
        Intent intent = new Intent();
        intent.setComponent((ComponentName) getIntent().getParcelableExtra("origin_activity"));
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        public final void start(Context context, ArrayList<String> arrayList, Intent intent) {
            Intent intent2 = new Intent(context, PermissionActivity.class);
            ComponentName component = intent.getComponent();
            intent2.putExtras(intent);
            if (!(context instanceof Activity)) {
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when starting an activity
                // from a non-Activity context.
                intent2.addFlags(268435456);
            }
            intent2.putExtra("origin_activity", component);
            intent2.putStringArrayListExtra("extra_permissions", arrayList);
            context.startActivity(intent2);
        }
    }
}
