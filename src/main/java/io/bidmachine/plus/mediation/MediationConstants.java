/*
 * Holds two fixed lists of strings: the bid types cpm and rtb, and the targeting keys country,
 * ab_test and ask_server, each in that order.
 */
package io.bidmachine.plus.mediation;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class MediationConstants {

    public static final List bidTypes;
    public static final List targetingKeys;

    static {
        bidTypes = CollectionsKt.listOf(new String[]{"cpm", "rtb"});
        targetingKeys = CollectionsKt.listOf(new String[]{"country", "ab_test", "ask_server"});
    }
}
