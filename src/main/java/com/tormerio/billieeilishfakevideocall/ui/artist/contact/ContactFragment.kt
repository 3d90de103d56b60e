/*
 * The contacts tab: its artists open the biography screen.
 */
package com.tormerio.billieeilishfakevideocall.ui.artist.contact

import com.tormerio.billieeilishfakevideocall.ui.artist.ArtistListFragment
import com.tormerio.billieeilishfakevideocall.ui.biography.BiographyActivity

class ContactFragment : ArtistListFragment(BiographyActivity::class.java)
