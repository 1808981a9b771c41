/*
 * Feeds the app two simulated GPS fixes, one 8 m accurate and one 120 m coarse, and checks that
 * only the first is queued to send. Instead of waiting for the receiver's minute timer, it calls
 * the receiver's private send method through reflection, which empties the queue. The test then
 * waits for dispatch to receive a type 101 message carrying the first fix's coordinates and for
 * the TRACKING message to be acknowledged and dropped. Finally it turns location off, broadcasts
 * the providers change, and waits for notification -6 to appear.
 */
package com.zalrorix.rms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.entityManagers.GpsLocationEntityManager;
import com.zalrorix.rms.enums.MessageType;
import com.zalrorix.rms.location.LocationUpdateReceiver;
import com.zalrorix.rms.messages.MessageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import standins.DispatchServer;

public class LocationTrackingTest extends AppTest {

    @Test
    public void fixesAreSentAsTrackingAndLocationOffShowsTheGpsWarning() throws Exception {
        startSignedIn();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        shadowOf(lm).simulateLocation(fix(51.5007, -0.1246, 8f, 0));
        // This fix is taken 10 s after the first, so it is newer, yet its accuracy keeps it out of
        // the queue.
        shadowOf(lm).simulateLocation(fix(51.6000, -0.2000, 120f, 10000)); // too coarse: not kept
        // Lets the app's main looper deliver both simulated fixes before the queue is counted.
        AppHost.run(300);
        assertEquals(1, GpsLocationEntityManager.getInstance().getLocationsToSend().size());
        sendLocationsAsTheMinuteTimerDoes();
        assertEquals(0, GpsLocationEntityManager.getInstance().getLocationsToSend().size());

        // Dispatch must receive the type 101 message within 10 s; its data begins with latitude
        // and longitude of the kept fix.
        DispatchServer.Received tracking = standIns.getDispatch().await(101, 10000);
        assertNotNull(tracking);
        assertTrue(tracking.data, tracking.data.startsWith("51.5007,-0.1246,"));
        // The TRACKING entry stays queued until dispatch's acknowledgement removes it, so an empty
        // list means it was acknowledged.
        AppHost.runUntil("TRACKING acknowledged", 15000, () -> {
            try {
                return MessageManager.getInstance().getMessagesByType(MessageType.TRACKING).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        NotificationManager nm = (NotificationManager) PdaApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The warning notification must be absent while location is still on, so its later
        // appearance is caused by the change below.
        assertNull(shadowOf(nm).getNotification(-6));
        // The person turns location off; the system tells the apps.
        shadowOf(lm).setLocationEnabled(false);
        // The broadcast is sent here so the app's receiver hears of the change.
        PdaApp.context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppHost.runUntil("GPS-off notification", 10000, () -> shadowOf(nm).getNotification(-6) != null);
    }

    /** A fix from the GPS, taken afterMillis from now. */
    private static Location fix(double latitude, double longitude, float accuracy, long afterMillis) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        // Wall-clock time and elapsed-realtime are both moved by afterMillis; for 10000 ms the
        // nanos grow by 10,000,000,000.
        l.setTime(System.currentTimeMillis() + afterMillis);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + afterMillis * 1000000L);
        return l;
    }

    /** What LocationUpdateReceiver's send timer does each minute. */
    private static void sendLocationsAsTheMinuteTimerDoes() throws Exception {
        // getDeclaredMethod finds the private method declared on that class, and setAccessible
        // lets it be called from the test.
        Method send = LocationUpdateReceiver.class.getDeclaredMethod("sendLocations");
        send.setAccessible(true);
        send.invoke(LocationUpdateReceiver.GetInstance(PdaApp.context));
    }
}
