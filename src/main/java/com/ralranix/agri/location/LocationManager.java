/*
 * Wraps Android's location service. startLocation registers this object for GPS and network
 * updates on the main looper. onLocationChanged stores each fix as the last location and passes it
 * to every listener, and stopLocation removes the updates once the start count falls back to zero.
 * Before any update arrives, getLastLocation falls back to the providers' cached fixes. Problems
 * when starting reach listeners only through fail.
 */
package com.ralranix.agri.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ILocationManager over Android's location service: GPS and network fixes, the newest one kept as
 * the last location. Starts are counted, so each screen's start needs its own stop.
 */
public class LocationManager implements ILocationManager, android.location.LocationListener {
    /**
     * Codes passed to onGettingLocationFail: ERROR_NO_PERMISSION when a SecurityException is
     * caught, ERROR_NO_PROVIDER when there is no service or no enabled provider.
     */
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_NO_PROVIDER = 13;

    private final android.location.LocationManager system;
    /**
     * A copy-on-write list lets a listener add or remove listeners while onLocationChanged or fail
     * is iterating, without a ConcurrentModificationException.
     */
    private final List<ILocationChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until an update arrives or getLastLocation finds a cached fix.
     */
    private Location last;
    /**
     * Number of startLocation calls not yet matched by stopLocation.
     */
    private int starts = 0;

    public LocationManager(Context context) {
        // The application context is used so the service reference does not hold an Activity.
        // getSystemService may return null, so every use checks system.
        system = (android.location.LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLastLocation() {
        // Cached fixes are scanned only while nothing is known. Once last is set it is returned as
        // it is, however old.
        if (last == null && system != null) {
            try {
                for (String provider : system.getProviders(true)) {
                    android.location.Location l = system.getLastKnownLocation(provider);
                    // Keeps the newest fix across providers. For example, a GPS fix at time 1000
                    // and a network fix at time 2000 leave the network one.
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = toLocation(l);
                    }
                }
            } catch (SecurityException ignored) {
                // no permission yet: (0, 0) below
            }
        }
        // With no fix at all, a new (0, 0) location is returned instead of null.
        return last != null ? last : new Location(0.0, 0.0);
    }

    @Override
    public void startLocation() {
        // Post-increment: only the call that finds the count at 0 registers. The count also rises
        // when that start then fails, so a matching stop is still needed.
        if (starts++ > 0) {
            return;
        }
        if (system == null) {
            fail(ERROR_NO_PROVIDER, "no location service");
            return;
        }
        try {
            boolean any = false;
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                    android.location.LocationManager.NETWORK_PROVIDER}) {
                if (system.isProviderEnabled(provider)) {
                    // Updates come at most every 1000 ms with no minimum distance. They are
                    // delivered on the main looper, so onLocationChanged runs on the UI thread.
                    system.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                    any = true;
                }
            }
            // This fails only when neither GPS nor network is enabled.
            if (!any) {
                fail(ERROR_NO_PROVIDER, "no location provider enabled");
            }
        } catch (SecurityException e) {
            fail(ERROR_NO_PERMISSION, "no location permission");
        }
    }

    @Override
    public void stopLocation() {
        // A stop with no start is ignored, so the count never goes negative. With two starts, the
        // first stop goes from 2 to 1 and returns, and the second removes the updates.
        if (starts == 0 || --starts > 0) {
            return;
        }
        if (system != null) {
            system.removeUpdates(this);
        }
    }

    @Override
    public void addLocationListener(ILocationChangeListener listener) {
        // A listener added twice still hears each fix only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeLocationListener(ILocationChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // Every update replaces last, whatever its time.
        last = toLocation(location);
        for (ILocationChangeListener listener : listeners) {
            listener.onLocationChange(last);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Only listeners present now are told. A listener added later never hears of this failure.
     */
    private void fail(int code, String message) {
        for (ILocationChangeListener listener : listeners) {
            listener.onGettingLocationFail(code, message);
        }
    }

    private static Location toLocation(android.location.Location l) {
        return new Location(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getTime());
    }
}
