/*
 * Lets JavaScript check for and start mobile payments through WeChat and Alipay. Availability
 * reports whether each provider's classes load. The two pay functions check the current activity
 * and SDK classes, validate payload strings, then build and send the provider request by
 * reflection. A WeChat call only confirms that the request was sent; the final outcome arrives
 * later as an onWechatPayResult event relayed from WechatPayResultBus while JavaScript observes.
 * Alipay returns its result in the response map, and any failure surfaces as a thrown exception.
 */
package expo.modules.muyepaymentbridge

import android.app.Activity
import android.content.Context
import android.provider.Settings

import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

// The payment SDKs are optional in a build, so they are reached only through reflection.
class MuyePaymentBridgeModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("MuyePaymentBridge")
    Events("onWechatPayResult")

    OnStartObserving {
      // Each bus callback is forwarded unchanged as the errCode and message of one event.
      WechatPayResultBus.subscribe { errCode, message ->
        sendEvent("onWechatPayResult", mapOf("errCode" to errCode, "message" to message))
      }
    }

    OnStopObserving {
      WechatPayResultBus.unsubscribe()
    }

    Function("getDeviceId") {
      // Yields an empty string, not null, when there is no React context or the setting is
      // missing.
      appContext.reactContext?.let { context ->
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
      }.orEmpty()
    }

    // WeChat counts as available only if both its classes load; otherwise the reason is
    // official_sdk_missing.
    Function("getAvailability") {
      mapOf(
        "wechat" to capability(
          "com.tencent.mm.opensdk.openapi.WXAPIFactory",
          "com.tencent.mm.opensdk.modelpay.PayReq"
        ),
        "alipay" to capability("com.alipay.sdk.app.PayTask")
      )
    }

    // Runs on the main queue, as set after the closing brace; Alipay below sets no queue.
    AsyncFunction("payWechatApp") { payload: Map<String, Any?> ->
      val activity = requireActivity()
      // The activity and SDK checks run before payload validation, so a build without the SDK
      // reports the SDK message even when the payload is also bad.
      requireClasses(
        "微信 OpenSDK 尚未接入当前构建",
        "com.tencent.mm.opensdk.openapi.WXAPIFactory",
        "com.tencent.mm.opensdk.modelpay.PayReq",
        "com.tencent.mm.opensdk.modelbase.BaseReq"
      )
      val appId = requiredText(payload, "appId")
      val partnerId = requiredText(payload, "partnerId")
      val prepayId = requiredText(payload, "prepayId")
      val packageValue = requiredText(payload, "packageValue")
      val nonceStr = requiredText(payload, "nonceStr")
      val timeStamp = requiredText(payload, "timeStamp")
      // The signature may be up to 4096 characters, whereas the other fields keep the 512 default.
      val sign = requiredText(payload, "sign", max = 4096)
      val factoryClass = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory")
      val createApi = factoryClass.getMethod("createWXAPI", Context::class.java, String::class.java)
      val api = createApi.invoke(null, activity.applicationContext, appId)
        ?: throw IllegalStateException("微信 OpenSDK 初始化失败")
      // A null or non-Boolean result counts as not installed.
      val installed = api.javaClass.getMethod("isWXAppInstalled").invoke(api) as? Boolean
      if (installed != true) {
        throw IllegalStateException("当前手机未安装微信")
      }
      // Unlike the install check, only an explicit false fails here; a null or non-Boolean result
      // passes.
      val registered = api.javaClass.getMethod("registerApp", String::class.java).invoke(api, appId) as? Boolean
      if (registered == false) {
        throw IllegalStateException("微信 AppID 注册失败")
      }

      val requestClass = Class.forName("com.tencent.mm.opensdk.modelpay.PayReq")
      val request = requestClass.getDeclaredConstructor().newInstance()
      setField(request, "appId", appId)
      setField(request, "partnerId", partnerId)
      setField(request, "prepayId", prepayId)
      setField(request, "packageValue", packageValue)
      setField(request, "nonceStr", nonceStr)
      setField(request, "timeStamp", timeStamp)
      setField(request, "sign", sign)

      val baseRequestClass = Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq")
      // The lookup must use BaseReq, because getMethod matches the declared parameter type exactly
      // and would not find sendReq by PayReq.
      val sent = api.javaClass.getMethod("sendReq", baseRequestClass).invoke(api, request) as? Boolean
      if (sent != true) {
        throw IllegalStateException("微信支付请求未能拉起")
      }
      mapOf("launched" to true, "provider" to "wechat")
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("payAlipayApp") { payload: Map<String, Any?> ->
      val activity = requireActivity()
      requireClasses(
        "支付宝 SDK 尚未接入当前构建",
        "com.alipay.sdk.app.PayTask"
      )
      val orderStr = requiredText(payload, "orderStr", 16384)
      val taskClass = Class.forName("com.alipay.sdk.app.PayTask")
      val constructor = taskClass.getConstructor(Activity::class.java)
      val task = constructor.newInstance(activity)
      // The primitive boolean type is needed so that getMethod finds a payV2 declared with a
      // boolean parameter.
      val payV2 = taskClass.getMethod("payV2", String::class.java, Boolean::class.javaPrimitiveType)
      // A null or non-map result becomes empty, so resultStatus and memo come back as empty
      // strings.
      val result = payV2.invoke(task, orderStr, true) as? Map<*, *> ?: emptyMap<Any, Any>()
      mapOf(
        "launched" to true,
        "provider" to "alipay",
        "resultStatus" to (result["resultStatus"]?.toString().orEmpty()),
        "memo" to result["memo"]?.toString().orEmpty().take(200)
      )
    }
  }

  private fun capability(vararg classNames: String): Map<String, Any> {
    val available = classNames.all { className ->
      classPresent(className)
    }
    return mapOf("available" to available, "reason" to if (available) "" else "official_sdk_missing")
  }

  private fun classPresent(className: String): Boolean {
    // runCatching catches every Throwable, so any load or initialization failure counts as absent.
    return runCatching { Class.forName(className) }.isSuccess
  }

  private fun requireClasses(message: String, vararg classNames: String) {
    classNames.forEach { className ->
      if (!classPresent(className)) {
        throw IllegalStateException(message)
      }
    }
  }

  private fun requireActivity(): Activity {
    return appContext.currentActivity ?: throw IllegalStateException("支付页面尚未就绪")
  }

  /**
   * Null becomes empty and whitespace is trimmed first: a value of "  " fails, and so does a
   * 513-character value under the default max.
   */
  private fun requiredText(payload: Map<String, Any?>, key: String, max: Int = 512): String {
    val value = payload[key]?.toString()?.trim().orEmpty()
    if (value.isEmpty() || value.length > max) {
      throw IllegalArgumentException("支付参数 $key 不合法")
    }
    return value
  }

  private fun setField(target: Any, name: String, value: String) {
    // getField finds only public fields, inherited ones included; any other name throws
    // NoSuchFieldException.
    target.javaClass.getField(name).set(target, value)
  }
}
