package com.yandex.runtime;

/**
 * Stand-in for Yandex MapKit's NativeObject: the handle of an object of the SDK's native library
 * (there is no native library here). Needed by the tree's IndoorLayerBinding.
 */
public class NativeObject {
}
