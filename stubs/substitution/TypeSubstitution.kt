// Stand-in for the type system's type substitution, handed in by typeutils' callers.
package substitution

import types.KotlinType

interface TypeSubstitution {
    fun substitute(type: KotlinType): KotlinType
}
