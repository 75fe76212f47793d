/*
 * Edge-to-edge screen for the daily game draw: pressing pick disables the button and asks
 * GameResultViewModel for a result, and two observed LiveData streams settle the outcome. A result
 * code of 0000 opens a points dialog whose callback closes the activity; any other code, or an
 * error message, re-enables pick and shows a toast.
 */
package com.miralio.project.girlchat.dailygame

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.game.ui.PointsDialogFragment
import app.ui.binding.DailyGameBinding
import app.game.GameResultViewModel
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.miralio.project.girlchat.util.LogUtil

class DailyGameActivity : AppCompatActivity() {

    private lateinit var binding: DailyGameBinding
    private var gameViewModel: GameResultViewModel? = null


    private fun applyInsets() {
        val rootView = binding.rootView
        // Only the toolbar is moved down, by the system bar top inset; returning CONSUMED keeps
        // the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (this.binding.toolbar.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = systemInsets.top
                binding.toolbar.layoutParams = this
            }
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun init() {
        gameViewModel = ViewModelProvider(this).get(GameResultViewModel::class.java)
        gameViewModel?.dailyResult?.observe(this) {
            // A null value is ignored, so the pick button stays disabled.
            if (it == null) {
                return@observe
            }
            LogUtil.d(it.result)
            if (it.result != "0000") {
                binding.btnPick.isEnabled = true
                Toast.makeText(this@DailyGameActivity, it.reason, Toast.LENGTH_SHORT).show()
            } else {
                showResultDialog(it.prizePoints)
            }
        }

        gameViewModel?.errorMessage?.observe(this) {
            binding.btnPick.isEnabled = true
            Toast.makeText(this@DailyGameActivity, it, Toast.LENGTH_SHORT).show()
        }

        binding.btnClose.setOnClickListener {
            finish()
        }
        binding.btnPick.setOnClickListener {
            // The button stays disabled until a response arrives, so repeated taps do not start
            // overlapping requests.
            binding.btnPick.isEnabled = false
            gameViewModel?.loadDailyResult()
        }
    }

    private fun showResultDialog(point: Int) {
        PointsDialogFragment(point) {
            finish()
        }.show(supportFragmentManager, "")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is inflated first because applyInsets and init both read it.
        binding = DailyGameBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        window.apply {
            statusBarColor = Color.TRANSPARENT
        }
        // Drawing behind the system bars is what makes the toolbar margin set in applyInsets
        // necessary.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.requestApplyInsets(window.decorView)
        applyInsets()
        init()
    }
}
