/*
 * Setup contract: initialize, plus a separate loadConfiguration step.
 */
package app.fenlario

interface Initializer {
    fun initialize()
    fun loadConfiguration()
}
