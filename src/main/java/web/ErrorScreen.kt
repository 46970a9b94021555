package web

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

/** Shown in place of a page whose visit failed; -1 stands for an error that is not HTTP. */
@Composable
fun ErrorScreen(statusCode: Int) {
    // The status code, -1 included, is formatted into error_message.
    BasicText(stringResource(R.string.error_message, statusCode))
}
