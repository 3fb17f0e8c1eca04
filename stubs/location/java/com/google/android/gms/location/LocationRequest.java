// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest, which can't be had here.
// Carries the fastest update interval to the stand-in FusedLocationProviderClient; the GPS provider
// it asks serves every priority alike.
package com.google.android.gms.location;

public final class LocationRequest {
    final long minUpdateIntervalMillis;

    private LocationRequest(long minUpdateIntervalMillis) {
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }

    public static final class Builder {
        // Unset, the fastest rate is the wanted interval
        private long minUpdateIntervalMillis;

        /**
         * Priority is dropped, and the wanted interval lives on only as the fastest one.
         */
        public Builder(int priority, long intervalMillis) {
            minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(minUpdateIntervalMillis);
        }
    }
}
