/*
 * Declares the native entry points that load, update and remove patches for a package. All of
 * their work happens in the native library.
 */
package com.valrovan.fix;

import java.io.File;

/**
 * Bridge to the native protection library. Call it only where
 * {@link LnPatchUtil#isLibJiaguVmpInstalled} says that the library is installed.
 */
final class Lnpatch {
    static {
        // Runs when the class is first used. If loadLibrary throws, every later use of the class
        // gets NoClassDefFoundError.
        System.loadLibrary(LnPatchUtil.LIB_JIAGU_VMP);
    }

    private Lnpatch() {
    }

    /** Loads the patch's dex and resources; 256 means success. */
    static native int loadPatch(String packageName, File dex, File res);

    static native void loadResBlk(String packageName, File resBlk);

    static native void removePatch(String packageName, File patch);

    static native void updateAssets(String packageName, String codePath);
}
