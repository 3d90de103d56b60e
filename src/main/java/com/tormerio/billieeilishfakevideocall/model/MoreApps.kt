/*
 * The more-apps list, parsed from a top-level JSON array of name and package pairs.
 */
package com.tormerio.billieeilishfakevideocall.model

class MoreApps : ArrayList<MoreApps.MoreAppsItem>() {

    data class MoreAppsItem(val name: String? = null, val packageName: String? = null)
}
