package app.functions

import app.base.BaseFunction

/** A function that takes 1 argument. */
interface Function1<in P1, out R> : BaseFunction<R> {
    /** Invokes the function with the specified argument. */
    operator fun invoke(p1: P1): R
}
