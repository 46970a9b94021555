package errors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import web.ErrorScreen

/** A native error page for the locations that a path rule sends here. */
@FenlarioDestinationDeepLink(uri = "fenlario://fragment/error")
class ErrorFragment : Fragment() {
    /**
     * No status code reaches this destination, so -1 asks for the non-HTTP message.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(inflater.context).apply { setContent { ErrorScreen(-1) } }
}
