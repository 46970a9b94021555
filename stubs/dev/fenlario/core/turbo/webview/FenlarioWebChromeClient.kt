// Stand-in for the Fenlario web-app framework's web chrome client (outside code that can't be had).
package dev.fenlario.core.turbo.webview

import android.webkit.WebChromeClient
import dev.fenlario.core.turbo.session.Session

open class FenlarioWebChromeClient(val session: Session) : WebChromeClient()
