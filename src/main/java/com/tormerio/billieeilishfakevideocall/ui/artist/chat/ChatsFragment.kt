/*
 * The chats tab: its artists open the chat screen.
 */
package com.tormerio.billieeilishfakevideocall.ui.artist.chat

import com.tormerio.billieeilishfakevideocall.ui.artist.ArtistListFragment
import com.tormerio.billieeilishfakevideocall.ui.chat.ChatActivity

class ChatsFragment : ArtistListFragment(ChatActivity::class.java)
