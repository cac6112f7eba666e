/*
 * Device classes; DeviceConfigRequestDataProvider sends the lowercase name, such as phone.
 */
package app.promo.model

enum class DeviceType { PHONE, TABLET }
