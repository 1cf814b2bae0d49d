/*
 * Wraps a native handle and forwards visibility, validity and listener calls to native methods.
 * Listeners become native objects through the static createIndoorStateListener factory, which the
 * subscription field calls from createNativeListener.
 */
package com.yandex.mapkit.indoor_layer.internal;

import com.yandex.mapkit.indoor_layer.IndoorLayer;
import com.yandex.mapkit.indoor_layer.IndoorStateListener;
import com.yandex.runtime.NativeObject;
import com.yandex.runtime.subscription.Subscription;

public class IndoorLayerBinding implements IndoorLayer {
    public final NativeObject nativeObject;
    /**
     * An anonymous Subscription whose only override hands native-listener creation to the static
     * native factory below.
     */
    public Subscription<IndoorStateListener> indoorStateListenerSubscription = new Subscription<IndoorStateListener>() {
        @Override
        public NativeObject createNativeListener(IndoorStateListener listener) {
            return IndoorLayerBinding.createIndoorStateListener(listener);
        }
    };

    public static native NativeObject createIndoorStateListener(IndoorStateListener p0);

    public IndoorLayerBinding(NativeObject nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void addListener(IndoorStateListener p0);

    @Override
    public native boolean isValid();

    @Override
    public native boolean isVisible();

    @Override
    public native void removeListener(IndoorStateListener p0);

    @Override
    public native void setVisible(boolean p0);
}
