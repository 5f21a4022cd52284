/*
 * Pauses playback while the phone rings and resumes it once the phone is idle again. The service's
 * resumeAfterCall flag records that this listener did the pausing, so playback paused by the user,
 * or a phone already ringing while paused, is not resumed when the call ends.
 */
package com.selvodex.radios.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    private AudioService service;

    CallStateListener(AudioService service) {
        this.service = service;
    }

    /**
     * Other states, such as an answered call, change nothing.
     */
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // The flag is cleared after resume so a later idle state does not resume again.
                if (this.service.resumeAfterCall) {
                    this.service.resume();
                    this.service.resumeAfterCall = false;
                    return;
                }
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                // Ringing while already paused leaves the flag false: paused, ringing, idle ends
                // still paused.
                if (this.service.isPlaying()) {
                    this.service.pause();
                    this.service.resumeAfterCall = true;
                    return;
                }
                return;
            default:
        }
    }
}
