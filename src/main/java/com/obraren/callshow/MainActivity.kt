package com.obraren.callshow

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.obraren.callshow.dialog.SceneSdkGuideDialog
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk
import com.tencent.sonic.sdk.SonicEngine

import org.json.JSONObject

import xm.lucky.luckysdk.LuckySdk
import xm.lucky.luckysdk.fragment.LuckySdkFragment

/**
 * The app's start: sets up the SDKs, shows the lucky page and, over it, the new-user guide. The
 * server address comes from the string server_address unless the launch intent carries
 * EXTRA_SERVER_ADDRESS; EXTRA_GUIDE_PARAMS carries the guide's params as JSON.
 */
class MainActivity : FragmentActivity() {

    private lateinit var luckySdkFragment: LuckySdkFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val serverAddress = intent.getStringExtra(EXTRA_SERVER_ADDRESS) ?: getString(R.string.server_address)
        LuckySdk.init(application, serverAddress, true)
        SceneAdSdk.init(application, resources.getBoolean(R.bool.ad_debug))
        SonicEngine.createInstance()

        luckySdkFragment = LuckySdkFragment.newInstance(0) as LuckySdkFragment
        supportFragmentManager.beginTransaction().replace(android.R.id.content, luckySdkFragment).commitNow()
        val guideParams = intent.getStringExtra(EXTRA_GUIDE_PARAMS)?.let { JSONObject(it) } ?: JSONObject()
        SceneSdkGuideDialog(this, guideParams).show()
    }

    override fun onBackPressed() {
        if (luckySdkFragment.canWebBackPressed()) {
            luckySdkFragment.onWebBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_SERVER_ADDRESS = "server_address"
        const val EXTRA_GUIDE_PARAMS = "guide_params"
    }
}
