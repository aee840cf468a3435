// Stand-in for the Baidu map SDK's route search (the SDK is not available to this build).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

/**
 * The route server. A driving search answers one route of one step: the great-circle distance
 * between the two points, driven at AVERAGE_SPEED_KMH. The answer reaches the listener on the main
 * thread, after drivingSearch has returned.
 */
public class RoutePlanSearch {

    /** The speed every route is driven at, in km/h. */
    public static final double AVERAGE_SPEED_KMH = 30.0;
    private static final double EARTH_RADIUS_M = 6371000.0;

    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: no answer reaches a listener after this, not even one on its way. */
    public void destroy() {
        listener = null;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        if (option == null || option.from == null || option.to == null
                || option.from.getLocation() == null || option.to.getLocation() == null) {
            throw new IllegalArgumentException("a driving search needs a start and an end location");
        }
        int distance = (int) Math.round(distanceInMetres(option.from.getLocation(), option.to.getLocation()));
        int duration = (int) Math.round(distance / (AVERAGE_SPEED_KMH / 3.6));
        DrivingRouteLine line = new DrivingRouteLine(
                Collections.singletonList(new DrivingRouteLine.DrivingStep(distance, duration)));
        final DrivingRouteResult result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR,
                Collections.singletonList(line));
        final OnGetRoutePlanResultListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == target) {
                    target.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    /**
     * Haversine distance between two points, in metres.
     */
    static double distanceInMetres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
