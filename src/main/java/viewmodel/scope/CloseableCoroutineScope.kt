package viewmodel.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

/**
 * Implementation of a [CoroutineScope][kotlinx.coroutines.CoroutineScope] that can be closed
 * from extension of [Closeable]
 */
class CloseableCoroutineScope(val context: CoroutineContext) : Closeable, CoroutineScope {

    /**
     * Exposes the constructor context unchanged, so close() cancels whatever Job that context
     * holds.
     */
    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Closing cancels the Job in the context, and with it every coroutine launched here.
     */
    override fun close() {
        coroutineContext.cancel()
    }
}
