package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the host of the Crashlytics crash reporter (no
 * crash-report service here): with() keeps the kits it is given, so they can be looked up.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // The context is ignored and the kits are only stored; Fabric initializes each kit it is
        // given.
        if (singleton == null) singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        return singleton;
    }

    /** The started kit of that class, or null (before with(), or not given to it). */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null)
            for (Kit kit : singleton.kits)
                if (type.isInstance(kit)) return type.cast(kit);
        return null;
    }
}
