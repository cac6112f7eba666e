/*
 * Bundles the app info, environment and policy handed to ConsentResolver, which reads only the
 * policy.
 */
package com.dradario.gdpr.base

import app.adapter.AppInfoAdapter

enum class Environment { PROD }

/**
 * What the consent is resolved from: the app, the environment and the app's policy.
 */
data class ConsentEnvironment(
    val appInfo: AppInfoAdapter,
    val environment: Environment,
    val policy: Policy
)
