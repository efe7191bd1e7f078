/*
 * Wraps a target map, such as the one RouteTargetMapper.buildTargetMap returns.
 */
package io.bidmachine.plus.mediation;

import java.util.Map;

public final class RouteTargets {
    public final Map targets;

    public RouteTargets(Map targets) {
        this.targets = targets;
    }
}
