package app.promo.model

/** ANY keeps the current orientation. */
enum class PromoOrientation { PORTRAIT, LANDSCAPE, ANY }
