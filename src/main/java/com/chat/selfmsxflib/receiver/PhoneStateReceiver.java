/*
 * Turns call broadcasts into int states for one listener: an outgoing-call broadcast becomes
 * CALL_OUTGOING, and a phone-state broadcast's EXTRA_STATE text becomes the matching
 * TelephonyManager code. Broadcasts that arrive before a listener is set are dropped.
 */
package com.chat.selfmsxflib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells the recording screen of calls: an outgoing call as {@link #CALL_OUTGOING}, and the phone's
 * state changes as TelephonyManager's CALL_STATE_* values.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /** The state reported for an outgoing call. */
    public static final int CALL_OUTGOING = 88;

    public interface PhoneStatusEvent {
        void onPhoneStatusChange(int phoneState);
    }

    /**
     * Only one listener is kept; a later set replaces it, and setting null turns reporting off.
     */
    private PhoneStatusEvent mPhoneStatus;

    public void setPhoneStatus(PhoneStatusEvent phoneStatus) {
        mPhoneStatus = phoneStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mPhoneStatus == null || intent == null) {
            return;
        }
        // Checked first and returned from, so an outgoing call never falls through to the state
        // mapping.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            mPhoneStatus.onPhoneStatusChange(CALL_OUTGOING);
            return;
        }
        // A missing or unknown state matches none of the three branches, so nothing is reported.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            mPhoneStatus.onPhoneStatusChange(TelephonyManager.CALL_STATE_RINGING);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mPhoneStatus.onPhoneStatusChange(TelephonyManager.CALL_STATE_OFFHOOK);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mPhoneStatus.onPhoneStatusChange(TelephonyManager.CALL_STATE_IDLE);
        }
    }
}
