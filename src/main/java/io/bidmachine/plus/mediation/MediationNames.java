/*
 * Holds the round and match rule names that MediationChecker.validate requires to be registered
 * before it succeeds.
 */
package io.bidmachine.plus.mediation;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class MediationNames {
    public static final List<String> roundNames = CollectionsKt.listOf(new String[]{"cpm", "rtb"});
    public static final List<String> matchRuleNames = CollectionsKt.listOf(new String[]{"country", "ab_test"});
}
