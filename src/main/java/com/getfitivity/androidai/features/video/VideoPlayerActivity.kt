/*
 * Fills the screen with a VideoView configured from the launching intent: controls default on,
 * while looping and autoplay default off.
 */
package com.getfitivity.androidai.features.video

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/** Plays extra_video_url with the framework's video view. */
class VideoPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = VideoView(this)
        setContentView(videoView)
        if (intent.getBooleanExtra("extra_controls", true)) {
            videoView.setMediaController(MediaController(this).apply { setAnchorView(videoView) })
        }
        val loop = intent.getBooleanExtra("extra_loop", false)
        // Looping is a MediaPlayer setting, and the player is only handed over once prepared.
        videoView.setOnPreparedListener { it.isLooping = loop }
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("extra_video_url")))
        // VideoView keeps a start requested before preparation and plays once ready.
        if (intent.getBooleanExtra("extra_autoplay", false)) videoView.start()
    }
}
