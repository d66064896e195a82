package com.pelmedex;

import java.security.Permission;

/**
 * Turns the app's Runtime.exit into an ExitTrap.Exit thrown at the call, so that the JVM of the
 * start or the tests goes on.
 */
class ExitTrap extends SecurityManager {
    static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        throw new Exit(status);
    }

    @SuppressWarnings("removal")
    static void install() {
        System.setSecurityManager(new ExitTrap());
    }

    @SuppressWarnings("removal")
    static void remove() {
        System.setSecurityManager(null);
    }
}
