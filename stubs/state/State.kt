// Stand-in for the UI toolkit's observable state: the Compose runtime's.
package state

fun <T> mutableStateOf(value: T) = androidx.compose.runtime.mutableStateOf(value)
