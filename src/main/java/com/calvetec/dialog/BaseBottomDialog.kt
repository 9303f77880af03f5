/*
 * Builds a styled dialog whose content, position and cancel behaviour come from open properties
 * that subclasses override. The constructor reads those properties once, in a fixed order: first
 * the full-screen setup, then the content, then the cancel flags, and last the window dim,
 * gravity, transparent background, full width and enter/exit animation. This runs in the base
 * initializer, so a subclass's own init block runs afterwards and can already find views in the
 * inflated content.
 */
package com.calvetec.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.calvetec.R

/**
 * 基础底部弹框
 *
 */
open class BaseBottomDialog(context: Context) : Dialog(context) {
    /**
     * Overridden properties are read here before any subclass field is initialized, so overrides
     * must be plain getters that do not depend on subclass state.
     */
    init {
        //是否设置为全屏，子类重写此方法去修改
        if (isDialogFullScreen) {
            //全屏设置，适配刘海屏
            setDialogFullScreen()
        }
        val layout = contentLayout
        // A positive resource id wins. Otherwise contentView is used, and if that is also null no
        // content is set at all.
        if (layout > 0) {
            //使用layout资源id
            setContentView(layout)
        } else {
            //使用view视图
            contentView?.let { setContentView(it) }
        }

        //是否触摸外部dialog消失，子类重写此方法去修改
        setCancelable(isCancel)
        // One flag drives both back-key cancel and touch-outside cancel; a subclass can call
        // either setter again later to split them.
        setCanceledOnTouchOutside(isCancel)

        //遮罩透明度
        window!!.setDimAmount(0.4f)
        window!!.setGravity(gravity)
        //移除系统的内置背景色，
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //宽度默认是填充父布局
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //声明动画效果，一进一出
        window!!.attributes.windowAnimations = R.style.BottomDialogAnimation
    }

    open val contentLayout: Int
        /**
         * 设置的布局资源
         *
         * @return 布局资源
         */
        get() = 0

    /**
     * 是否允许触摸外部后使dialog消失.默认允许
     */
    open val isCancel: Boolean
        get() = true

    open val gravity: Int
        /**
         * 获取的位置
         *
         * @return 位置
         */
        get() = Gravity.BOTTOM

    open val contentView: View?
        /**
         * 设置的布局
         *
         * @return 布局
         */
        get() = null

    /**
     * 是否显示全屏，避开刘海屏，水滴屏
     */
    open val isDialogFullScreen: Boolean
        get() = false

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * 内容延伸到状态栏和导航栏下方，状态栏和导航栏设为透明
     */
    protected fun setDialogFullScreen() {
        val window = window!!
        val params = window.attributes
        // 9.0及以上适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 9.0及以上允许内容延伸到刘海区
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // The attributes are written back so the cutout mode takes effect.
        window.attributes = params
        // These flags lay the content out behind the status and navigation bars while leaving the
        // bars shown. The two transparent colours below then let that content show through.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}
