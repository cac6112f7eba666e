package remote.config.feature.mapping

/** The remote config name of a feature's field. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigKey(val name: String)
