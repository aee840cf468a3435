// Stand-in for the Baidu map SDK's driving search request (the SDK is not available to this build).
package com.baidu.mapapi.search.route;

/**
 * The two end points of a driving route search.
 */
public class DrivingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
