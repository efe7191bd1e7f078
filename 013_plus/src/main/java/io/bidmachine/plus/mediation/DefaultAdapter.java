/*
 * Final subclass of AdapterBase that declares no members of its own.
 */
package io.bidmachine.plus.mediation;

public final class DefaultAdapter extends AdapterBase {

}
