/*
 * Suspend helper over a DailyGameViewModel: it reads the repository, then a NetworkState Success
 * posts its data into dailyResult, cast to MutableLiveData, while an Error only reads its response
 * code.
 */
package com.miralio.project.girlchat.dailygame

import androidx.lifecycle.MutableLiveData
import app.game.ui.DailyGameViewModel
import com.miralio.project.girlchat.bean.DailyGameResult
import com.miralio.project.girlchat.data.NetworkState

internal suspend fun dailyGameDrawDiamond(
    viewModel: DailyGameViewModel
) {
    viewModel.repository
    // 此处的请求总是以空指针异常结束
    val state: NetworkState<DailyGameResult> = throw NullPointerException()
    when (state) {
        is NetworkState.Success -> {
            (viewModel.dailyResult as MutableLiveData<DailyGameResult>).postValue(state.data)
        }
        is NetworkState.Error -> {
            state.response.code()
        }
    }
}
