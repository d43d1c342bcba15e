// Stand-in for the WeChat OpenSDK, a payment service. It never pays: a request that it takes is
// answered as the WeChat app answers an unpaid one, by starting the app's
// <package>.wxapi.WXPayEntryActivity with a not-paid response.
package com.tencent.mm.opensdk.openapi

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

interface IWXAPIEventHandler {
  fun onResp(resp: BaseResp)
}

object WXAPIFactory {
  @JvmStatic
  fun createWXAPI(context: Context, appId: String?) = IWXAPI(context.applicationContext, appId)
}

/**
 * IWXAPI is a class here, while in the OpenSDK it is an interface and WXAPIFactory returns an
 * implementation of it.
 */
class IWXAPI(private val context: Context, private var appId: String?) {
  fun isWXAppInstalled() =
    try {
      context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
      true
    } catch (_: PackageManager.NameNotFoundException) {
      false
    }

  fun registerApp(appId: String): Boolean {
    if (appId.isEmpty()) return false
    this.appId = appId
    return true
  }

  fun sendReq(req: BaseReq): Boolean {
    if (req !is PayReq || !req.checkArgs() || req.appId != appId || !isWXAppInstalled()) return false
    val intent = Intent()
      .setComponent(ComponentName(context.packageName, "${context.packageName}.wxapi.WXPayEntryActivity"))
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)
      .putExtra(EXTRA_ERR_STR, "not paid")
    context.startActivity(intent)
    return true
  }

  /** Hands the response that the intent carries to [handler]; false when it carries none. */
  fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler): Boolean {
    if (intent?.hasExtra(EXTRA_ERR_CODE) != true) return false
    handler.onResp(BaseResp(intent.getIntExtra(EXTRA_ERR_CODE, 0), intent.getStringExtra(EXTRA_ERR_STR)))
    return true
  }

  companion object {
    const val WECHAT_PACKAGE = "com.tencent.mm"
    const val ERR_USER_CANCEL = -2
    private const val EXTRA_ERR_CODE = "wx_resp_err_code"
    private const val EXTRA_ERR_STR = "wx_resp_err_str"
  }
}
