/*
 * A full-screen dialog that shows a point count and passes the confirm button's click to the
 * listener given at construction. Because it is non-cancellable, that listener is the intended way
 * to act on the dialog. The style is applied twice, once in onCreate and once through getTheme.
 * The window is dimmed and the status bar cleared in onStart.
 */
package app.game.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.ui.binding.DialogPointsBinding
import com.lovesun.whistalk.R

class PointsDialogFragment(val point: Int, val onClickListener: View.OnClickListener) : DialogFragment() {
    /**
     * This is assigned in onCreateView and read in onViewCreated, which runs after it.
     */
    private lateinit var binding: DialogPointsBinding

    // The system rebuilds a shown dialog through this constructor when the activity is
    // recreated; without its points and listener, that one closes at once.
    constructor() : this(0, View.OnClickListener { })

    private fun onConfirmClick(v: View) {
        onClickListener.onClick(v);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Turning off showsDialog before dismiss keeps the restored fragment from building a
            // dialog window at all.
            showsDialog = false
            dismiss()
        }

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // It inflates with the fragment's own layoutInflater and ignores the supplied inflater and
        // container.
        binding = DialogPointsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // The dialog is null when showsDialog was turned off during restore, so the window setup
        // is skipped.
        val dialog = dialog ?: return
        val window: Window = dialog.window!!
        window.statusBarColor = Color.TRANSPARENT
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent_black_percent_30)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.pointsText.text = point.toString()
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
    }

    /**
     * This returns the same style that onCreate passes to setStyle, so the dialog uses the same
     * theme through either path.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }
}
