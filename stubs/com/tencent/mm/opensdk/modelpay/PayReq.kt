// Stand-in for the WeChat OpenSDK, a payment service: an app payment request.
package com.tencent.mm.opensdk.modelpay

import com.tencent.mm.opensdk.modelbase.BaseReq

class PayReq : BaseReq() {
  @JvmField var appId: String? = null
  @JvmField var partnerId: String? = null
  @JvmField var prepayId: String? = null
  @JvmField var packageValue: String? = null
  @JvmField var nonceStr: String? = null
  @JvmField var timeStamp: String? = null
  @JvmField var sign: String? = null

  override fun checkArgs() =
    listOf(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign).none { it.isNullOrEmpty() }
}
