/*
 * Holds process-wide maps from package name to file. PatchManagerTest expects load to put the base
 * into LNPATCH_RES_MAP_FILE.
 */
package com.valrovan.fix;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resource files that the loaded patches registered, by package name.
 */
public class LnPatchContextImpl extends LnPatchContext {
    /**
     * A ConcurrentHashMap rejects null keys and null values.
     */
    public static final Map<String, File> LNPATCH_RES_BLK_FILE = new ConcurrentHashMap<>();
    public static final Map<String, File> LNPATCH_RES_MAP_FILE = new ConcurrentHashMap<>();
    public static final Map<String, File> LNPATCH_RES_APK_FILE = new ConcurrentHashMap<>();
}
