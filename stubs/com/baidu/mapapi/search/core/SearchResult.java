// Stand-in for the Baidu map SDK's search result base (the SDK is not available to this build).
package com.baidu.mapapi.search.core;

/**
 * What every search answers: its error code.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        /** The start or end point could not be resolved to one place. */
        AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;

    public SearchResult() {
    }

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
