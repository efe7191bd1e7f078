/*
 * Builds a PriceFloor from a JSONObject after checking every key in PriceFloor.requiredFields.
 * mode must resolve through EventTypeLookup and value must be numeric. type, direction, per and
 * base are optional, and each is resolved by its own lookup.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for [PriceFloor] objects from JSON data.
 * Decodes and validates price floor configurations from a JSONObject,
 * including mode, value, type, direction, per, and base fields.
 */
public abstract class PriceFloorParser {

    public static PriceFloor parsePriceFloor(Object jsonData) throws JSONException {
        if (!(jsonData instanceof JSONObject)) {
            throw new IllegalArgumentException(("Expected a JSONObject for PriceFloor but got " + ClassNameUtils.getSimpleClassName(jsonData)).toString());
        }

        for (String keyToCheck : (HashSet<String>) PriceFloor.requiredFields) {

            // has only checks presence, so a key set to JSON null passes here and fails later if a
            // typed getter reads it.
            if (!((JSONObject) jsonData).has(keyToCheck)) {
                throw new IllegalArgumentException(("The required field `" + keyToCheck + "` is missing for PriceFloor").toString());
            }
        }

        JSONObject obj = (JSONObject) jsonData;
        EventTypeLookup eventTypeLookup = EventTypeLookup.INSTANCE;
        Object modeValue = obj.get("mode");
        eventTypeLookup.getClass();

        EventType eventType = EventTypeLookup.findByName(modeValue);
        // A null lookup result rejects the object, with the raw mode value in the message.
        if (eventType == null) {
            throw new IllegalArgumentException(("Expected the field `mode` to be a valid `Mode` enum value but got `" + obj.get("mode") + "`").toString());
        }
        // getDouble accepts numbers and numeric strings, e.g. "0.5" becomes 0.5; anything else,
        // including JSON null, throws JSONException.
        double value = obj.getDouble("value");

        NetworkType type;
        // Unlike mode, an optional value is not checked after its lookup: whatever the lookup
        // returns is stored, and the same holds for direction, per and base.
        if (obj.isNull("type")) {
            type = null;
        } else {
            EnumLookup networkTypeEnumLoopHolder = EnumLookup.INSTANCE;
            Object typeValue = obj.get("type");
            networkTypeEnumLoopHolder.getClass();
            type = EnumLookup.findIgnoreCase(typeValue);
        }

        ValueType direction;
        if (obj.isNull("direction")) {
            direction = null;
        } else {
            ValueFinder valueTypeTypeFinder = ValueFinder.INSTANCE;
            Object directionValue = obj.get("direction");
            valueTypeTypeFinder.getClass();
            direction = ValueFinder.findByName(directionValue);
        }

        PerUnit per;
        if (obj.isNull("per")) {
            per = null;
        } else {
            PerUnitFinder perUnitFinder = PerUnitFinder.INSTANCE;
            Object perValue = obj.get("per");
            perUnitFinder.getClass();
            per = PerUnitFinder.find(perValue);
        }

        PriceFloorBase base;
        if (obj.isNull("base")) {
            base = null;
        } else {
            PriceBaseTypeFinder priceBaseTypeFinder = PriceBaseTypeFinder.INSTANCE;
            Object baseValue = obj.get("base");
            priceBaseTypeFinder.getClass();
            base = PriceBaseTypeFinder.findIgnoreCase(baseValue);
        }

        return new PriceFloor(eventType, value, type, direction, per, base);
    }
}
