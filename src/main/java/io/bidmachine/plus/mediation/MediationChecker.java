/*
 * Registers the given rounds, match rules and stop conditions into their registries, each under
 * its own name or key. It then checks that every required name is present and throws
 * IllegalStateException for the first one missing. Rounds are checked against
 * MediationNames.roundNames, match rules against MediationNames.matchRuleNames, and stop
 * conditions against every StopConditionType key.
 */
package io.bidmachine.plus.mediation;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers the configured handlers once and checks that every required one is present.
 */
public final class MediationChecker {
    public final RoundHandlerRegistry roundHandlers;
    public final MatchRuleEvaluatorRegistry matchRuleEvaluators;
    public final StopEvaluatorRegistry stopEvaluators;
    public final List<Step> rounds;
    public final List<MatchRuleMatcher> matchRules;
    public final List<Condition> stopRules;
    /**
     * This is set to true only after all checks pass. A validate call that throws leaves it false,
     * so the next call registers and checks again.
     */
    public final AtomicBoolean validated;

    public MediationChecker(RoundHandlerRegistry roundHandlers, MatchRuleEvaluatorRegistry matchRuleEvaluators,
            StopEvaluatorRegistry stopEvaluators, List<Step> rounds, List<MatchRuleMatcher> matchRules,
            List<Condition> stopRules) {
        this.roundHandlers = roundHandlers;
        this.matchRuleEvaluators = matchRuleEvaluators;
        this.stopEvaluators = stopEvaluators;
        this.rounds = rounds;
        this.matchRules = matchRules;
        this.stopRules = stopRules;
        validated = new AtomicBoolean(false);
    }

    public final void validate() {
        if (validated.get()) {
            return;
        }
        // Registration runs before any check, so the registries hold the items even when
        // validation later throws.
        for (Step step : rounds) {
            roundHandlers.register(step.getName(), step);
        }
        for (MatchRuleMatcher rule : matchRules) {
            matchRuleEvaluators.register(rule.getKey(), rule);
        }
        for (Condition condition : stopRules) {
            stopEvaluators.register(condition.getKey(), condition);
        }
        for (String name : MediationNames.roundNames) {
            // For example, if rounds holds only a step named "cpm", the "cpm" lookup succeeds, the
            // "rtb" lookup returns null, and the call throws "Missing round handler: rtb".
            if (roundHandlers.entries.get(name) != null) {
                continue;
            }
            throw new IllegalStateException("Missing round handler: " + name);
        }
        for (String name : MediationNames.matchRuleNames) {
            if (matchRuleEvaluators.entries.get(name) != null) {
                continue;
            }
            throw new IllegalStateException("Missing match rule evaluator: " + name);
        }
        // Every stop type needs a stop evaluator under its key.
        for (Object item : (Iterable) StopConditionType.all) {
            StopConditionType type = (StopConditionType) item;
            if (stopEvaluators.entries.get(type.key) == null) {
                throw new IllegalStateException("Missing stop evaluator: " + type.key);
            }
        }
        validated.set(true);
    }
}
