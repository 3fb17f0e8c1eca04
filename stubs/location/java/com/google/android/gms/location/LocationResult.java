// Stand-in for Google Play services' com.google.android.gms.location.LocationResult, which can't be had here.
package com.google.android.gms.location;

import android.location.Location;
import java.util.List;

/**
 * No getLocations here, unlike the real class; only the newest fix.
 */
public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest of the delivered fixes, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
