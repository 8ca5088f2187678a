/*
 * Function type that also exposes an integer arity.
 */
package app.support

import app.base.BaseFunction

interface FunctionWithArity<out R> : BaseFunction<R> {
    val arity: Int
}
