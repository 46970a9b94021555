// Stand-in for the UI toolkit's execution context: kotlinx.coroutines' coroutine context.
package contexts

typealias ExecutionContext = kotlin.coroutines.CoroutineContext
