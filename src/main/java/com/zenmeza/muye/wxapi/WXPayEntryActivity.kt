/*
 * Receives WeChat's payment answer: onCreate hands the launching intent to the WeChat API, which
 * calls onResp, and then the activity finishes at once, so it never shows anything.
 */
package com.zenmeza.muye.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import expo.modules.muyepaymentbridge.WechatPayResultBus

// WeChat returns the outcome of a payment here; it goes on to JS through WechatPayResultBus.
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
    finish()
  }

  override fun onResp(resp: BaseResp) {
    // A null errStr is published as an empty string.
    WechatPayResultBus.publish(resp.errCode, resp.errStr.orEmpty())
  }
}
