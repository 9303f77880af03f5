package com.calvetec.utils

import android.view.View

/** 隐藏 View */
fun View.gone() {
    visibility = View.GONE
}

/** 显示 View */
fun View.visible() {
    visibility = View.VISIBLE
}
