/*
 * A single message sink that BasePurchaser writes purchase progress to.
 */
package com.dradario.inapplibrary.logger

interface InappLogger {
    fun log(message: String)
}
