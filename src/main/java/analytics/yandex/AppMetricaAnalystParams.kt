/*
 * Holds the id that YandexMetricaAnalyst uses to build its config.
 */
package analytics.yandex

data class AppMetricaAnalystParams(
    val id: String
)
