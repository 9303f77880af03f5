/*
 * Shows a centred dialog with the server's update title and description, and sends the user to the
 * app market entry for this package. A forced upgrade hides the cancel button, blocks back-key
 * cancel and keeps the dialog open after the market has been launched.
 */
package com.calvetec.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ug.sdk.detect.ui.widget.ScreenUtils
import com.calvetec.R
import com.calvetec.data.bo.AppVersionBo
import com.calvetec.utils.MarketUtils
import com.calvetec.utils.gone

/**
 * 跳转应用市场更新
 */
class MarketUpdateDialog(context: Context, data: AppVersionBo) : BaseBottomDialog(context) {
    override val contentLayout: Int
        get() = R.layout.market_update_dialog
    override val gravity: Int
        get() = Gravity.CENTER

    init {
        val dialogContentLayout = findViewById<View>(R.id.dialogContentLayout)

        // The cast holds only while the content view sits inside a LinearLayout. The width is set
        // to 80 percent of the screen, so a 1080 px wide screen gives 864 px.
        val params = dialogContentLayout.layoutParams as LinearLayout.LayoutParams
        params.width = (ScreenUtils.getScreenWidth(context) * 0.80f).toInt()
        dialogContentLayout.layoutParams = params

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvDescription = findViewById<TextView>(R.id.tv_description)
        tvTitle.text = data.title
        tvDescription.text = data.desc
        setCanceledOnTouchOutside(false)
        val btnCancel = findViewById<TextView>(R.id.btn_cancel)
        val btnUpdate = findViewById<TextView>(R.id.btn_update)
        if (data.isForcedUpgrade) {
            btnCancel.gone()
            setCancelable(false)
        }
        btnCancel.setOnClickListener {
            dismiss()
        }
        // When the upgrade is forced the dialog stays up, so it is still shown if the user comes
        // back without updating.
        btnUpdate.setOnClickListener {
            MarketUtils.toMarket(context, context.packageName)
            if (!data.isForcedUpgrade) {
                dismiss()
            }
        }
    }
}
