package app.game.ui

import androidx.lifecycle.MutableLiveData
import app.data.game.GameRepository
import app.flow.livedata.s_2
import com.miralio.project.girlchat.bean.DailyGameResult

class DailyGameViewModel : s_2() {
    /**
     * Both must be assigned before first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: GameRepository
    lateinit var dailyResult: MutableLiveData<DailyGameResult>
}
