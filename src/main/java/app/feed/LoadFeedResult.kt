/*
 * One feed page: its items, a refresh flag and whether more pages exist.
 */
package app.feed

import com.miralio.project.girlchat.bean.Content

data class LoadFeedResult(
    val data: List<Content>,
    val isRefresh: Boolean,
    val hasMore: Boolean
)
