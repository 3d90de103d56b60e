package com.tormerio.billieeilishfakevideocall.model

/**
 * The profile shown in the biography's bottom sheet: the image URL and the four entries of
 * R.array.artist.
 */
data class ArtistProfile(
    val imageUrl: String,
    val occupation: String,
    val genre: String,
    val homeTown: String,
    val about: String
)
