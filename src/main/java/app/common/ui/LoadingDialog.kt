/*
 * A loading dialog over a transparent window background; neither the back button nor an outside
 * touch closes it, so the caller must dismiss it.
 */
package app.common.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.lovesun.whistalk.R

class LoadingDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
