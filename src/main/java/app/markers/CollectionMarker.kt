package app.markers

/** Marks a Kotlin collection type mapped to a Java one: Kotlin's own marker. */
typealias CollectionMarker = kotlin.jvm.internal.markers.KMappedMarker
