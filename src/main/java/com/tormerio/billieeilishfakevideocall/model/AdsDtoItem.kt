/*
 * JSON shape of one ad unit entry; every field is nullable so a partial entry still parses.
 */
package com.tormerio.billieeilishfakevideocall.model

data class AdsDtoItem(val metrics: List<Metric?>? = null) {

    /**
     * An ad unit id ([value]) for the unit kind [name]: "i" interstitial, "n" native.
     */
    data class Metric(val name: String? = null, val value: String? = null)
}
