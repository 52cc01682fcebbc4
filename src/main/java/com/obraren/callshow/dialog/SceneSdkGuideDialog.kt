/*
 * A three-step new-user reward dialog whose screen is driven by the shared `step` field and the
 * optional JSON params. Confirming at step 1 sends an award request, and its response moves the
 * dialog to step 2. Step 2 offers a doubling ad, and confirming there moves to step 3; confirming
 * at step 3 closes the dialog. Each change of `step` is followed by showStep, which shows the
 * matching panel, reloads the banner ad and refreshes the progress dots. Every other method relies
 * on initView having bound the views first, since they dereference them with !!.
 */
package com.obraren.callshow.dialog

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.obraren.callshow.R
import com.obraren.callshow.base.base.BaseModel
import com.obraren.callshow.base.dialog.BaseDialog
import com.obraren.callshow.util.RequestUtil
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams
import com.obraren.sceneadsdk.adcore.core.IAdListener
import com.obraren.sceneadsdk.base.common.ad.SceneAdRequest

import java.lang.ref.WeakReference

import org.json.JSONObject

import unnamed.AdWorker
import unnamed.AgreementJumper
import unnamed.DisplayUtil
import unnamed.ResponseConsumer
import unnamed.ResponseResult
import unnamed.StatisticsReporter
import unnamed.TaskTracker

/**
 * 新人引导弹窗
 */
class SceneSdkGuideDialog(private val mActivity: Activity, private val mParamData: JSONObject?) : BaseDialog(mActivity), View.OnClickListener {

    private var stepNumImage: ImageView? = null

    private var tipsText: TextView? = null

    private var step1Layout: RelativeLayout? = null

    private var step1RewardText: TextView? = null

    private var step1ExchangeText: TextView? = null

    private var step2Layout: RelativeLayout? = null

    private var step2RewardText: TextView? = null

    private var doubleButton: ImageView? = null

    private var step3Layout: RelativeLayout? = null

    private var adContainer: FrameLayout? = null

    private var privacyText: TextView? = null

    private var confirmButton: Button? = null

    private var dotStep1: ImageView? = null

    private var dotStep2: ImageView? = null

    private var dotStep3: ImageView? = null

    private var closeButton: ImageView? = null

    /**
     * Current step, from 1 to 3. The award callback sets it to 2 and the confirm click at step 2
     * sets it to 3, and it is read by showStep, onClick, updateStepDots and that callback.
     */
    private var step: Int = 1

    /**
     * Banner worker, replaced on each showStep call, so every step loads a fresh banner into
     * adContainer.
     */
    private var adWorker: AdWorker? = null

    /**
     * Worker for the doubling ad, created anew on each tap of the double button.
     */
    private var doubleAdWorker: AdWorker? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_scene_sdk_guide
    }

    override fun getDialogWidth(): Int {
        // Fixed panel size of 520 by 305 dp, converted to pixels for this activity.
        return DisplayUtil.dp(mActivity, 520)
    }

    override fun getDialogHeight(): Int {
        return DisplayUtil.dp(mActivity, 305)
    }

    override fun initView(view: View) {
        stepNumImage = view.findViewById(R.id.iv_step_num)
        tipsText = view.findViewById(R.id.tv_tips)
        step1Layout = view.findViewById(R.id.rl_reward_step_1)
        step1RewardText = view.findViewById(R.id.tv_reward_step_1)
        step1ExchangeText = view.findViewById(R.id.tv_reward_step_1_exchange_money)
        step2Layout = view.findViewById(R.id.rl_reward_step_2)
        step2RewardText = view.findViewById(R.id.tv_reward_step_2)
        doubleButton = view.findViewById(R.id.iv_reward_step_2_double)
        step3Layout = view.findViewById(R.id.rl_reward_step_3)
        adContainer = view.findViewById(R.id.fl_ad_container)
        privacyText = view.findViewById(R.id.tv_privacy_agreement)
        confirmButton = view.findViewById(R.id.btn_confirm)
        dotStep1 = view.findViewById(R.id.iv_dot_step_1)
        dotStep2 = view.findViewById(R.id.iv_dot_step_2)
        dotStep3 = view.findViewById(R.id.iv_dot_step_3)
        closeButton = view.findViewById(R.id.close_btn)

        // Only these three views take clicks, and onClick tells them apart by view id.
        closeButton!!.setOnClickListener(this)
        doubleButton!!.setOnClickListener(this)
        confirmButton!!.setOnClickListener(this)

        // The back key and taps outside cannot close the dialog, so it closes only through the
        // close button, the final confirm, or missing params.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setupPrivacyText()

        showStep()
    }

    private fun showStep() {
        // With no params there is nothing to show, so the dialog dismisses itself, even when
        // called from initView.
        val paramData = mParamData ?: run {
            dismiss()
            return
        }

        // All three panels are hidden first, so only the selected step's panel ends up visible.
        step1Layout!!.clearAnimation()
        step2Layout!!.clearAnimation()
        step3Layout!!.clearAnimation()
        step1Layout!!.visibility = View.GONE
        step2Layout!!.visibility = View.GONE
        step3Layout!!.visibility = View.GONE

        when (step) {
            1 -> {
                // Each value falls back to a default, so with no "reward" key the text reads
                // "+3888".
                val tips = paramData.optString("tips", "获得新人奖励")
                val reward = paramData.optInt("reward", 3888)
                val rewardTip = paramData.optString("rewardTip", "约0.39元")
                stepNumImage!!.setImageResource(R.mipmap.ic_scene_sdk_guide_step_1)
                tipsText!!.text = tips
                step1RewardText!!.text = "+$reward"
                step1ExchangeText!!.text = rewardTip
                step1Layout!!.clearAnimation()
                step1Layout!!.visibility = View.VISIBLE
                confirmButton!!.text = "下一步"
                StatisticsReporter.report("赚现金", 8)
            }
            2 -> {
                step2Layout!!.clearAnimation()
                step2Layout!!.visibility = View.VISIBLE
                stepNumImage!!.setImageResource(R.mipmap.ic_scene_sdk_guide_step_2)
                tipsText!!.text = "获得首次签到奖励"
                confirmButton!!.text = "下一步"
                StatisticsReporter.report("赚现金", 9)
            }
            3 -> {
                step3Layout!!.clearAnimation()
                step3Layout!!.visibility = View.VISIBLE
                step3Layout!!.requestLayout()
                stepNumImage!!.setImageResource(R.mipmap.ic_scene_sdk_guide_step_3)
                tipsText!!.text = "明天再签到即可获得"
                confirmButton!!.text = "好的"
                StatisticsReporter.report("赚现金", 10)
            }
        }

        // The banner position comes from the params, and a missing key falls back to an empty
        // string.
        val flowPosition = paramData.optString("flowPosition", "")
        loadBannerAd(flowPosition)
        updateStepDots()
    }

    private fun loadDoubleAd() {
        val adWorkerParams = AdWorkerParams()
        // No banner container is given, so this ad is not placed in adContainer and appears
        // through show() once loaded.
        adWorkerParams.setBannerContainer(null)
        doubleAdWorker = AdWorker(mActivity, SceneAdRequest("205"), adWorkerParams, object : IAdListener {
            override fun onAdLoaded() {
                doubleAdWorker!!.show(mActivity)
            }

            override fun onAdFailed(reason: String?) {
                Log.e("aaa", "*** showClickDoubleAd onAdFailed = $reason   adPosition = 205")
                // On failure the double button stays visible, so the user can tap it again.
                Toast.makeText(mActivity, "翻倍失败，请重试", Toast.LENGTH_SHORT).show()
            }

            // Once the ad closes, the button hides and the step 2 reward counts up from +500 to
            // +1000 over one second. The award request is then sent again; at step 2 its callback
            // only re-enables confirm.
            override fun onAdClosed() {
                doubleButton!!.visibility = View.INVISIBLE
                val valueAnimator = ValueAnimator.ofInt(500, 1000)
                valueAnimator.duration = 1000
                valueAnimator.addUpdateListener { animation -> step2RewardText!!.text = "+${animation.animatedValue}" }
                valueAnimator.start()
                requestNewThreeAward()
            }
        })
        doubleAdWorker!!.load()
    }

    private fun setupPrivacyText() {
        // Guards the case where the layout lacks the agreement text view.
        if (privacyText == null) {
            return
        }
        val htmlText = StringBuilder().apply {
            append("<font color=\"#707070\">继续即表示同意</font>")
            append("<a style=\"text-decoration:none;\" href='user_protocol'><font color=\"#B644F2\">《用户协议》</font></a>")
            append("<font color=\"#707070\"> </font>")
            append("<a style=\"text-decoration:none;\" href='privacy'><font color=\"#B644F2\">《隐私政策》</font></a>")
            append("<font color=\"#707070\">及</font>")
            append("<a style=\"text-decoration:none;\" href='withdrawal_rules'><font color=\"#B644F2\">《提现规则》</font></a>")
        }

        // Html.fromHtml turns each anchor into a URLSpan whose url is the href key, for example
        // "privacy", which AgreementClickableSpan later matches.
        privacyText!!.text = Html.fromHtml(htmlText.toString())
        // A transparent highlight stops the tapped link from flashing a background colour.
        privacyText!!.highlightColor = Color.TRANSPARENT
        privacyText!!.movementMethod = LinkMovementMethod.getInstance()

        val agreementText = privacyText!!.text
        val agreementTextLen = agreementText.length
        val agreeSpans = (privacyText!!.text as Spannable).getSpans(0, agreementTextLen, URLSpan::class.java)
        val agreementBuilder = SpannableStringBuilder(agreementText)
        // The copy's spans are all cleared, and each link range then receives an
        // AgreementClickableSpan in place of its URLSpan.
        agreementBuilder.clearSpans()
        for (i in agreeSpans.indices) {
            val span = agreeSpans[i]
            val urlStr = span.url
            val agreementSpan = AgreementClickableSpan(urlStr, mActivity)
            // Offsets are read from the current text, which has the same characters as the copy,
            // so the ranges line up.
            val agreeSpanStartPoint = (privacyText!!.text as Spannable).getSpanStart(span)
            val agreeSpanEndPoint = (privacyText!!.text as Spannable).getSpanEnd(span)
            agreementBuilder.setSpan(agreementSpan, agreeSpanStartPoint, agreeSpanEndPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        privacyText!!.text = agreementBuilder
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when {
            v.id == R.id.btn_confirm -> {
                when (step) {
                    1 -> {
                        // Step 1 does not advance here; the award response moves it to step 2, and
                        // confirm stays disabled while the request is pending.
                        requestNewThreeAward()
                        StatisticsReporter.report("赚现金", 8, "下一步")
                    }
                    2 -> {
                        step = 3
                        showStep()
                        StatisticsReporter.report("赚现金", 9, "下一步")
                    }
                    else -> {
                        dismiss()
                        TaskTracker.track(12)
                        StatisticsReporter.report("赚现金", 10, "下一步")
                    }
                }
            }
            v.id == R.id.iv_reward_step_2_double -> {
                loadDoubleAd()
                StatisticsReporter.report("赚现金", 9, "点击翻倍")
            }
            v.id == R.id.close_btn -> {
                dismiss()
            }
        }
        // Click tracking runs for every click, including ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun loadBannerAd(flowPosition: String) {
        val adWorkerParams = AdWorkerParams()
        adWorkerParams.setBannerContainer(adContainer)
        adWorker = AdWorker(mActivity, SceneAdRequest(flowPosition), adWorkerParams, object : IAdListener {
            override fun onAdLoaded() {
                // The previous step's banner views are cleared before the new ad is shown in the
                // same container.
                adContainer!!.removeAllViews()
                adWorker!!.show(mActivity)
            }
        })
        adWorker!!.load()
    }

    private fun requestNewThreeAward() {
        // Disabling confirm stops repeated taps from sending duplicate award requests while one is
        // in flight.
        confirmButton!!.isEnabled = false
        RequestUtil.post("/callshow-account/api/point/new_three_award",
            BaseModel::class.java, null, object : ResponseConsumer<ResponseResult> {
                override fun accept(result: ResponseResult) {
                    // A response received at step 1 moves the dialog to step 2. At step 2, as
                    // after the doubling ad, the step and its panel are left as they are.
                    if (step != 2) {
                        step = 2
                        showStep()
                    }
                    confirmButton!!.isEnabled = true
                }
            })
    }

    private fun updateStepDots() {
        // All dots are reset to normal first, and then the current step's dot is set to selected.
        // Any value other than 1 or 2 selects the third dot.
        dotStep1!!.setImageResource(R.drawable.ic_scene_sdk_guide_dot_normal)
        dotStep2!!.setImageResource(R.drawable.ic_scene_sdk_guide_dot_normal)
        dotStep3!!.setImageResource(R.drawable.ic_scene_sdk_guide_dot_normal)

        when (step) {
            1 -> dotStep1!!.setImageResource(R.drawable.ic_scene_sdk_guide_dot_selected)
            2 -> dotStep2!!.setImageResource(R.drawable.ic_scene_sdk_guide_dot_selected)
            else -> dotStep3!!.setImageResource(R.drawable.ic_scene_sdk_guide_dot_selected)
        }
    }

    /**
     * Click target for one agreement link, holding the href key it came from.
     */
    private class AgreementClickableSpan(private val clickString: String, context: Context) : android.text.style.ClickableSpan() {

        /**
         * A weak reference, so the span held by the TextView does not keep the activity alive
         * after it is gone.
         */
        private val mContextReference: WeakReference<Context> = WeakReference(context)

        @SensorsDataInstrumented
        override fun onClick(widget: View) {
            // If the context is already gone, only the click tracking runs.
            val context = mContextReference.get() ?: run {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                return
            }
            // A key that matches no branch opens nothing and is only tracked.
            when (clickString) {
                "user_protocol" -> {
                    AgreementJumper.openUserProtocol(context)
                    StatisticsReporter.report("赚现金", 8, "用户协议")
                }
                "privacy" -> {
                    AgreementJumper.openPrivacyPolicy(context)
                    StatisticsReporter.report("赚现金", 8, "隐私政策")
                }
                "withdrawal_rules" -> {
                    AgreementJumper.openWithdrawalRules(context)
                    StatisticsReporter.report("赚现金", 8, "提现规则")
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Each link is drawn underlined in the same purple used in the HTML markup.
            ds.isUnderlineText = true
            ds.color = Color.parseColor("#B644F2")
        }
    }
}
