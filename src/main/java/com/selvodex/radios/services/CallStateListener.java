package com.selvodex.radios.services;

import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener {
    private AudioService service;

    CallStateListener(AudioService service) {
        this.service = service;
    }

    /**
     * State 0 is the platform's idle state and 1 is ringing. Other states, such as an answered
     * call, change nothing.
     */
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case 0:
                // Resumes only a pause this listener made, never one the user made.
                if (this.service.resumeAfterCall) {
                    this.service.resume();
                    this.service.resumeAfterCall = false;
                    return;
                }
                return;
            case 1:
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
