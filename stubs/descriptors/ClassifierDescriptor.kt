// Stand-in for the type system's classifier descriptor, handed in by typeutils' callers.
package descriptors

import types.KotlinType

interface ClassifierDescriptor {
    val defaultType: KotlinType
}
