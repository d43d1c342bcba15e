// Stand-in for the Alipay SDK, a payment service. It never pays: every order ends as cancelled.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
  /**
   * Both arguments are ignored here, whereas Alipay's own payV2 pays the order that orderInfo
   * describes.
   */
  fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> =
    mapOf("resultStatus" to "6001", "memo" to "not paid", "result" to "")
}
