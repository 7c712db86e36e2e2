/*
 * Holds a fixed-length list of playlist segments that can pass between processes as a Parcelable.
 * writeToParcel writes the count and then each segment, and the Parcel constructor reads them back
 * in that same order, so the two must change together. equals compares segments element by
 * element, but indexOf matches only the identical segment object.
 */
package app.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class MediaPlaylist implements Parcelable {
    /**
     * Built from zero varargs, so it has length 0 and an empty items array.
     */
    public static final MediaPlaylist EMPTY = new MediaPlaylist();
    public static final Parcelable.Creator<MediaPlaylist> CREATOR = new Parcelable.Creator<MediaPlaylist>() {
        @Override
        public final MediaPlaylist createFromParcel(Parcel parcel) {
            return new MediaPlaylist(parcel);
        }

        @Override
        public final MediaPlaylist[] newArray(int i) {
            return new MediaPlaylist[i];
        }
    };
    /**
     * Zero means the hash is not computed yet; hashCode fills it on its first call.
     */
    public int cachedHashCode;
    public final int length;
    public final PlaylistSegment[] items;

    public MediaPlaylist(Parcel parcel) {
        this.length = parcel.readInt();
        this.items = new PlaylistSegment[this.length];
        for (int i = 0; i < this.length; i++) {
            this.items[i] = (PlaylistSegment) parcel.readParcelable(PlaylistSegment.class.getClassLoader());
        }
    }

    /**
     * Keeps the caller's array itself, not a copy, so the caller must not change it afterwards or
     * a cached hash goes stale.
     */
    public MediaPlaylist(PlaylistSegment... playlistSegmentArr) {
        this.items = playlistSegmentArr;
        this.length = playlistSegmentArr.length;
    }

    public final int indexOf(PlaylistSegment playlistSegment) {
        for (int i = 0; i < this.length; i++) {
            // This is an identity check, so a distinct but equal segment gives -1.
            if (this.items[i] == playlistSegment) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MediaPlaylist.class != obj.getClass()) {
            return false;
        }
        MediaPlaylist mediaPlaylist = (MediaPlaylist) obj;
        return this.length == mediaPlaylist.length && Arrays.equals(this.items, mediaPlaylist.items);
    }

    @Override
    public final int hashCode() {
        // A playlist whose real hash is 0 is recomputed on every call.
        if (this.cachedHashCode == 0) {
            this.cachedHashCode = Arrays.hashCode(this.items);
        }
        return this.cachedHashCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.length);
        for (int i2 = 0; i2 < this.length; i2++) {
            parcel.writeParcelable(this.items[i2], 0);
        }
    }
}
