/*
 * Passes every location the system reports straight to NetHelper.saveLocation, with no filtering
 * or throttling here.
 */
package com.obretor.util;

import android.location.Location;
import android.location.LocationListener;

/**
 * 保存每次网络定位更新
 */
final class LocationUpdateListener implements LocationListener {

    @Override
    public void onLocationChanged(final Location location) {
        NetHelper.saveLocation(location);
    }

}
