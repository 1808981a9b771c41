package com.zalrorix.rms;

import java.security.Permission;

/**
 * The host's part when the app ends its own process: the app calls System.exit, which would end
 * the test's JVM too. While runUntilExit runs, a security manager (Java 17 still lets a running
 * program install one) turns System.exit into an exception on the calling thread and keeps the
 * status for the test; nothing else is checked.
 */
public final class AppExit {

    /** Steps of a test that may lead the app to end its process. */
    public interface Steps {
        void run() throws Exception;
    }

    private static final class Exited extends SecurityException {
        Exited(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private static volatile Integer status;

    private AppExit() {
    }

    /**
     * Does the steps, then lets the app run until it calls System.exit or the time is up.
     * Returns the exit status, or null when the app did not exit.
     */
    public static Integer runUntilExit(long millis, Steps steps) throws Exception {
        status = null;
        new Exited(0);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status = code;
                throw new Exited(code);
            }
        });
        try {
            steps.run();
            for (long t = 0; t < millis && status == null; t += 100) {
                AppHost.run(100);
            }
        } catch (Exception e) {
            if (status == null) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        return status;
    }
}
