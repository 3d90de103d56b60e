/*
 * Chat screen whose messages live only in an in-memory ArrayAdapter, so they are gone when the
 * activity is recreated.
 */
package com.tormerio.billieeilishfakevideocall.ui.chat

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.model.ArtistApi

/**
 * A conversation with the artist of the "artist" extra: a sent message joins the list.
 */
class ChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // With no extra the name view shows empty text instead of failing, since the value is
        // nullable.
        val artist = intent.getParcelableExtra<ArtistApi>("artist")
        findViewById<TextView>(R.id.chat_artist_name).text = artist?.name

        val messages = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        findViewById<ListView>(R.id.chat_messages).adapter = messages
        val input = findViewById<EditText>(R.id.chat_input)
        findViewById<Button>(R.id.chat_send).setOnClickListener {
            // Trimming first means whitespace-only input is ignored and left in the field; a sent
            // message is stored trimmed, and then the field is cleared.
            val message = input.text.toString().trim()
            if (message.isNotEmpty()) {
                messages.add(message)
                input.text.clear()
            }
        }
    }
}
