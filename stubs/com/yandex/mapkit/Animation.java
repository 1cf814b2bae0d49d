package com.yandex.mapkit;

/**
 * Stand-in for Yandex MapKit's Animation: how a camera move is animated (moves are immediate here).
 */
public class Animation {

    public enum Type {
        /**
         * The SDK also has LINEAR.
         */
        SMOOTH
    }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }
}
