/*
 * Wraps a Java Class with a module name. Equality and hash use only the class, so two references
 * that differ only in moduleName compare equal.
 */
package app.support

class ClassReference(val jClass: Class<*>, val moduleName: String) : ClassProvider {
    override val javaClass: Class<*>
        get() = jClass

    override fun equals(other: Any?): Boolean {
        return other is ClassReference && javaClass == other.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "$javaClass (Kotlin reflection is not available)"
}
