package expo.modules.muyepaymentbridge

/**
 * Single-listener bridge that delivers WeChat Pay results to a subscriber.
 * Buffers one result if no listener is attached.
 *
 * All members are synchronized, so subscribing, unsubscribing and publishing
 * may happen from different threads.
 */
object WechatPayResultBus {
  private var listener: ((errCode: Int, errStr: String) -> Unit)? = null
  private var pending: Pair<Int, String>? = null

  @Synchronized
  fun subscribe(fn: (Int, String) -> Unit) {
    listener = fn
    // A buffered result is delivered to the new listener once, then dropped.
    pending?.let {
      fn(it.first, it.second)
      pending = null
    }
  }

  @Synchronized
  fun unsubscribe() {
    listener = null
  }

  @Synchronized
  fun publish(errCode: Int, errStr: String) {
    val current = listener
    if (current != null) {
      current(errCode, errStr)
    } else {
      // Only the latest result is kept; a second publish before any subscriber overwrites the
      // first.
      pending = errCode to errStr
    }
  }
}
