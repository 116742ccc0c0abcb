/*
 * Runs the patch startup as the application attaches. It checks whether the bundled base patch
 * changed and clears old patches if so. It then installs the base, picks the patch that fits the
 * installed versionName and loads the first file of that pair. The static helpers copy files and
 * reach fields and no-argument methods by reflection from a "package.Class.member" path that is
 * split at its last dot.
 */
package com.valrovan.fix;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The application: as it starts, it brings the base patch up to date and loads the patch that
 * fits this app's version. Its class resources hold the bundled /lnpatch.dex and /lnpatch.info.
 */
public class LnPatch extends Application {
    private static final String TAG = "ln-LnPatch";

    @Override
    protected void attachBaseContext(Context base) {
        // This must come first, because getPackageName, getPackageManager and getDir have no
        // context to delegate to until the base context is attached.
        super.attachBaseContext(base);
        boolean baseChanged = PatchManager.checkBaseChanged(this);
        // The work that clear and load hand back is run here directly, so it ends before the app
        // goes on starting.
        if (baseChanged) PatchManager.clear(this).run();
        PatchManager.tryLoadBase(this, baseChanged);
        File[] patch = PatchManager.findValidPatch(this, LnPatchContext.getPatchDir(this), getVersionName());
        // Only the first file of the pair is loaded, and PatchManagerTest shows that pair as dex,
        // then resources. A null result loads nothing.
        if (patch != null) PatchManager.load(this, patch[0]).run();
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Reverts the app to its installed resources and deletes the patch files. */
    public static void clean(Context context) {
        PatchManager.clean(context).run();
    }

    static void copy(File from, File to) {
        try {
            // REPLACE_EXISTING overwrites a target that is already there. An IOException is only
            // logged, so a caller has to check the target itself.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w(TAG, "Cannot copy " + from + " to " + to, e);
        }
    }

    /** The class's declared method that takes no arguments, made accessible. */
    static Method getReflectMethod(String className, String methodName) throws ReflectiveOperationException {
        // Called with no parameter types, getDeclaredMethod finds only a zero-argument method
        // declared on that class itself, never an inherited one.
        Method method = Class.forName(className).getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method;
    }

    static Field getReflectField(String className, String fieldName) throws ReflectiveOperationException {
        return getField(Class.forName(className), fieldName);
    }

    /** The class's declared field, made accessible. */
    static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The value as a reference, the form in which the framework's resource maps hold theirs. */
    static WeakReference<Object> getField(Object value) {
        return new WeakReference<>(value);
    }

    /** The value of a static field named by its path, "package.Class.field". */
    static Object get(String path) throws ReflectiveOperationException {
        return get(path, null);
    }

    /** The value of the field named by its path, "package.Class.field", in target. */
    static Object get(String path, Object target) throws ReflectiveOperationException {
        // For example, "android.app.ActivityThread.sCurrentActivityThread" gives the class
        // android.app.ActivityThread and the field sCurrentActivityThread. A path with no dot
        // makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int dot = path.lastIndexOf('.');
        return get(getReflectField(path.substring(0, dot), path.substring(dot + 1)), target);
    }

    static Object get(Field field, Object target) throws IllegalAccessException {
        return field.get(target);
    }

    /** Calls the static method without arguments named by its path, "package.Class.method". */
    static Object invoke(String path) throws ReflectiveOperationException {
        int dot = path.lastIndexOf('.');
        return getReflectMethod(path.substring(0, dot), path.substring(dot + 1)).invoke(null);
    }
}
