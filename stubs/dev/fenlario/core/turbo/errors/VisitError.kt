// Stand-in for the Fenlario web-app framework's visit errors (outside code that can't be had).
package dev.fenlario.core.turbo.errors

sealed class VisitError

/** A visit that failed before any HTTP response, such as a refused connection. */
data class WebError(val errorCode: Int, val description: String?) : VisitError()

open class HttpError(val statusCode: Int) : VisitError() {
    open class ClientError(statusCode: Int) : HttpError(statusCode) {
        data object Unauthorized : ClientError(401)
    }

    override fun toString() = "HttpError($statusCode)"

    companion object {
        fun from(statusCode: Int): HttpError = when (statusCode) {
            401 -> ClientError.Unauthorized
            in 400..499 -> ClientError(statusCode)
            else -> HttpError(statusCode)
        }
    }
}
