/*
 * Jackson models of the remote configuration, parsed from a top-level JSON array. Every field
 * defaults to null, so missing keys do not fail, and the mapper in RetrofitBuilder ignores unknown
 * keys.
 */
package com.tormerio.billieeilishfakevideocall.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The remote configuration: a list of items, of which the app reads the first.
 */
class Configuration : ArrayList<Configuration.ConfigurationItem>() {

    /**
     * JsonProperty pins the JSON key to the exact is-prefixed name.
     */
    data class ConfigurationItem(
        @JsonProperty("isShowRewardedAdsBeforeArtist")
        val isShowRewardedAdsBeforeArtist: Boolean? = null,
        val adsNetwork: AdsNetwork? = null,
        val admobs: List<AdUnits?>? = null,
        val facebookAudienceNetworks: List<AdUnits?>? = null,
        val videos: List<Video?>? = null,
        val imageAllUrl: String? = null
    )

    /**
     * [metrics] is a JSON string holding a list of [AdsDtoItem].
     */
    data class AdUnits(val metrics: String? = null)

    data class Video(val artistName: String? = null)
}
