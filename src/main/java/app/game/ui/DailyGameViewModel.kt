/*
 * Holds a repository and a result LiveData as lateinit fields; callers must assign both before
 * reading them, or the access throws.
 */
package app.game.ui

import androidx.lifecycle.MutableLiveData
import app.data.game.DailyGameRepository
import androidx.lifecycle.ViewModel
import com.miralio.project.girlchat.bean.DailyGameResult

class DailyGameViewModel : ViewModel() {
    lateinit var repository: DailyGameRepository
    lateinit var dailyResult: MutableLiveData<DailyGameResult>
}
