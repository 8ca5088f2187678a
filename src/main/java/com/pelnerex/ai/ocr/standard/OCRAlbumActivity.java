/*
 * Opens the system image picker as soon as it is created and passes the outcome on before
 * finishing. A picked image forwards this activity's own extras to MsOCRActivity, adding the file
 * path behind the uri when one can be found. A null result, or pressing back, sends a local cancel
 * broadcast whose action ends with the requested card type's name, so a listener for that type
 * receives the matching response object.
 */
package com.pelnerex.ai.ocr.standard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnerex.ai.ocr.standard.model.BankCardResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;

public final class OCRAlbumActivity extends Activity {
    public final void handleAlbumResult(Intent extras) {
        if (extras == null) {
            // No image picked: broadcast a cancel result for the requested card type
            Intent intent = getIntent();
            MsOCR.Type type = MsOCR.Type.ID_CARD_FRONT;
            // The "type" extra defaults to the front ID card; only the back and bank card values
            // change the response class and the action.
            int intExtra = intent.getIntExtra("type", type.getValue());
            Object idCardResponse;
            if (intExtra == MsOCR.Type.ID_CARD_BACK.getValue()) {
                idCardResponse = new IdCardBackResponse(1100, "用户取消", null);
                type = MsOCR.Type.ID_CARD_BACK;
            } else if (intExtra == MsOCR.Type.BANK_CARD.getValue()) {
                idCardResponse = new BankCardResponse(1099, "用户取消", null);
                type = MsOCR.Type.BANK_CARD;
            } else {
                idCardResponse = new IdCardResponse(1100, "用户取消", null);
                type = MsOCR.Type.ID_CARD_FRONT;
            }
            // For example, a bank card request broadcasts on this prefix followed by "BANK_CARD".
            String action = "com.pelnerex.ai.ocr.standard.MsOCR" + type.name();
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_key_result", (Parcelable) idCardResponse);
            Intent intent2 = new Intent(action).putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            finish();
            return;
        }
        Intent intent = new Intent(this, MsOCRActivity.class);
        intent.putExtras(getIntent());
        String str = null;
        Uri data = extras.getData();
        if (data != null) {
            Cursor cursor = null;
            try {
                // A failed query is only logged; a null cursor falls back to the uri path below.
                cursor = getContentResolver().query(data, null, null, null, null);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            if (cursor == null) {
                str = data.getPath();
            } else {
                try {
                    int index = cursor.getColumnIndex("_data");
                    // Without a _data column or any row, no path extra is added and MsOCRActivity
                    // starts with only the forwarded extras.
                    if (cursor.moveToFirst() && index >= 0) {
                        str = cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (str != null) {
            intent.putExtra("album_select_file_path", str);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // The result code is not checked, so only a null intent counts as a cancel.
        if (i == 2019) {
            handleAlbumResult(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported the same way as a cancelled pick.
        handleAlbumResult(null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 2019);
    }
}
