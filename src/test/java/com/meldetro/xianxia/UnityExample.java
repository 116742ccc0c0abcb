/*
 * Replays a file of calls against a running MainActivity. After each call it echoes what is new in
 * ShadowLog and in the toast list, tracked by two counters kept on the instance.
 */
package com.meldetro.xianxia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Does Unity's part: starts MainActivity (and with it the app and its patch flow), then makes the
 * calls of the file that -Dapp.input names, one a line: the method, then its string arguments,
 * tab-separated. Prints each line that the app logs and each toast. The test command skips it:
 * mvn -B test -Dtest=UnityExample -Dapp.input=calls.tsv
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Counts of the log entries and toasts that print has already shown.
     */
    private int printedLogs;
    private int printedToasts;

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("app.input")))) {
            if (line.trim().isEmpty()) continue;
            // String.split drops trailing empty fields, so "pay\t" becomes just pay and looks up a
            // method with no arguments. Each remaining field is one String parameter, so
            // "pay\t{...}" looks up pay(String).
            String[] call = line.split("\t");
            Class<?>[] types = new Class<?>[call.length - 1];
            Arrays.fill(types, String.class);
            System.out.println("> " + call[0]);
            // getMethod sees only public methods. An exception thrown inside the call arrives
            // wrapped in InvocationTargetException and ends the run.
            MainActivity.class.getMethod(call[0], types)
                    .invoke(activity, (Object[]) Arrays.copyOfRange(call, 1, call.length));
            print();
        }
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            // Log priorities run from VERBOSE 2 to ASSERT 7, so type - 2 indexes the letter: INFO,
            // which is 4, gives I.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
            if (item.throwable != null) System.out.println("  " + item.throwable);
        }
        // Only the latest toast is printed, so if one call shows two toasts, only the second
        // appears.
        if (ShadowToast.shownToastCount() > printedToasts) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
