/*
 * Checks the patch flow against files in the real patch directory: the base patch and stored
 * version that startup writes, and the patch files each test creates. Startup has already run when
 * a test begins. restart runs it again on fresh logs, and some tests set PatchManager.sBaseChanged
 * directly to pick a branch.
 */
package com.valrovan.fix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Robolectric starts LnPatch, the manifest's application, before each test: the patch flow runs. */
@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {
    private Application app;
    private File dir;
    private File base;
    private File version;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = LnPatchContext.getPatchDir(app);
        base = new File(dir, PatchManager.BASE_PATCH);
        version = new File(dir, PatchManager.BASE_VERSION);
    }

    private List<String> logs() {
        return ShadowLog.getLogsForTag("ln-PatchManager").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private File patch(String name) throws Exception {
        // The file holds its own name, so it is never empty.
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    private static byte[] bundled(String name) throws Exception {
        try (InputStream is = LnPatch.class.getResourceAsStream(name)) {
            return is.readAllBytes();
        }
    }

    private void restart() {
        ShadowLog.clear();
        // attachBaseContext is protected and reachable only because this test shares its package.
        new LnPatch().attachBaseContext(app.getBaseContext());
    }

    @Test
    public void appStartBuildsTheBaseThenLoadsTheGreatestPatchOfItsVersion() throws Exception {
        String sourceDir = app.getApplicationInfo().sourceDir;
        // On the first start the base counts as changed, and the base is accepted with the
        // installed apk as its resources.
        assertTrue(logs().contains("Base patch has changed"));
        assertTrue(logs().contains("Base patch loaded: 1.0.0"));
        assertTrue(logs().contains("Patch accepted: [Dex=" + base + ", Res=" + sourceDir + "]"));

        // The test expects only the exact version text 1.0 to match, so 2.0 and 1.00 are left out.
        // Of a and b, the greater name, b, wins and supplies both the dex and the resources.
        patch("lnpatch-1.0-a.apk");
        File b = patch("lnpatch-1.0-b.apk");
        patch("lnpatch-2.0-z.apk");
        patch("lnpatch-1.00-z.apk");
        restart();
        assertFalse(logs().contains("Base patch has changed"));
        assertTrue(logs().contains("Patch accepted: [Dex=" + b + ", Res=" + b + "]"));
        assertTrue(logs().contains("No base to merge assets"));
    }

    @Test
    public void tryLoadBaseZipsTheBundledDexAndCopiesTheInfoUnlessKept() throws Exception {
        try (ZipFile zip = new ZipFile(base)) {
            // The base is a zip with a single classes.dex entry whose bytes equal the bundled
            // /lnpatch.dex.
            assertEquals(1, zip.size());
            ZipEntry dex = zip.getEntry("classes.dex");
            assertArrayEquals(bundled("/lnpatch.dex"), zip.getInputStream(dex).readAllBytes());
        }
        assertArrayEquals(bundled("/lnpatch.info"), Files.readAllBytes(version.toPath()));

        Files.write(base.toPath(), new byte[]{1});
        // With false, an existing base is kept even when it holds one byte. With true, it is
        // rebuilt from the bundled dex.
        assertTrue(PatchManager.tryLoadBase(app, false));
        assertEquals(1, base.length());
        assertTrue(PatchManager.tryLoadBase(app, true));
        assertTrue(base.length() > 1);
    }

    @Test
    public void checkBaseChangedComparesTheBundledInfoWithTheStoredVersion() throws Exception {
        // After startup the stored version equals the bundled info, so nothing counts as changed.
        // The result is also kept in sBaseChanged.
        assertFalse(PatchManager.checkBaseChanged(app));
        assertFalse(PatchManager.sBaseChanged);

        Files.write(version.toPath(), "0.9.0\n".getBytes());
        assertTrue(PatchManager.checkBaseChanged(app));
        assertTrue(PatchManager.sBaseChanged);

        // A missing stored version also counts as changed.
        version.delete();
        assertTrue(PatchManager.checkBaseChanged(app));
    }

    @Test
    public void findValidPatchFallsBackToTheBaseWhenItChangedAndFindsNothingWithoutIt() throws Exception {
        patch("lnpatch-1.0-a.apk");
        // With the flag set, the base and the installed apk come back even though a matching patch
        // file exists.
        PatchManager.sBaseChanged = true;
        File[] found = PatchManager.findValidPatch(app, dir, "1.0");
        assertEquals(base, found[0]);
        assertEquals(new File(app.getApplicationInfo().sourceDir), found[1]);

        File empty = new File(app.getFilesDir(), "empty");
        empty.mkdirs();
        PatchManager.sBaseChanged = false;
        // An empty directory with the flag clear gives null, not an empty array.
        assertNull(PatchManager.findValidPatch(app, empty, "1.0"));
    }

    @Test
    public void loadRegistersTheBaseAsResourceMapAndSkipsAnEmptyPatch() throws Exception {
        LnPatchContextImpl.LNPATCH_RES_MAP_FILE.clear();
        ShadowLog.clear();
        PatchManager.load(app, base).run();
        assertEquals(base, LnPatchContextImpl.LNPATCH_RES_MAP_FILE.get(app.getPackageName()));
        assertTrue(logs().contains("Cannot merge assets"));

        File empty = new File(dir, "lnpatch-1.0-a.apk");
        // A zero-length patch file is skipped and logged, not loaded.
        empty.createNewFile();
        PatchManager.load(app, empty).run();
        assertTrue(logs().contains("No patch to load"));
    }

    @Test
    public void clearWithoutTheNativeLibraryKeepsThePatches() throws Exception {
        File a = patch("lnpatch-1.0-a.apk");
        PatchManager.clear(app).run();
        assertTrue(a.exists());
        assertTrue(base.exists());
    }

    @Test
    public void cleanRevertsResourcesAndDeletesThePatchFiles() throws Exception {
        File a = patch("lnpatch-1.0-a.apk");
        // Deletes the base and the patch files but keeps the stored version file.
        LnPatch.clean(app);
        assertTrue(logs().contains("Revert resources successful"));
        assertFalse(a.exists());
        assertFalse(base.exists());
        assertTrue(version.exists());
    }
}
