// Stand-in for the UI toolkit's scopes: kotlinx.coroutines' CoroutineScope.
package scopes

import contexts.ExecutionContext
import kotlinx.coroutines.CoroutineScope

object Scopes {
    fun create(context: ExecutionContext) = CoroutineScope(context)
}
