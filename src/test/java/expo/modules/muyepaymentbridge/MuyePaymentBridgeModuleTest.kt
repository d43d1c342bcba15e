/*
 * Tests MuyePaymentBridgeModule hosted with a set-up activity. Payments go through payWechatApp
 * and payAlipayApp, each with a map payload. WeChat's answer comes back when the test builds the
 * started WXPayEntryActivity. The onWechatPayResult event reaches JS either while observed or on
 * the next observation. Each test that needs WeChat installs its package with installWechat.
 */
package expo.modules.muyepaymentbridge

import android.app.Activity
import android.content.pm.PackageInfo
import android.provider.Settings
import com.zenmeza.muye.HostedModule
import com.zenmeza.muye.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MuyePaymentBridgeModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val pay = HostedModule(MuyePaymentBridgeModule(), Robolectric.buildActivity(Activity::class.java).setup().get())
  /**
   * Every WeChat field is set, each value being v- followed by its key.
   */
  private val order = listOf("appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign")
    .associateWith { "v-$it" }

  private fun installWechat() =
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

  /** Pays with WeChat, then lets Android build the activity that WeChat answers to. */
  private fun payWechatAndAnswer() {
    assertEquals(mapOf("launched" to true, "provider" to "wechat"), pay.call("payWechatApp", order))
    val answer = shadowOf(app).nextStartedActivity
    // The started intent names WXPayEntryActivity, and the manifest must export that activity so
    // an outside app can start it.
    assertEquals(WXPayEntryActivity::class.java.name, answer.component!!.className)
    assertTrue(app.packageManager.resolveActivity(answer, 0)!!.activityInfo.exported)
    // setup runs onCreate, which handles the intent and finishes the activity.
    assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get().isFinishing)
  }

  private fun failure(type: Class<out Exception>, name: String, payload: Map<String, Any?>) =
    assertThrows(type) { pay.call(name, payload) }.message

  @Test
  fun getDeviceIdReadsAndroidId() {
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    assertEquals("device-1", pay.call("getDeviceId"))
  }

  @Test
  fun getAvailabilityFindsBothSdks() {
    val available = mapOf("available" to true, "reason" to "")
    // Both SDKs are expected to be available with an empty reason, even though this test installs
    // no WeChat package.
    assertEquals(mapOf("wechat" to available, "alipay" to available), pay.call("getAvailability"))
  }

  @Test
  fun payWechatAppLaunchesAndTheAnswerReachesTheListener() {
    installWechat()
    pay.host.startObserving()
    payWechatAndAnswer()
    assertEquals(listOf(mapOf("errCode" to -2, "message" to "not paid")), pay.events("onWechatPayResult"))
    pay.host.stopObserving()
  }

  @Test
  fun payAlipayAppReturnsTheUnpaidResult() {
    assertEquals(
      mapOf("launched" to true, "provider" to "alipay", "resultStatus" to "6001", "memo" to "not paid"),
      pay.call("payAlipayApp", mapOf("orderStr" to "biz_content=1"))
    )
  }

  @Test
  fun payloadFieldsMustBeSetAndWithinTheirLimits() {
    installWechat()
    val bad = IllegalArgumentException::class.java
    // Missing values, or values blank after trimming, fail; so do a partnerId over 512, a sign
    // over 4096 and an orderStr over 16384 characters, each failure naming its field.
    assertEquals("支付参数 appId 不合法", failure(bad, "payWechatApp", order + ("appId" to "  ")))
    assertEquals("支付参数 nonceStr 不合法", failure(bad, "payWechatApp", order - "nonceStr"))
    assertEquals("支付参数 partnerId 不合法", failure(bad, "payWechatApp", order + ("partnerId" to "p".repeat(513))))
    assertEquals("支付参数 sign 不合法", failure(bad, "payWechatApp", order + ("sign" to "s".repeat(4097))))
    assertEquals("支付参数 orderStr 不合法", failure(bad, "payAlipayApp", mapOf("orderStr" to "o".repeat(16385))))
    // Limits count the trimmed text.
    val longest = order + ("partnerId" to " ${"p".repeat(512)} ") + ("sign" to "s".repeat(4096))
    // partnerId is 514 characters with its spaces but 512 after trimming, so it passes.
    assertEquals(true, (pay.call("payWechatApp", longest) as Map<*, *>)["launched"])
    assertEquals("alipay", (pay.call("payAlipayApp", mapOf("orderStr" to "o".repeat(16384))) as Map<*, *>)["provider"])
  }

  @Test
  fun wechatMustBeInstalled() {
    // No WeChat package is installed in this test, so payWechatApp throws before launching.
    assertEquals("当前手机未安装微信", failure(IllegalStateException::class.java, "payWechatApp", order))
  }

  @Test
  fun payingNeedsACurrentActivity() {
    // Hosted with no activity, so there is no current activity to pay from.
    val noActivity = HostedModule(MuyePaymentBridgeModule())
    installWechat()
    for ((name, payload) in listOf("payWechatApp" to order, "payAlipayApp" to mapOf("orderStr" to "o"))) {
      assertThrows(IllegalStateException::class.java) { noActivity.call(name, payload) }.let {
        assertEquals("支付页面尚未就绪", it.message)
      }
    }
  }

  @Test
  fun resultWithNoListenerIsHeldForTheNextListenerOnce() {
    installWechat()
    pay.host.startObserving()
    // Observing and then stopping leaves the answer with no listener.
    pay.host.stopObserving()
    payWechatAndAnswer()
    assertEquals(emptyList<Any>(), pay.events("onWechatPayResult"))
    // The held result goes out on this start, and the second start sends nothing more, so it is
    // delivered once.
    pay.host.startObserving()
    pay.host.stopObserving()
    pay.host.startObserving()
    assertEquals(listOf(mapOf("errCode" to -2, "message" to "not paid")), pay.events("onWechatPayResult"))
    pay.host.stopObserving()
  }
}
