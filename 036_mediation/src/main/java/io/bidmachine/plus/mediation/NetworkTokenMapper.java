package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Maps mediation network data from a [MediationRequest] into a simple token map
 * keyed by ID -> list of tokens (string values).
 *
 * Rules:
 * - Group IDs are added first. Tokens come from each item's single `extra` field.
 * - Network IDs are added next, unless a group with the same ID is already present.
 *   Tokens come from primary/secondary/tertiary extras.
 * - Only String values are added to lists.
 */
public abstract class NetworkTokenMapper {

    /**
     * Builds an ID-to-tokens map in one pass. Groups are inserted before networks, so a group ID
     * always wins over a network with the same ID. An empty request yields an empty map.
     */
    public static final NetworkTokens buildTokenMap(MediationRequest mediationRequest) {
        Map<String, List<String>> result = MapsKt.createMapBuilder();

        // 1️⃣ Parse groups
        List<NetworkGroup> groups = RequestExtractor.extractGroups(mediationRequest);
        for (NetworkGroup group : groups) {
            String groupId = group.name;
            List<GroupItem> items = group.items;
            List<String> tokens = new ArrayList<>();
            for (GroupItem item : items) {
                ExtraValue extra = item.extra;
                String token = extra instanceof StringExtra ? ((StringExtra) extra).value : null;
                if (token != null) tokens.add(token);
            }
            // A group whose items carry no string extras still gets an entry with an empty list. A
            // repeated group name replaces the earlier group's tokens.
            result.put(groupId, tokens);
        }

        // 2️⃣ Parse networks
        List<NetworkConfig> networks = RequestExtractor.extractNetworks(mediationRequest);
        for (NetworkConfig network : networks) {
            // This skips IDs already taken by a group or by an earlier network, so the first
            // network with a given ID is the one kept.
            if (result.containsKey(network.networkId)) continue;
            String networkId = network.networkId;
            // Extract extras safely
            ExtraValue primaryExtra = network.primary != null ? network.primary.extra : null;
            ExtraValue secondaryExtra = network.secondary != null ? network.secondary.extra : null;
            ExtraValue tertiaryExtra = network.tertiary != null ? network.tertiary.extra : null;

            // Filter only String extras
            Iterable<ExtraValue> extras = CollectionsKt.listOfNotNull(
                    primaryExtra, secondaryExtra, tertiaryExtra
            );
            // Tokens stay in primary, secondary, tertiary order. Missing tiers and non-string
            // extras are dropped, so the list holds 0 to 3 entries.
            List<String> tokens = new ArrayList<>();
            for (ExtraValue extra : extras) {
                String token = extra instanceof StringExtra ? ((StringExtra) extra).value : null;
                if (token != null) {
                    tokens.add(token);
                }
            }
            result.put(networkId, tokens);
        }

        // The builder is frozen here, and later puts on it are not allowed.
        return new NetworkTokens(MapsKt.build(result));
    }
}
