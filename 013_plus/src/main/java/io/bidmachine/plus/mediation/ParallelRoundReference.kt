/*
 * Wraps an AdLoaderFactory as a three-argument function, so its parallel method can be passed
 * where a (context, bidType, progress) to RoundExecutor function is expected.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

internal class ParallelRoundReference(private val receiver: AdLoaderFactory) :
  Function3<@ParameterName(name = "context") ExecutionContext, @ParameterName(name = "bidType") BidType, @ParameterName(
  name = "progress"
) UnitFloorProgress, RoundExecutor> {
  /**
   * Forwards all three arguments unchanged.
   */
  public override fun invoke(
    context: ExecutionContext,
    bidType: BidType,
    progress: UnitFloorProgress,
  ): RoundExecutor = receiver.parallel(context, bidType, progress)
}
