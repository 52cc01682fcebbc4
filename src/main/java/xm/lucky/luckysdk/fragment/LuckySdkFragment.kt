/*
 * Hosts the SDK's web page inside the fl_lucky_sdk container supplied to the base web fragment. It
 * reacts to numbered LuckySdkCocosEvent codes from EventBus by forwarding WeChat binding results,
 * keyboard heights and music replays to the web callback, or by reloading or leaving the page. A
 * game-music replay requested while the fragment is paused is held in a flag and carried out in
 * onResume. The keyboard-height layout listener is attached only after the game-finished event and
 * only when LuckySdk asks for it. EventBus registration in onViewCreated is paired with
 * unregistration in onDestroyView.
 */
package xm.lucky.luckysdk.fragment

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ThreadUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.qk2

import xm.lucky.luckysdk.LuckySdk
import xm.lucky.luckysdk.R
import xm.lucky.luckysdk.event.LuckySdkCocosEvent
import xm.lucky.luckysdk.common.LuckySdkSensorDataUtils
import xm.lucky.luckysdk.utils.LuckySdkStatusBarUtil
import xm.lucky.luckysdk.utils.LuckySdkWeChatHelper
import xm.lucky.luckysdk.web.LuckySdkWebCallback

class LuckySdkFragment : LuckySdkBaseWebFragment(), qk2 {

    /**
     * Baseline visible-frame height taken on the listener's first layout pass; zero means no
     * baseline yet.
     */
    private var mWindowHeight: Int = 0
    /**
     * Largest offset sent to the web side so far; it only ever grows.
     */
    private var mKeyboardHeight: Int = 0
    private var mIsGameMusicPlaying: Boolean = false
    private var mNeedToReplayGameMusic: Boolean = false
    private var mGameLoaded: Boolean = false
    
    /**
     * Starts true so that a replay requested before the first onResume is deferred rather than
     * played.
     */
    private var mIsPaused: Boolean = true

    /**
     * Cleared by event 8 just before the activity's back press and exposed through
     * canWebBackPressed.
     */
    private var mCanWebBackPressed = true

    companion object {

        const val KEY_BOTTOM_PADDING = "bottomPadding"

        /**
         * The bottom padding travels in the arguments bundle and is applied to cl_container in
         * onViewCreated.
         */
        fun newInstance(bottomPadding: Int): Fragment {
            val bundle = Bundle()
            bundle.putInt(KEY_BOTTOM_PADDING, bottomPadding)
            val fragment = LuckySdkFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * requireView throws when no view exists, so this is only valid between view creation and
     * destruction.
     */
    override fun getAgentWebParent(): ViewGroup {
        return requireView().findViewById(R.id.fl_lucky_sdk)
    }

    override fun onPause() {
        super.onPause()
        mIsPaused = true
    }

    /**
     * Completes a replay that replayGameMusic deferred while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        mIsPaused = false
        if (mNeedToReplayGameMusic) {
            replayGameMusic()
        }
    }

    fun onWebBackPressed() {
        getWebCallback()?.onBackPressed()
    }

    override fun getLayoutId(): Int = R.layout.lucky_sdk_fragment_lucky_sdk

    /**
     * Runs on the main thread; a null event or an unlisted code matches no branch and does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCocosEvent(cocosEvent: LuckySdkCocosEvent?) {
        // 0: lucky sdk page is finished;
        // 1: cocos game is finished;
        // 4：微信授权回调; 7：授权失败; 6:授权成功
        // 8：关闭当前页面
        // 9：重新加载游戏页面
        when (cocosEvent?.what) {
            0 -> {
                Log.i("lucky", "Lucky H5 finish")
            }
            1 -> {
                Log.i("lucky", "Lucky Cocos finish")
                ThreadUtils.runOnUiThread(Runnable {
                    mGameLoaded = true
                    if (LuckySdk.isNeedSendKeyboardHeight()) {
                        // Removing before adding keeps a repeated finish event from attaching the
                        // same listener twice.
                        requireActivity().window.decorView.viewTreeObserver
                                .removeOnGlobalLayoutListener(mGlobalLayoutListener)
                        requireActivity().window.decorView.viewTreeObserver
                                .addOnGlobalLayoutListener(mGlobalLayoutListener)
                    }
                    val root = requireView()
                    // The loading overlay is hidden one second later through the container's
                    // message queue.
                    root.findViewById<FrameLayout>(R.id.fl_lucky_sdk).postDelayed({
                        root.findViewById<ConstraintLayout?>(R.id.cl_loading)?.visibility = View.GONE
                    }, 1000)
                    if (!mIsGameMusicPlaying) {
                        replayGameMusic()
                    }

                    // 神策
                    LuckySdkSensorDataUtils.sensorIntoGame("成功进入游戏首页")
                })
            }
            4 -> {
                // The authorization result is routed to the same bind methods that events 6 and 7
                // call directly.
                LuckySdkWeChatHelper.authWechat(requireActivity(), object :
                        LuckySdkWeChatHelper.ToastCallback {
                    override fun toast(resId: Int) {
                        Toast.makeText(requireActivity(), resId, Toast.LENGTH_SHORT).show()
                    }
                }, object : LuckySdkWeChatHelper.BindWeChatCallback {
                    override fun authWeChatSuccess() {
                        bindWeChatSuccess()
                    }

                    override fun authWechatFailed() {
                        bindWeChatFailed()
                    }
                })
            }
            6 -> {
                bindWeChatSuccess()
            }
            7 -> {
                bindWeChatFailed()
            }
            8 -> {
                // The flag is cleared before the back press so that a canWebBackPressed check made
                // during it reads false.
                mCanWebBackPressed = false
                requireActivity().onBackPressed()
            }
            9 -> {
                reload()
            }
        }
    }

    private fun sendKeyboardHeight(value: Int) {
        getWebCallback()?.sendKeyboardHeight(value)
    }

    /**
     * mIsGameMusicPlaying is set here and never cleared in this class, so the web replay call
     * happens at most once per fragment instance.
     */
    private fun replayGameMusic() {
        if (mIsGameMusicPlaying) {
            return
        }
        // While paused, only the request is recorded; onResume calls this method again.
        if (mIsPaused) {
            mNeedToReplayGameMusic = true
            return
        }
        mNeedToReplayGameMusic = false
        mIsGameMusicPlaying = true
        getWebCallback()?.replayGameMusic()
    }

    fun bindWeChatSuccess() {
        getWebCallback()?.bindWechatSuccess()
    }

    fun bindWeChatFailed() {
        getWebCallback()?.bindWechatFailed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        LuckySdkStatusBarUtil.setStatusTextColor(true, requireActivity())
        // When no arguments or key are present, the padding falls back to 0.
        requireView().findViewById<ConstraintLayout>(R.id.cl_container).setPadding(
            0, 0, 0,
            arguments?.getInt(KEY_BOTTOM_PADDING, 0) ?: 0
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The isAdded check guards requireActivity when the hint arrives before attachment.
        if (isVisibleToUser && isAdded) {
            LuckySdkStatusBarUtil.setStatusTextColor(true, requireActivity())
        }
    }

    /**
     * Example: the first pass records 2000; a later frame of 1200 gives a difference of 800, which
     * is over 300. With a 100-pixel navigation bar, the offset is 900. Because the stored value 0
     * is below both 900 and 1200, 900 is stored and sent.
     */
    private val mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)
        val height: Int = r.height()
        if (mWindowHeight == 0) {
            mWindowHeight = height
        } else {
            if (mWindowHeight - height > 300) {
                val offsetHeight = mWindowHeight - height + BarUtils.getNavBarHeight()
                Log.e("aaa","*** offsetHeight = $offsetHeight")
                // The 1200 cap is checked against the stored height, not the new offset, so one
                // send may exceed it.
                if ( mKeyboardHeight < offsetHeight && mKeyboardHeight < 1200) {
                    mKeyboardHeight = offsetHeight
                    sendKeyboardHeight(mKeyboardHeight)
                }
            }
        }
    }

    fun canWebBackPressed(): Boolean = mCanWebBackPressed

}
