/*
 * Factory giving callers an AdapterEventFlow backed by AdapterEventFlowImpl.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.mediation.AdapterEventFlowImpl

fun AdapterEventFlow(): AdapterEventFlow = AdapterEventFlowImpl()
