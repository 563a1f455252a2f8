// A plain stand-in for Facebook Login's ProfileTracker, used because Facebook's SDK can't be had here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks from construction until stopTracking.
 */
public abstract class ProfileTracker {

    static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    public ProfileTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKERS.remove(this);
    }
}
