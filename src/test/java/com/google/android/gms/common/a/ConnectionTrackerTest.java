/*
 * Checks that a.a().a with four arguments refuses a service whose package carries FLAG_STOPPED and
 * records no binding, binds one whose package has no flags, and that a.a().a with two arguments
 * then unbinds that same connection. The install helper puts a package into the shadow package
 * manager and returns an explicit intent for it, so the bind calls see only what the test set up.
 * All checks read the shadow application's lists of bound and unbound connections.
 */
package com.google.android.gms.common.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    /**
     * Registers a package whose application info carries the given flags, so code asking the
     * package manager about it reads them back. It returns an intent naming packageName +
     * ".Service", for example com.example.stopped.Service.
     */
    private static Intent install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags |= flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return new Intent().setComponent(new ComponentName(packageName, packageName + ".Service"));
    }

    @Test
    public void bindsUnlessThePackageIsStoppedAndUnbinds() {
        Application app = RuntimeEnvironment.getApplication();
        // The callbacks stay empty because the test checks only the connections the shadow
        // records, not any callback.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent stopped = install("com.example.stopped", ApplicationInfo.FLAG_STOPPED);
        assertFalse(a.a().a(app, stopped, connection, Context.BIND_AUTO_CREATE));
        // A refused bind must leave nothing behind, or the next assertion would see two entries.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        Intent running = install("com.example.running", 0);
        assertTrue(a.a().a(app, running, connection, Context.BIND_AUTO_CREATE));
        // A single-element list shows the refused attempt added nothing, so the one connection is
        // recorded exactly once.
        assertEquals(Collections.singletonList(connection), shadowOf(app).getBoundServiceConnections());
        // The same connection object is passed back, so the unbound list must hold that very
        // instance.
        a.a().a(app, connection);
        assertEquals(Collections.singletonList(connection), shadowOf(app).getUnboundServiceConnections());
    }
}
