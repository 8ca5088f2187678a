/*
 * Class container that also exposes the backing Java Class object.
 */
package app.support

import app.reflect.ClassContainer

interface ClassProvider : ClassContainer {
    val javaClass: Class<*>
}
