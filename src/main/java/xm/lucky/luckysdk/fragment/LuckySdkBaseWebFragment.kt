/*
 * Shows a web page inside a fragment: once the view exists, it wraps a LuckySdkScrollWebView in a
 * LuckySdkAgentWeb, opens a Sonic session for the main URL and loads that URL. The middleware
 * client passes page events to the Sonic session client and posts LuckySdkCocosEvent values
 * through EventDispatcher. The web view client sends tel: links to the dialer and loads every
 * other URL in place. Fragment lifecycle calls are forwarded to the web lifecycle, and the
 * JavaScript bridge object is attached after creation and again on each resume.
 */
package xm.lucky.luckysdk.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.sonic.sdk.SonicEngine
import com.tencent.sonic.sdk.SonicSession
import com.tencent.sonic.sdk.SonicSessionConfig

import me.drakeet.support.toast.ToastCompat

import unnamed.EventDispatcher
import unnamed.OnRefreshListener
import unnamed.RefreshLayout

import xm.lucky.luckysdk.agentweb.LuckySdkAgentWeb
import xm.lucky.luckysdk.agentweb.LuckySdkDefaultWebClient
import xm.lucky.luckysdk.agentweb.LuckySdkIAgentWebSettings
import xm.lucky.luckysdk.agentweb.LuckySdkMiddlewareWebClientBase
import xm.lucky.luckysdk.agentweb.LuckySdkWebViewClient
import xm.lucky.luckysdk.utils.LuckySdkDeviceUtils
import xm.lucky.luckysdk.common.LuckySdkUrlManager
import xm.lucky.luckysdk.event.LuckySdkCocosEvent
import xm.lucky.luckysdk.web.LuckySdkErrorLayoutEntity
import xm.lucky.luckysdk.web.LuckySdkMyAgentWebSettingsImpl
import xm.lucky.luckysdk.web.LuckySdkScrollWebView
import xm.lucky.luckysdk.web.LuckySdkSonicSessionClientImpl
import xm.lucky.luckysdk.web.LuckySdkWebCallback

/**
 * Subclasses supply the layout inflated in onCreateView and the container for the web view;
 * getAgentWebParent is first called from onViewCreated, so it can look up views in that inflated
 * layout.
 */
abstract class LuckySdkBaseWebFragment : Fragment(), OnRefreshListener {

    private var mLuckySdkAgentWeb: LuckySdkAgentWeb? = null
    private var mWebCallback: LuckySdkWebCallback? = null

    /**
     * Stays null if createSession returns null; every use goes through a safe call, so the Sonic
     * steps are then skipped.
     */
    var mSonicSession: SonicSession? = null

    var mSonicSessionClient: LuckySdkSonicSessionClientImpl? = null

    /**
     * Shared by the error and page-start callbacks: set on a load error, then cleared by the next
     * onPageStarted, which posts event code 3 once for that error.
     */
    private var mIsLoadError = false

    fun getWebCallback(): LuckySdkWebCallback? = mWebCallback

    abstract fun getLayoutId(): Int

    abstract fun getAgentWebParent(): ViewGroup

    private fun getAgentWebSettings(): LuckySdkIAgentWebSettings<*> {
        return LuckySdkMyAgentWebSettingsImpl()
    }

    private fun getErrorLayoutEntity(): LuckySdkErrorLayoutEntity {
        return LuckySdkErrorLayoutEntity()
    }

    private fun getMiddleWareWebClient(): LuckySdkMiddlewareWebClientBase {
        return object : LuckySdkMiddlewareWebClientBase() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                mIsLoadError = true
                // Posts code 0 with false here, while onPageFinished posts code 0 with true, so
                // listeners get the same code together with the outcome flag.
                EventDispatcher.instance().post(LuckySdkCocosEvent(0, false))
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (mIsLoadError) {
                    mIsLoadError = false
                    EventDispatcher.instance().post(LuckySdkCocosEvent(3))
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Reports the finished URL to the Sonic session client, but only when a session
                // and its client exist.
                mSonicSession?.sessionClient?.pageFinish(url)
                EventDispatcher.instance().post(LuckySdkCocosEvent(0, true))
            }

            /**
             * Uses the Sonic client's resource only when it is a WebResourceResponse; any other
             * result, or a missing session, returns null so the web view fetches the URL itself.
             */
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                var response: WebResourceResponse? = null
                mSonicSession?.let {session ->
                    val resource = session.sessionClient?.requestResource(url)
                    if (resource is WebResourceResponse) {
                        response = resource
                    }
                }
                return response
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // The request overload delegates to the URL overload so both share one lookup; a
                // null request passes a null URL.
                return shouldInterceptRequest(view, request?.url?.toString())
            }
        }
    }

    private fun getWebViewClient(): LuckySdkWebViewClient {
        return object : LuckySdkWebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                if (url.startsWith("tel:")) {
                    // 跳转到拨号界面，同时传递电话号码
                    val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(dialIntent)
                } else {
                    // Loads the URL in this same web view and reports the load to the SensorsData
                    // helper.
                    view.loadUrl(url)
                    SensorsDataAutoTrackHelper.loadUrl2(view, url)
                }
                // Returns true below API 26 and false from API 26 up; for example, on API 25 the
                // load is reported as handled, while on API 30 it is not.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            }
        }
    }

    private fun initWebView() {
        val errorLayoutEntity = getErrorLayoutEntity()

        val builder = LuckySdkAgentWeb.with(this)
            .setAgentWebParent(getAgentWebParent(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(Color.parseColor("#778501fe"))
        // 初始化自定义的Scroller.
        val webView = LuckySdkScrollWebView(requireActivity())
        val mainUrl = LuckySdkUrlManager.getMainUrl()
        // The session uses the same mainUrl that go(mainUrl) loads below, with a default config.
        mSonicSession =
            SonicEngine.getInstance().createSession(mainUrl, SonicSessionConfig.Builder().build())
        if (null != mSonicSession) {
            mSonicSessionClient = LuckySdkSonicSessionClientImpl()
            mSonicSession?.bindClient(mSonicSessionClient)
        }

        // The session client is bound to the web only after createAgentWeb, ready and go have run,
        // then clientReady is signalled, and only then is the bridge injected.
        mLuckySdkAgentWeb = builder
            .setAgentWebWebSettings(getAgentWebSettings())
            .setWebViewClient(getWebViewClient())
            .setWebView(webView)
            .interceptUnkownUrl()
            .setOpenOtherPageWays(LuckySdkDefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
            .setSecurityType(LuckySdkAgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(errorLayoutEntity.layoutRes, errorLayoutEntity.reloadId)//参数1是错误显示的布局，参数2点击刷新控件ID
            .useMiddlewareWebClient(getMiddleWareWebClient())
            .createAgentWeb()
            .ready()
            .go(mainUrl)

        // WebView初始化成功后回调下SonicSessionClient
        mSonicSessionClient?.bindWebView(mLuckySdkAgentWeb)
        // session和webview初始化完成后通知sessionClient可以加载页面了
        mSonicSessionClient?.clientReady()
        insertJs()
    }

    private fun insertJs() {
        // Does nothing until the web and its webCreator exist, so it is a no-op if called before
        // initWebView.
        if (mLuckySdkAgentWeb != null &&
            mLuckySdkAgentWeb?.webCreator != null
        ) {
            // One callback is built and reused across resumes; it is rebuilt only after
            // onDestroyView has nulled it.
            if (mWebCallback == null) {
                mWebCallback = LuckySdkWebCallback(
                    requireActivity(),
                    mLuckySdkAgentWeb!!,
                    mLuckySdkAgentWeb!!.webCreator!!.webView,
                    getAgentWebParent()
                )
            }
            // Exposes the callback to page JavaScript under the name given here; this runs after
            // each creation and on every resume.
            mLuckySdkAgentWeb?.jsInterfaceHolder?.addJavaObject("Obraren", mWebCallback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Virtual buttons are hidden before inflation and again on each resume.
        hideVirtualButton()
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroys the Sonic session, then releases and clears the callback so that a new view
        // gets a fresh one.
        mSonicSession?.destroy()
        mWebCallback?.release()
        mWebCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwards destruction to the web's lifecycle.
        mLuckySdkAgentWeb?.webLifeCycle?.onDestroy()
        mWebCallback?.release()
    }

    override fun onPause() {
        super.onPause()
        mLuckySdkAgentWeb?.webLifeCycle?.onPause()
    }

    override fun onResume() {
        super.onResume()
        hideVirtualButton()
        // Before the web is built this block is skipped; afterwards it resumes the web and
        // attaches the bridge again.
        mLuckySdkAgentWeb?.let {
            it.webLifeCycle?.onResume()
            insertJs()
        }
    }

    private fun hideVirtualButton() {
        LuckySdkDeviceUtils.hideVirtualButton(activity)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh asks the Sonic session to refresh instead of reloading the web view;
        // with no session it does nothing.
        mSonicSession?.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web is built here, after inflation, because building it needs the parent view from
        // the layout.
        initWebView()
    }

    fun reload() {
        // Reloads the web view directly, without going through the Sonic session.
        mLuckySdkAgentWeb?.webCreator?.webView?.reload()
    }

    fun toast(@StringRes resId: Int) {
        // requireContext throws if the fragment is not attached, so call this only while it is
        // attached.
        ToastCompat.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    }

    fun toast(text: String) {
        ToastCompat.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

}
