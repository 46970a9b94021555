/*
 * FenlarioWebChromeClient bound to a session, adding no behavior of its own.
 */
package web

import dev.fenlario.core.turbo.session.Session
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient

class AppWebChromeClient(session: Session) : FenlarioWebChromeClient(session)
