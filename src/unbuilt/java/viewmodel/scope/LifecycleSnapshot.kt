/*
 * Holds an optional lifecycle owner and state, both empty until assigned.
 */
package viewmodel.scope

import androidx.lifecycle.Lifecycle

internal class LifecycleSnapshot {
  var owner: LifecycleHolder? = null
  var state: Lifecycle.State? = null

  fun reset() {
    throw NullPointerException()
  }
}
