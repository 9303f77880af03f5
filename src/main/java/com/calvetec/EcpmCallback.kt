package com.calvetec

import android.util.Log
import com.pangrowth.nounsdk.api.IEcpmCallback

/**
 * 广告 eCPM 回调：记录 SDK 回传的每个 eCPM
 */
class EcpmCallback : IEcpmCallback {

    override fun onEcpm(ecpm: Double) {
        Log.d("EcpmCallback", "onEcpm() - ecpm: $ecpm")
    }
}
