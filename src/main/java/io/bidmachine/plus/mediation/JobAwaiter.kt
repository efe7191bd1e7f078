package io.bidmachine.plus.mediation

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll

/**
 * Lets a destroyed controller's running [jobs] finish, so their fills still reach the shared
 * cache, then tears the controller's scope down.
 */
internal suspend fun AuctionController.JobAwaiter(jobs: List<Job>) {
    jobs.joinAll()
    // Cancelling only after joinAll means no awaited job is cut short by the teardown.
    scope.cancel()
}
