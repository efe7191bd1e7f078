/*
 * AdapterMap subtype that declares no members of its own.
 */
package io.bidmachine.plus.mediation;

public final class ExtendedTreeNode extends AdapterMap {
}
