package com.crashlytics.android.core;

/**
 * Stand-in for the varint size helper of Crashlytics' report writer (CodedOutputStream):
 * the number of bytes a 32-bit value takes as a base-128 varint.
 */
public final class CodedOutputStream {

    private CodedOutputStream() {
    }

    public static int computeRawVarint32Size(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
