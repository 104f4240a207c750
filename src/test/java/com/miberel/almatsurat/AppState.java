package com.miberel.almatsurat;

import static org.junit.Assert.fail;

import com.android.billingclient.api.BillingClient;
import com.miberel.almatsurat.util.PrefsHelper;

import java.lang.reflect.Field;
import java.security.Permission;

/** What each test starts from, and a way to see the app exit without ending the test JVM. */
class AppState {
    /** PrefsHelper keeps the first test's preferences in a static; each test gets its own. */
    static void reset() throws Exception {
        // Clears the private static "instance" field by reflection. Renaming that field in
        // PrefsHelper breaks every test that calls reset.
        Field instance = PrefsHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Also resets the billing client, so purchases from an earlier test are not held.
        BillingClient.reset();
    }

    /** Fails unless the action calls System.exit, which is turned into an exception here. */
    static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException exited) {
            // the app called System.exit
        } finally {
            // Restored even when the action fails, so later code runs under the previous manager.
            System.setSecurityManager(previous);
        }
    }
}
