/*
 * The ad networks the remote configuration can choose between.
 */
package com.tormerio.billieeilishfakevideocall.model

enum class AdsNetwork {
    ADMOB,
    FACEBOOK_AUDIENCE_NETWORK,
    INMOBI
}
