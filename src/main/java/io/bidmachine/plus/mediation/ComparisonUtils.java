/*
 * Tests a demand number against a StopCondition's rule value using the condition's operator,
 * comparing both as doubles. A null rule value or a null operator gives false.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import kotlin.NoWhenBranchMatchedException;

public abstract class ComparisonUtils {
    public static final boolean compareWithOperator(@NonNull StopCondition condition, @NonNull Number demand) {
        boolean result;
        Number ruleValue = condition.ruleValue;
        if (ruleValue == null) {
            return false;
        }
        double ruleDouble = ruleValue.doubleValue();
        StopConditionOp op = condition.op;
        if (op == null) {
            return false;
        }
        // Through StopConditionOpSwitchMap, ordinal 0 is equality, 1 is at-least and 2 is at-most.
        // With rule 2.0 and demand 2.5, only case 2 yields true; an unmapped slot of 0 throws.
        switch (StopConditionOpSwitchMap.$EnumSwitchMapping$0[op.ordinal()]) {
            case 1:
                result = demand.doubleValue() == ruleDouble;
                break;
            case 2:
                result = demand.doubleValue() >= ruleDouble;
                break;
            case 3:
                result = demand.doubleValue() <= ruleDouble;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return result;
    }
}
