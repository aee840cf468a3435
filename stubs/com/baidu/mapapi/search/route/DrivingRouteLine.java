// Stand-in for the Baidu map SDK's driving route (the SDK is not available to this build).
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One driving route, made of its steps.
 */
public class DrivingRouteLine {

    /**
     * One leg of the route: its length in metres and its driving time in seconds.
     */
    public static class DrivingStep {

        private final int distance;
        private final int duration;

        public DrivingStep(int distance, int duration) {
            this.distance = distance;
            this.duration = duration;
        }

        public int getDistance() {
            return distance;
        }

        public int getDuration() {
            return duration;
        }
    }

    private final List<DrivingStep> steps;

    public DrivingRouteLine(List<DrivingStep> steps) {
        this.steps = Collections.unmodifiableList(new ArrayList<DrivingStep>(steps));
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }
}
