package com.yandex.runtime.subscription;

import com.yandex.runtime.NativeObject;

/**
 * Stand-in for Yandex MapKit's Subscription: pairs the app's listeners with their native
 * counterparts (no native library here). Needed by the tree's IndoorLayerBinding.
 */
public abstract class Subscription<T> {

    public abstract NativeObject createNativeListener(T listener);
}
