package com.app.plugins.common.failure.base

/**
 * The errorCode is what Dart receives as the error code.
 */
open class PluginFailure(val errorCode: String)
