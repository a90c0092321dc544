package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

/** Stand-in of the VLC app's WeakHandler: a Handler that holds its owner weakly. */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
