// Stand-in for the WeChat OpenSDK, a payment service: the request and response bases.
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
  abstract fun checkArgs(): Boolean
}

class BaseResp(@JvmField val errCode: Int, @JvmField val errStr: String?)
