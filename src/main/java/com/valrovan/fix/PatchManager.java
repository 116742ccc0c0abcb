/*
 * Manages a patch directory of APK-shaped files that carry dex code and resources. tryLoadBase
 * unpacks the bundled /lnpatch.dex into a base archive plus a version file, checkBaseChanged
 * compares the bundled /lnpatch.info text with that stored version and records the answer in the
 * shared static sBaseChanged, and findValidPatch reads the flag to choose the newest versioned
 * patch or fall back to the base. load, clear and clean return Runnables instead of acting,
 * leaving the caller to decide when and on which thread they run. load installs a patch through
 * Lnpatch when isLibJiaguVmpInstalled is true and otherwise by swapping a new AssetManager into
 * live Resources objects through reflection.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PatchManager {
    private static final String TAG = "ln-PatchManager";

    /**
     * Base archive in the patch directory; the version file next to it holds a byte copy of
     * /lnpatch.info.
     */
    protected static final String BASE_PATCH = "lnpatch-base.apk";
    protected static final String BASE_VERSION = "lnpatch-base.version";
    /**
     * Versioned patches are named lnpatch-<ver>-<suffix>.apk, the shape findValidPatch and the
     * clear and clean scans match.
     */
    protected static final String PATCH_PREFIX = "lnpatch-";
    protected static final String DIR_DEX = "lnpatch";

    protected static final int PATCH_LIMIT = 3;

    /**
     * Written by checkBaseChanged; while true, findValidPatch skips versioned patches and
     * considers only the base. Starts false.
     */
    protected static boolean sBaseChanged;

    /**
     * Returns true when both the base archive and the version file exist at the end. Without
     * force, existing files are kept untouched; with force, or when either is missing, both are
     * deleted and rebuilt from classpath resources.
     */
    protected static boolean tryLoadBase(Application app, boolean force) {
        File base = new File(LnPatchContext.getPatchDir(app), BASE_PATCH);
        File version = new File(LnPatchContext.getPatchDir(app), BASE_VERSION);

        if (base.exists() && version.exists() && !force) {
            Log.i(TAG, "Base patch loaded: " + LnPatchUtil.fileRead(version));
            return true;
        }
        // Deleting both first means the rebuilt pair always comes from the same bundled resources.
        base.delete();
        version.delete();
        Log.i(TAG, "Reloading base patch");
        try {
            // A failure here is ignored because the FileOutputStream below creates or truncates
            // the file anyway.
            base.createNewFile();
        } catch (IOException ignored) {
        }
        InputStream is = null;
        OutputStream os = null;
        //preload base.apk
        try {
            byte[] buf = new byte[1024];
            int b;
            is = LnPatch.class.getResourceAsStream("/lnpatch.dex");
            if (is == null) throw new IOException("Cannot get stream from lnpatch.dex");
            // The dex is stored as the single entry classes.dex, the entry name an APK uses for
            // its code.
            os = new ZipOutputStream(new FileOutputStream(base));
            ((ZipOutputStream) os).putNextEntry(new ZipEntry("classes.dex"));
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which the > 0
            // test also stops on.
            while ((b = is.read(buf)) > 0)
                os.write(buf, 0, b);
            ((ZipOutputStream) os).closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Base patch miss");
            // Both files are removed so a half-written base never passes the existence check at
            // the top of a later call.
            base.delete();
            version.delete();
            return false;
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException ignored) {
            }
            if (os != null) try {
                os.close();
            } catch (IOException ignored) {
            }
        }
        //preload base.version
        try {
            version.createNewFile();
        } catch (IOException ignored) {
        }
        try {
            byte[] buf = new byte[1024];
            int b;
            is = LnPatch.class.getResourceAsStream("/lnpatch.info");
            if (is == null) throw new IOException("Cannot get stream from lnpatch.info");
            os = new FileOutputStream(version);
            while ((b = is.read(buf)) > 0) os.write(buf, 0, b);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Base version miss");
            base.delete();
            version.delete();
            return false;
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException ignored) {
            }
            if (os != null) try {
                os.close();
            } catch (IOException ignored) {
            }
        }

        // Final existence check; returns false if either file is gone even after both copies ran.
        if (base.exists() && version.exists()) {
            Log.i(TAG, "Base patch loaded: " + LnPatchUtil.fileRead(version));
            return true;
        } else Log.w(TAG, "Base patch miss: " + base.getName());
        return false;
    }

    /**
     * Returns true, and sets sBaseChanged, when the bundled version text differs from the stored
     * one. A missing local file gives null, which never equals the bundled text, so it counts as
     * changed; any exception, such as an absent /lnpatch.info, also counts as changed.
     */
    protected static boolean checkBaseChanged(Application application) {
        InputStream is = null;
        BufferedReader bf = null;
        try {
            is = LnPatch.class.getResourceAsStream("/lnpatch.info");
            bf = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = bf.readLine()) != null) sb.append(line).append("\n");
            String lnpatchInfo = sb.toString().trim();
            File local = new File(LnPatchContext.getPatchDir(application), BASE_VERSION);
            String localVersion = local.exists() ? LnPatchUtil.fileRead(local).trim() : null;
            if (lnpatchInfo.equals(localVersion)) {
                sBaseChanged = false;
                return false;
            } else {
                sBaseChanged = true;
                Log.i(TAG, "Base patch has changed");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Base patch has changed");
            sBaseChanged = true;
            return true;
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException ignored) {
            }
            if (bf != null) try {
                bf.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns {dexFile, resourceFile}, or null when no patch and no base exist. Among names
     * starting with "lnpatch-"+ver+"-" and ending in .apk, the greatest by String.compareTo wins,
     * which is text order: for ver "1.2", lnpatch-1.2-3.apk beats lnpatch-1.2-10.apk because '3'
     * sorts after '1'.
     */
    protected static File[] findValidPatch(Context context, File dir, String ver) {
        File pdex = null;
        if (!sBaseChanged) {
            for (File file : dir.listFiles()) {
                if (file.getName().endsWith(".apk") && file.getName().startsWith(PATCH_PREFIX + ver + "-")) {
                    if (pdex == null || file.getName().compareTo(pdex.getName()) > 0) pdex = file;
                    Log.i(TAG, "Patch found: " + file.getName());
                }
            }
        }
        File res = null;
        // Falling back to the base uses its dex but takes resources from the installed app's
        // source path.
        if (pdex == null) {
            pdex = new File(dir, BASE_PATCH);
            if (!pdex.exists()) return null;
            res = new File(LnPatchUtil.getSourceDir(context));
        }
        // A versioned patch supplies both dex and resources from the same file.
        if (res == null) res = pdex;
        Log.i(TAG, String.format("Patch accepted: [Dex=%s, Res=%s]", pdex, res));
        return new File[]{pdex, res};
    }

    protected static Runnable load(final Context context, final File patch) {
        return new Runnable() {
            @Override
            public void run() {
                // This flag picks between the Lnpatch path and the reflection path below.
                boolean libJiaguVmpInstalled = LnPatchUtil.isLibJiaguVmpInstalled(context);
                File pdex = patch, res = null;
                if (LnPatchUtil.isNotEmpty(pdex)) {
                    // Only the base gets a separate res file here; a versioned patch keeps res
                    // null, so it logs "Patch exists without base" when the flag is set and then
                    // "No base to merge assets" in every case.
                    if (pdex.getName().equals(BASE_PATCH)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (libJiaguVmpInstalled) {
                                res = new File(LnPatchContext.getPatchDir(context), "lnpatch.res.blk");
                                // With the flag, res is lnpatch.res.blk, recorded under the
                                // package name; without it, res is lnpatch.res.map, but the map
                                // table records the base archive itself.
                                LnPatchContextImpl.LNPATCH_RES_BLK_FILE.put(context.getPackageName(), res);
                            } else {
                                res = new File(LnPatchContext.getPatchDir(context), "lnpatch.res.map");
                                LnPatchContextImpl.LNPATCH_RES_MAP_FILE.put(context.getPackageName(), pdex);
                            }
                            LnPatchUtil.removeValidFlag(res);
                        } else {
                            // Below Lollipop the base is copied to SIGNED_APK, which becomes res
                            // and is recorded in the apk table, with the base in the map table.
                            res = new File(LnPatchContext.getPatchDir(context), LnPatchUtil.SIGNED_APK);
                            LnPatchContextImpl.LNPATCH_RES_APK_FILE.put(context.getPackageName(), res);
                            LnPatch.copy(pdex, res);
                            LnPatchContextImpl.LNPATCH_RES_MAP_FILE.put(context.getPackageName(), pdex);
                        }
                    }
                    if (libJiaguVmpInstalled) {
                        if (res != null) {
                            Log.i(TAG, "Loading ljpath from " + patch);
                            // lnpatch.load in the app data directory keeps the greatest patch name
                            // loaded so far; it is rewritten only when pdex's name sorts after the
                            // stored one.
                            File lnpatch = new File(context.getApplicationInfo().dataDir, "lnpatch.load");
                            if (lnpatch.exists()) {
                                String loadedName = LnPatchUtil.fileRead(lnpatch);
                                if (pdex.getName().compareTo(loadedName) > 0) {
                                    lnpatch.delete();
                                    LnPatchUtil.fileWrite(lnpatch, pdex.getName());
                                }
                            } else LnPatchUtil.fileWrite(lnpatch, pdex.getName());
                            // Only the return value 256 counts as success and ends the run; any
                            // other code falls through to the reflection path.
                            int r = Lnpatch.loadPatch(context.getPackageName(), pdex, res);
                            if (r == 256) {
                                Log.i(TAG, "Change resources successful");
                                // Returning here also skips the res blk/map copy at the end of
                                // run.
                                return;
                            } else
                                Log.w(TAG, "Cannot change resources, error code = " + r + ", use compatibility mode");
                        } else {
                            Log.w(TAG, "Patch exists without base, use compatibility mode");
                        }
                    }
                    if (res != null) {
                        try {
                            AssetManager assetManager = null;
                            try {
                                // The new AssetManager is filled through the hidden addAssetPath
                                // method, which returns 0 when the path cannot be added.
                                assetManager = AssetManager.class.newInstance();
                            } catch (Exception ignored) {
                            }
                            Method addAssetPath = null;
                            if (assetManager != null) {
                                addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                                addAssetPath.setAccessible(true);
                            }
                            if (assetManager != null && addAssetPath != null) {
                                // The patch file itself is added, not res; res only decides
                                // whether this branch runs.
                                if ((int) addAssetPath.invoke(assetManager, patch.getAbsolutePath()) == 0)
                                    Log.w(TAG, "Merge assets failed");
                                else {
                                    // Replacing mAssets makes Resources objects that already exist
                                    // read from the new AssetManager.
                                    Field assetsField = Resources.class.getDeclaredField("mAssets");
                                    assetsField.setAccessible(true);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        // From KitKat the Resources references come from a map
                                        // returned by ResourcesManager.getInstance (P and later)
                                        // or ActivityThread.currentActivityThread, looked up with
                                        // the source-dir File below JELLY_BEAN_MR2 and with null
                                        // otherwise.
                                        for (WeakReference<Resources> wrResources : (Collection<WeakReference<Resources>>)
                                                ((Map<?, ?>) LnPatch.getReflectMethod(
                                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "android.app.ResourcesManager" : "android.app.ActivityThread",
                                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "getInstance" : "currentActivityThread"
                                                ).invoke(null))
                                                        .get(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? new File(LnPatchUtil.getSourceDir(context)) : null))
                                            assetsField.set(wrResources.get(), assetManager);
                                    } else {
                                        for (WeakReference<Resources> wrResources : (Collection<WeakReference<Resources>>)
                                                ((Map<?, ?>) LnPatch.getReflectField("android.app.ActivityThread", "getActivityThread")
                                                .get("mResourcesReferences")).get(null))
                                            assetsField.set(wrResources.get(), assetManager);
                                    }
                                    // Second pass over the resource reference map, taken from
                                    // ResourcesManager from N and from ActivityThread.mPackages
                                    // before it; entries whose mAssets assignment throws
                                    // ClassCastException are collected for removal.
                                    List<WeakReference<Resources>> references = new ArrayList<>();
                                    Class<?> resourcesKeyClass = Class.forName("android.content.res.ResourcesKey");
                                    Object activityThread = LnPatch.get("android.app.ActivityThread.sCurrentActivityThread");
                                    ArrayMap resourcesMap = (ArrayMap) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LnPatch.get("android.app.ActivityThread$ResourcesManager.mResourceReferences", LnPatch.invoke("android.app.ResourcesManager.getInstance")) : LnPatch.getField(LnPatch.get("android.app.ActivityThread.mPackages", activityThread)).get());
                                    for (Object resourcesKey : resourcesMap.keySet()) {
                                        WeakReference wr = (WeakReference) resourcesMap.get(resourcesKey);
                                        if (wr != null) {
                                            Resources resources = (Resources) wr.get();
                                            if (resources != null) try {
                                                assetsField.set(resources, assetManager);
                                            } catch (ClassCastException e) {
                                                resourcesKeyClass.getDeclaredMethod("hashCode").invoke(resourcesKey);
                                                references.add(wr);
                                            }
                                        }
                                    }
                                    if (!references.isEmpty())
                                        ((Collection) LnPatch.get(LnPatch.getField(resourcesMap.getClass(), "mArray"), resourcesMap)).removeAll(references);
                                    Log.i(TAG, "Merge assets successful");
                                }
                            } else Log.w(TAG, "Cannot merge assets");
                        } catch (Exception e) {
                            Log.w(TAG, "Cannot merge assets", e);
                        }
                    } else Log.w(TAG, "No base to merge assets");
                } else Log.i(TAG, "No patch to load");
                // Runs only when the flag is set, res exists and loadPatch did not return 256; it
                // copies the bundled /lnpatch.res.blk (Lollipop and later) or /lnpatch.res.map
                // into the patch directory.
                if (libJiaguVmpInstalled && res != null) {
                    String key = "lnpatch.res." + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "blk" : "map");
                    File target = new File(LnPatchContext.getPatchDir(context), key);
                    // Deleting the old copy first means a failed copy leaves no file, so the
                    // exists check below skips loadResBlk.
                    if (target.exists()) target.delete();
                    InputStream is = null;
                    OutputStream os = null;
                    try {
                        byte[] buf = new byte[1024];
                        int b;
                        is = LnPatch.class.getResourceAsStream("/" + key);
                        if (is == null) throw new IOException("Cannot get stream from " + key);
                        os = new FileOutputStream(target);
                        while ((b = is.read(buf)) > 0) os.write(buf, 0, b);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w(TAG, "Res blk/map miss");
                    } finally {
                        if (is != null) try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                        if (os != null) try {
                            os.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (target.exists()) Lnpatch.loadResBlk(context.getPackageName(), target);
                }
            }
        };
    }

    /**
     * Only acts when the flag is set and a patch directory exists. Each lnpatch-*.apk file,
     * including lnpatch-base.apk, is handed to Lnpatch.removePatch with errors ignored, and the
     * files stay on disk.
     */
    protected static Runnable clear(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                if (LnPatchUtil.isLibJiaguVmpInstalled(context) && LnPatchContext.getPatchDir(context) != null) {
                    for (File file : LnPatchContext.getPatchDir(context).listFiles()) {
                        if (file.getName().endsWith(".apk") && file.getName().startsWith(PATCH_PREFIX))
                            try {
                                Lnpatch.removePatch(context.getPackageName(), file);
                            } catch (Exception ignored) {
                            }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            String codePath = context.getApplicationInfo().sourceDir;
                            // From Lollipop, assets are pointed back at the installed source path
                            // only when getSignedApkInfo returns info; any Throwable is swallowed.
                            ApplicationInfo info = LnPatchUtil.getSignedApkInfo(context, new File(codePath), "unzipApk");
                            if (info != null) Lnpatch.updateAssets(context.getPackageName(), codePath);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        };
    }

    /**
     * Adds the installed source path to the current AssetManager, then deletes every
     * lnpatch-*.apk, the base included. Both steps share one try, so if addAssetPath throws, no
     * file is deleted.
     */
    protected static Runnable clean(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = AssetManager.class.getMethod("addAssetPath", String.class);
                    method.invoke(context.getAssets(), context.getApplicationInfo().sourceDir);
                    Log.i(TAG, "Revert resources successful");
                    if (LnPatchContext.getPatchDir(context) != null) {
                        for (File file : LnPatchContext.getPatchDir(context).listFiles()) {
                            if (file.getName().endsWith(".apk") && file.getName().startsWith(PATCH_PREFIX))
                                file.delete();
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Could not revert resources", e);
                }
            }
        };
    }

}
