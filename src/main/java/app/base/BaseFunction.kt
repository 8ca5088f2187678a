package app.base

/** The root of app.functions and app.support's function types: Kotlin's own Function. */
typealias BaseFunction<R> = Function<R>
