/*
 * Helpers that the patch code shares: whole-file text reads and writes in UTF-8, checks on
 * installed and patch files, and an apk's application info, given only when the apk carries
 * signatures.
 */
package com.valrovan.fix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File and package helpers of the hot-patch code.
 */
public class LnPatchUtil {
    /** The native protection library, as System.loadLibrary names it. */
    static final String LIB_JIAGU_VMP = "jiagu_vmp";
    /** Below API 21, the copy of the base patch that serves as the resource apk. */
    static final String SIGNED_APK = "signed.apk";

    /** The file's content, or "" when it can't be read. */
    static String fileRead(File file) {
        try {
            // Reads the whole file into memory, so a missing file and an empty one both come out
            // as "".
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    static void fileWrite(File file, String content) {
        try {
            // Replaces any earlier content. A failed write is dropped silently and leaves the
            // caller no sign of it.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** The path of the installed apk. */
    static String getSourceDir(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    static boolean isLibJiaguVmpInstalled(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        // mapLibraryName turns LIB_JIAGU_VMP into its file name, libjiagu_vmp.so on Android. The
        // check looks for that file and never loads the library.
        return dir != null && new File(dir, System.mapLibraryName(LIB_JIAGU_VMP)).isFile();
    }

    static boolean isNotEmpty(File file) {
        // Gives false for null, a missing file, a directory or a file of zero length.
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Deletes the mark that the native library leaves beside a resource file it has checked. */
    static void removeValidFlag(File res) {
        // The result of delete is ignored, so a mark that is not there is no error.
        new File(res.getPath() + ".valid").delete();
    }

    /**
     * The application info of a signed apk, or null when it is unsigned or can't be parsed. The
     * package manager reads the apk in place, so nothing is unzipped into workDir.
     */
    static ApplicationInfo getSignedApkInfo(Context context, File apk, String workDir) {
        PackageInfo info = context.getPackageManager()
                .getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) return null;
        return info.applicationInfo;
    }
}
