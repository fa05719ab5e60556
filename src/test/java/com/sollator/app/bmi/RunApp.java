/*
 * Each failure's stack trace goes to standard error, followed by a one-line result with the run
 * time. The exit status is 0 only if every test passed and 1 otherwise, so a calling script can
 * check it.
 */
package com.sollator.app.bmi;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() of the start command: boots Robolectric through JUnitCore and runs AppSession. */
public final class RunApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppSession.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println("AppSession: " + (r.wasSuccessful() ? "ok" : "failed") + " in " + r.getRunTime() + " ms");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
