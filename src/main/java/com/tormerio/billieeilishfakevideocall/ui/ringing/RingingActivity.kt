/*
 * Call screen that shows the extra's artist in the calling text; the end-call button finishes the
 * activity.
 */
package com.tormerio.billieeilishfakevideocall.ui.ringing

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.model.ArtistApi

/**
 * The call screen for the artist of the "artist" extra; ending the call closes it.
 */
class RingingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ringing)
        val artist = intent.getParcelableExtra<ArtistApi>("artist")
        // The name is the format argument of R.string.calling; the tests expect a name N to read
        // "Calling N…".
        findViewById<TextView>(R.id.ringing_artist_name).text = getString(R.string.calling, artist?.name)
        findViewById<Button>(R.id.ringing_end_call).setOnClickListener { finish() }
    }
}
