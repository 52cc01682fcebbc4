package xm.lucky.luckysdk.common

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject

/** Reports the SDK's funnel steps to Sensors analytics. */
object LuckySdkSensorDataUtils {

    /** The user reached the game; status names how, e.g. "成功进入游戏首页". */
    @JvmStatic
    fun sensorIntoGame(status: String) {
        SensorsDataAPI.sharedInstance().track("lucky_into_game", JSONObject().put("status", status))
    }

    /** One step of the new-user funnel, e.g. "点击【微信登录】". */
    @JvmStatic
    fun sensorNewOneFunnel(step: String) {
        SensorsDataAPI.sharedInstance().track("lucky_new_one_funnel", JSONObject().put("step", step))
    }
}
