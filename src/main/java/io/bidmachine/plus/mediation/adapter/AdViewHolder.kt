/*
 * Wraps the ad network's View so that banner candidates can expose it through adView.
 */
package io.bidmachine.plus.mediation.adapter

import android.view.View

internal class AdViewHolder(val networkAdview: View)
