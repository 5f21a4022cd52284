/*
 * Local binder that hands same-process clients the AudioService instance it wraps.
 */
package com.selvodex.radios.services;

import android.os.Binder;

public final class AudioBinder extends Binder {
    private AudioService service;

    public AudioBinder(AudioService service) {
        this.service = service;
    }

    public final AudioService getService() {
        return this.service;
    }
}
