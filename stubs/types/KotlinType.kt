// Stand-in for the type system's type, handed in by typeutils' callers.
package types

interface KotlinType
