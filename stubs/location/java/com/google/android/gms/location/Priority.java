// Stand-in for Google Play services' com.google.android.gms.location.Priority, which can't be had here.
// The stand-in client always asks the GPS provider, whatever the priority.
package com.google.android.gms.location;

public final class Priority {
    /**
     * The real class also has balanced, low-power and passive priorities.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
