/*
 * Shows a consent dialog that cannot be cancelled, whose message carries two coloured, tappable
 * phrases that open the user agreement and the privacy policy. The page addresses come from a JSON
 * config fetched from the server. Init prefetches that config without opening anything. A tap on a
 * phrase either opens the cached address, or fetches the config again and opens the page recorded
 * in mPage once the response arrives. Both buttons run the caller's optional listener and then
 * always dismiss the dialog.
 */
package com.calvetec.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.calvetec.R
import com.calvetec.utils.HttpUtils
import com.calvetec.utils.LinkTouchMovementMethod
import com.calvetec.utils.NoUnderlineClickableSpan
import com.calvetec.utils.TextStylePhrase

class UserAgreementDialog(sContext: Context) : BaseBottomDialog(sContext) {
    private val okTv: TextView
    private val cancelTv: TextView
    private val titleTv: TextView
    private val contentTv: TextView
    private var mOkClick: View.OnClickListener? = null
    private var mCancelClick: View.OnClickListener? = null


    /**
     * Page selector read by the config callback: 1 is the user agreement, 2 the privacy policy and
     * 3 the app function page; it is 0 only until init finishes.
     */
    private var mPage = 0

    init {
        okTv = findViewById(R.id.okTv)
        cancelTv = findViewById(R.id.cancelTv)
        titleTv = findViewById(R.id.titleTv)
        contentTv = findViewById(R.id.contentTv)
        okTv.setOnClickListener { view ->
            if (mOkClick != null) {
                mOkClick!!.onClick(view)
            }
            this@UserAgreementDialog.dismiss()
        }
        cancelTv.setOnClickListener { view ->
            if (mCancelClick != null) {
                mCancelClick!!.onClick(view)
            }
            this@UserAgreementDialog.dismiss()
        }
        titleTv.text = sContext.getString(R.string.dialog_agree_title)
        val appName = sContext.getString(R.string.app_name)
        val userAgreementMessageString =
            "我们非常重视您的个人信息和隐私保护。在您使用“" + appName + "”服务之前，请仔细阅读《隐私政策》及《用户协议》，我们将严格按照经您同意的各项条款使用您的个人信息，以便为您提供更好的服务。如果您同意此政策，请点击“同意”并开始使用我们的产品和服务。"
        val phrase = TextStylePhrase(userAgreementMessageString, sContext)
        // The same range goes to both span setters, so the colour and the click handler land on the
        // same phrase. Both are applied before range is reassigned.
        var range = phrase.getTextRange("《用户协议》")
        phrase.setForegroundColorSpan(R.color.colorFF9B09, range)
        phrase.setClickableSpan(range, object : NoUnderlineClickableSpan() {
            override fun onClick(widget: View) {
                gotoUserProtocolPage()
            }
        })

        range = phrase.getTextRange("《隐私政策》")
        phrase.setForegroundColorSpan(R.color.colorFF9B09, range)
        phrase.setClickableSpan(range, object : NoUnderlineClickableSpan() {
            override fun onClick(widget: View) {
                gotoPrivacyProtocolPage()
            }
        })

        contentTv.text = phrase.spannableStringBuilder
        // A movement method on the TextView is what routes taps to the clickable spans; without
        // one they do nothing.
        contentTv.movementMethod = LinkTouchMovementMethod.getInstance()

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // isLoading is false here, so this fetch only fills the cached addresses; mPage is set
        // afterwards, once the request has been sent.
        getAppConfigData(false)
        mPage = 1
    }

    override val contentLayout: Int
        get() = R.layout.dialog_user_agreement_layout
    override val gravity: Int
        get() = Gravity.CENTER

    private fun gotoUserProtocolPage() {
        mPage = 1
        // An address counts as missing when it is null (not fetched yet, or the fetch failed) or
        // empty. A missing one triggers a fresh fetch instead of opening a page.
        if (TextUtils.isEmpty(userProtocolUrl)) {
            getAppConfigData()
        } else {
            startUserProtocolPage()
        }
    }

    private fun gotoAppFunctionPage() {
        mPage = 3
        if (TextUtils.isEmpty(appFunctionUrl)) {
            getAppConfigData()
        } else {
            startAppFunctionPage()
        }
    }

    private fun gotoPrivacyProtocolPage() {
        mPage = 2
        if (TextUtils.isEmpty(privacyProtocolUrl)) {
            getAppConfigData()
        } else {
            startPrivacyProtocolPage()
        }
    }

    fun setOkClick(listener: View.OnClickListener) {
        mOkClick = listener
    }

    fun setCancleClick(listener: View.OnClickListener) {
        mCancelClick = listener
    }

    /**
     * 获取应用配置中的页面地址；isLoading 为 true 时（点击触发）在配置到达后打开 mPage 记录的页面
     */
    private fun getAppConfigData(isLoading: Boolean = true) {
        HttpUtils.getJson(HttpUtils.serverUrl + "app_config.json", {
            Log.e("UserAgreementDialog", "getAppConfigData() - 获取配置失败: $it")
        }) { json ->
            userProtocolUrl = json.optString("userProtocolUrl")
            privacyProtocolUrl = json.optString("privacyProtocolUrl")
            appFunctionUrl = json.optString("appFunctionUrl")
            if (isLoading) {
                // mPage is read when the response arrives, not when the request was sent. Tapping
                // the agreement (1) and then the policy (2) before either reply lands opens the
                // policy page twice.
                when (mPage) {
                    1 -> startUserProtocolPage()
                    2 -> startPrivacyProtocolPage()
                    3 -> startAppFunctionPage()
                }
            }
        }
    }

    /**
     * These stay null until the first successful config response.
     */
    private var userProtocolUrl: String? = null

    private var privacyProtocolUrl: String? = null

    private var appFunctionUrl: String? = null

    private fun startAppFunctionPage() {
        openPage(appFunctionUrl)
    }

    private fun startPrivacyProtocolPage() {
        openPage(privacyProtocolUrl)
    }

    private fun startUserProtocolPage() {
        openPage(userProtocolUrl)
    }

    /** 用浏览器打开页面 */
    private fun openPage(url: String?) {
        // An ACTION_VIEW intent lets the system choose the handler for the address, typically a
        // browser.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
