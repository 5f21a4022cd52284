/*
 * Builds tracks from a Parcel for Track.CREATOR and supplies typed Track arrays of the requested
 * size.
 */
package com.selvodex.radios.track;

import android.os.Parcel;
import android.os.Parcelable;

final class TrackCreator implements Parcelable.Creator {
    TrackCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Track(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Track[size];
    }
}
