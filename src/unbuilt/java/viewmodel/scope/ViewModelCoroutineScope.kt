package viewmodel.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * [CoroutineScope][kotlinx.coroutines.CoroutineScope] tied to this [ViewModel].
 * Any coroutine launched in this scope is launched with [Dispatchers.Main.immediate] dispatcher.
 */
val ViewModel.viewModelScope: CoroutineScope
  get() {

    // Reuses the scope stored under JOB_KEY; a new one is built only when none is stored yet.
    return this.getTag<CoroutineScope>(JOB_KEY) ?: setTagIfAbsent(
        JOB_KEY,
        CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    )
  }

/**
 * Lookup and storage must use the same key, or every access would build another scope.
 */
internal const val JOB_KEY =
  "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"
