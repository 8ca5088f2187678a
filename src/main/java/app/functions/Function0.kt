package app.functions

import app.base.BaseFunction

/** A function that takes 0 arguments. */
interface Function0<out R> : BaseFunction<R> {
    /** Invokes the function with no arguments. */
    operator fun invoke(): R
}
