/*
 * Gives an abstract base class for types that act as a coroutine scope.
 */
package viewmodel.scope

import kotlinx.coroutines.CoroutineScope

abstract class BaseCoroutineScope : CoroutineScope
