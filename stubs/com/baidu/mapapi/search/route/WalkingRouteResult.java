// Stand-in for the Baidu map SDK's walking route result (the SDK is not available to this build).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The app asks for no walking routes, so this answer is never given; it only completes the
 * listener.
 */
public class WalkingRouteResult extends SearchResult {
}
