/*
 * Hosts a Module in a ModuleHost whose AppContext uses the Robolectric application, and records
 * each sent event as a name and body pair, which tests then filter with events or poll with await.
 */
package com.zenmeza.muye

import android.app.Activity
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleHost
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** A module as the Expo host runs it, with every event that it sends kept in order. */
class HostedModule(module: Module, activity: Activity? = null) {
  /**
   * This is a copy-on-write list because events may arrive from a module's own threads while the
   * test thread reads the list.
   */
  val sent = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
  val host = ModuleHost(module, AppContext(RuntimeEnvironment.getApplication(), activity)) { name, body ->
    sent += name to body
  }

  fun call(name: String, vararg args: Any?) = host.call(name, *args)

  fun events(name: String) = sent.filter { it.first == name }.map { it.second }

  /** Waits up to two seconds for [count] events named [name], sent from another thread. */
  fun await(name: String, count: Int): List<Map<String, Any?>> {
    val end = System.currentTimeMillis() + 2000
    // Polls every 5 ms, and past the deadline returns whatever has arrived, which may be fewer
    // than count.
    while (events(name).size < count && System.currentTimeMillis() < end) Thread.sleep(5)
    return events(name)
  }
}
