// Stand-in for the type system's type refiner, handed in by typeutils' callers.
package refinement

import types.KotlinType

interface KotlinTypeRefiner {
    fun refineType(type: KotlinType): KotlinType
}
