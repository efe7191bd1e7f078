package io.bidmachine.plus.mediation;

import java.util.Map;

/**
 * Maps gate and route names to their string targets.
 */
public final class RouteMap {
    public final Map routes;

    /**
     * The map is stored as given, without a copy.
     */
    public RouteMap(Map routes) {
        this.routes = routes;
    }
}
