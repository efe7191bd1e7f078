/*
 * Computes eCPM-related updates for an ExecutionContext. maxEcpm scans ctx.results for Fill
 * entries and returns the highest eCPM, or null when there are none. applyPricing and
 * applyEcpmChange pass that maximum and a PriceFloor to PriceFloorCalculator.Info, then hand the
 * outcome to ExecutionContext.copy$default. addNote appends a message to treePath the same way,
 * and no method assigns to ctx's fields.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class EcpmUtils {

    public static final Double maxEcpm(ExecutionContext ctx) {
        Iterable results = ctx.results;
        Collection<Object> fills = new ArrayList<>();
        for (Object element : results) {
            // Keeps only results that are Fill instances; other result types and nulls are
            // skipped.
            if ((element instanceof Fill ? (Fill) element : null) != null) {
                fills.add(element);
            }
        }
        Iterator iterator = fills.iterator();
        if (iterator.hasNext()) {
            // Seeds the running maximum with the first fill's eCPM, so no sentinel value is
            // needed. For eCPMs 1.2, 3.5 and 2.0 the result is 3.5.
            double max = ((Fill) iterator.next()).fill.result.getEcpm();
            while (iterator.hasNext()) {
                max = Math.max(max, ((Fill) iterator.next()).fill.result.getEcpm());
            }
            return max;
        }
        return null;
    }

    public static final ExecutionContext applyPricing(ExecutionContext ctx, AdapterInfo adapter, PriceFloor priceFloor) {
        double updated;
        // Pricing takes effect only for a floor whose mode is Change and whose per is Iteration.
        // Any other floor is treated as absent, and the adapter params pass through unchanged.
        if (priceFloor == null || !(priceFloor.mode == EventType.Change && priceFloor.per == PerUnit.Iteration)) {
            priceFloor = null;
        }
        if (priceFloor != null) {
            Double max = maxEcpm(ctx);
            Map params = adapter.getParams();
            Map updates = new LinkedHashMap(MapsKt.mapCapacity(params.size()));
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object key = entry.getKey();
                Double value = (Double) entry.getValue();
                Double newValue;
                // Null values stay null. For a value of 1.0, a result of 1.5 from the calculator
                // replaces it, while a null from the calculator keeps 1.0.
                if (value != null) {
                    updated = value.doubleValue();
                    Double res = PriceFloorCalculator.Info(priceFloor, updated, max);
                    if (res != null) {
                        updated = res.doubleValue();
                    }
                    newValue = updated;
                } else {
                    newValue = null;
                }
                updates.put(key, newValue);
            }
            return ExecutionContext.copy$default(ctx, 0.0d, null, null, null, 0, updates, 255);
        }
        return ExecutionContext.copy$default(ctx, 0.0d, null, null, null, 0, adapter.getParams(), 255);
    }

    public static final ExecutionContext addNote(ExecutionContext ctx, String message) {
        return ExecutionContext.copy$default(ctx, 0.0d, CollectionsKt.plus(ctx.treePath, message), null, null, 0, null, 507);
    }

    public static final ExecutionContext applyEcpmChange(ExecutionContext ctx, PriceFloor priceFloor) {
        double updated;
        Double d;
        if (priceFloor == null) {
            d = null;
        } else {
            d = PriceFloorCalculator.Info(priceFloor, ctx.priceFloor, maxEcpm(ctx));
        }
        Double ecpm = d;
        // With no floor, or when the calculator returns null, the same ctx instance is returned.
        if (ecpm == null) {
            return ctx;
        }
        updated = ecpm.doubleValue();
        return ExecutionContext.copy$default(ctx, updated, null, null, null, 0, null, 509);
    }
}
