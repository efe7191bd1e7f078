/*
 * An empty final class that declares no fields or methods.
 */
package io.bidmachine.plus.regulations;

public final class RegulationsPolicy {
}
