package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** Reply of player_api.php without an action: the account check. */
data class UserApiResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null
)

/** exp_date is in seconds; status is "Active" for a usable account. */
data class UserInfo(
    val username: String? = null,
    val status: String? = null,
    val exp_date: Long? = null
)
