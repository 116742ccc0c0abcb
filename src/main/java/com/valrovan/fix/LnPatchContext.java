/*
 * Gives the private directory, named by PatchManager.DIR_DEX, that holds the base patch, its
 * stored version and the patch files.
 */
package com.valrovan.fix;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its hot patches.
 */
public class LnPatchContext {
    /** The app's private patch directory, created on first use. */
    public static File getPatchDir(Context context) {
        return context.getDir(PatchManager.DIR_DEX, Context.MODE_PRIVATE);
    }
}
