package app.feed

import com.miralio.project.girlchat.bean.UserRelationInfo

/**
 * Same shape as LoadFeedResult, holding getWhoLikes results.
 */
data class LoadLikesResult(
    val data: List<UserRelationInfo>,
    val isRefresh: Boolean,
    val hasMore: Boolean
)
