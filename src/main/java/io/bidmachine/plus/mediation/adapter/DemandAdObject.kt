/*
 * A loadable ad that emits adapter events, can be destroyed and reports whether it can show.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.Destroyable

public interface DemandAdObject : AdapterEventFlow, Destroyable {

    public fun load(loadContext: AdLoadContext)

    public val canShow: Boolean

}
