/*
 * The lobby tab: like contacts, its artists open the biography screen.
 */
package com.tormerio.billieeilishfakevideocall.ui.artist.lobby

import com.tormerio.billieeilishfakevideocall.ui.artist.ArtistListFragment
import com.tormerio.billieeilishfakevideocall.ui.biography.BiographyActivity

class LobbyFragment : ArtistListFragment(BiographyActivity::class.java)
