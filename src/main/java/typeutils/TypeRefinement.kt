/*
 * Extension functions that refine a ClassifierDescriptor's type through a KotlinTypeRefiner, with
 * or without a TypeSubstitution, by delegating to TypeRefinementSupport.
 */
package typeutils

import substitution.TypeSubstitution
import refinement.KotlinTypeRefiner
import descriptors.ClassifierDescriptor
import types.KotlinType

fun ClassifierDescriptor.refineType(kotlinTypeRefiner: KotlinTypeRefiner): KotlinType {
    return TypeRefinementSupport.getRefinedType(this, kotlinTypeRefiner)
}

fun ClassifierDescriptor.refineWithSubstitution(
    typeSubstitution: TypeSubstitution,
    kotlinTypeRefiner: KotlinTypeRefiner
): KotlinType {
    return TypeRefinementSupport.getSubstitutedRefinedType(this, typeSubstitution, kotlinTypeRefiner)
}
