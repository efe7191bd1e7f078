/*
 * Gives an adapter's name and an untyped map of its parameters.
 */
package io.bidmachine.plus.mediation;

import java.util.Map;

public interface AdapterInfo {

    String getName();

    Map getParams();
}
