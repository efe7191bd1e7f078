/*
 * Type for parsed rounds. Its parser field is implicitly static and points at the RoundOneOfParser
 * singleton.
 */
package io.bidmachine.plus.mediation;

public interface Round {

    RoundOneOfParser parser = RoundOneOfParser.INSTANCE;

}
