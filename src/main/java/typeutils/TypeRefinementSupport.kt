/*
 * Refines a classifier's default type with the given refiner. The second form first applies the
 * substitution to that type, then refines the result.
 */
package typeutils

import descriptors.ClassifierDescriptor
import refinement.KotlinTypeRefiner
import substitution.TypeSubstitution
import types.KotlinType

object TypeRefinementSupport {
    fun getRefinedType(descriptor: ClassifierDescriptor, refiner: KotlinTypeRefiner): KotlinType =
        refiner.refineType(descriptor.defaultType)

    fun getSubstitutedRefinedType(
        descriptor: ClassifierDescriptor,
        substitution: TypeSubstitution,
        refiner: KotlinTypeRefiner
    ): KotlinType = refiner.refineType(substitution.substitute(descriptor.defaultType))
}
