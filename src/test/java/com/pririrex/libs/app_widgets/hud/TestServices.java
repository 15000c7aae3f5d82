/*
 * Runs a service that the code under test asked to start but that Robolectric only recorded. It
 * takes the next recorded start intent, checks that it names the expected class, and creates and
 * starts the service with that intent. It then pumps the main looper until the service stops
 * itself, and fails after ten seconds.
 */
package com.pririrex.libs.app_widgets.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the services that the app starts, as Android would. */
public final class TestServices {

    /** Runs the service that the app started last until it stops itself. */
    public static <T extends Service> T runNextStartedService(Class<T> serviceClass) throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, and create() has already run. Only
        // the service calling stopSelf ends the wait loop below.
        T service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf()) {
            assertTrue("the service did not stop", System.currentTimeMillis() < deadline);
            // Sleeping lets work on other threads move on. Idling the main looper then runs
            // whatever that work posted back, which is where the service may stop itself.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    private TestServices() {}
}
