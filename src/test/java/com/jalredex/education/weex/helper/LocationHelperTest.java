/*
 * Runs LocationHelper against Robolectric's shadow LocationManager with only the coarse permission
 * granted. startLocation must register on the network provider alone, even though GPS is enabled.
 * A 0,0 position must be dropped, and after three real positions the helper keeps the last one and
 * removes every listener. The private helper posts one network location at a time and moves the
 * main looper on, so each is delivered separately.
 */
package com.jalredex.education.weex.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jalredex.education.weex.application.WeexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** LocationHelper's rules that requestLocation rests on beyond a first fix (AppModuleServicesTest). */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void coarseIsEnoughWithoutGpsZeroFixesAreIgnoredAndThreeFixesStopUpdates() {
        WeexApplication app = (WeexApplication) RuntimeEnvironment.getApplication();
        // Only coarse is granted, so the GPS registration has to be skipped while the network one
        // goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true); // GPS needs the fine permission
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationHelper helper = LocationHelper.getInstance();
        helper.init(app);
        // The helper is a shared instance, so any location left by an earlier test is cleared
        // here; otherwise the null check below could see an old value.
        helper.setLocation(null);
        helper.startLocation(app);
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // A position at latitude 0 and longitude 0 is not stored, so getLocation stays null.
        fix(lm, 0, 0);
        assertNull(helper.getLocation());
        // Latitudes 31, 32 and 33 at longitude 120; the last one, 33, is kept, and the third stops
        // all updates.
        for (int i = 1; i <= 3; i++) {
            fix(lm, 30 + i, 120);
        }
        assertEquals(33, helper.getLocation().getLatitude(), 0);
        // With no provider named, the shadow lists the listeners of every provider, so an empty
        // result means none is left anywhere.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    private static void fix(ShadowLocationManager lm, double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each location is stamped with the current elapsed realtime, as a provider's would be.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(location);
        // Past the 100 ms the updates were asked for, so the next fix is not held back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
