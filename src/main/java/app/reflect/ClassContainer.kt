package app.reflect

/** A container of declarations that a class backs (app.support.ClassProvider). */
interface ClassContainer
