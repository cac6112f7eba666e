/*
 * Wraps a Kotlin function as a Runnable; run just invokes the wrapped action.
 */
package com.dradario.gdpr.android.controller

internal class RunnableAction(val action: () -> Unit) : Runnable {

    override fun run() {
        action.invoke()
    }
}
