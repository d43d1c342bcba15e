// Stand-in for the Expo modules runtime (expo.modules.kotlin), which in the app creates each
// module inside React Native and runs it for JS. This one does that host's part for these modules:
// it builds the definition, runs a function by name (on the main thread where runOnQueue(MAIN)
// asks, else on the caller's), and hands events and lifecycle calls on.
package expo.modules.kotlin.modules

import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.functions.Queues
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

@Suppress("UNCHECKED_CAST")
abstract class Module {
  lateinit var appContext: AppContext
  internal var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>) = onEvent(name, body)

  // Member extensions: the builder's own AsyncFunction wins for a lambda with no parameters.
  protected inline fun <reified P0, R> ModuleDefinitionBuilder.AsyncFunction(
    name: String,
    crossinline body: (P0) -> R
  ) = add(name, listOf(P0::class.java)) { body(it[0] as P0) }

  protected inline fun <reified P0, reified P1, R> ModuleDefinitionBuilder.AsyncFunction(
    name: String,
    crossinline body: (P0, P1) -> R
  ) = add(name, listOf(P0::class.java, P1::class.java)) { body(it[0] as P0, it[1] as P1) }

  protected inline fun <reified P0, reified P1, reified P2, reified P3, R> ModuleDefinitionBuilder.AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2, P3) -> R
  ) = add(name, listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java)) {
    body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
  }
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).data

class FunctionComponent(val argTypes: List<Class<*>>, val body: (List<Any?>) -> Any?) {
  var queue = Queues.DEFAULT
    private set

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

class ModuleDefinitionData {
  var name = ""
  val events = mutableListOf<String>()
  val functions = mutableMapOf<String, FunctionComponent>()
  var onDestroy: () -> Unit = {}
  var onStartObserving: () -> Unit = {}
  var onStopObserving: () -> Unit = {}
}

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  val data = ModuleDefinitionData()

  fun Name(name: String) { data.name = name }
  fun Events(vararg names: String) { data.events += names }
  fun OnDestroy(body: () -> Unit) { data.onDestroy = body }
  fun OnStartObserving(body: () -> Unit) { data.onStartObserving = body }
  fun OnStopObserving(body: () -> Unit) { data.onStopObserving = body }

  fun add(name: String, argTypes: List<Class<*>>, body: (List<Any?>) -> Any?) =
    FunctionComponent(argTypes, body).also { data.functions[name] = it }

  /**
   * Only parameterless Function is defined here, while Expo's Function also takes parameters; in
   * this stub Function and AsyncFunction are stored and run the same way.
   */
  fun <R> Function(name: String, body: () -> R) = add(name, emptyList()) { body() }
  fun <R> AsyncFunction(name: String, body: () -> R) = add(name, emptyList()) { body() }
}

/** The host's side of one module: JS calls, listeners added or removed, the module destroyed. */
class ModuleHost(module: Module, appContext: AppContext, onEvent: (String, Map<String, Any?>) -> Unit) {
  val definition: ModuleDefinitionData

  init {
    module.appContext = appContext
    module.onEvent = onEvent
    definition = module.definition()
  }

  /** Runs a function with JS values: a number becomes the Int that it takes. */
  fun call(name: String, vararg args: Any?): Any? {
    val function = definition.functions[name]
      ?: throw IllegalArgumentException("${definition.name} has no function $name")
    if (args.size != function.argTypes.size) {
      throw IllegalArgumentException("$name takes ${function.argTypes.size} arguments, got ${args.size}")
    }
    val values = args.mapIndexed { i, arg ->
      val type = function.argTypes[i].kotlin.javaObjectType
      when {
        // Only a Number is converted here, and only to Int, while Expo's own converters turn JS
        // values into many more Kotlin types.
        arg is Number && type == Integer::class.java -> arg.toInt()
        type.isInstance(arg) -> arg
        else -> throw IllegalArgumentException("Argument ${i + 1} of $name must be ${type.simpleName}")
      }
    }
    // A DEFAULT function runs on the caller's thread here, whereas Expo runs an async function on
    // a background queue of its own and answers JS with a promise.
    if (function.queue != Queues.MAIN || Looper.myLooper() == Looper.getMainLooper()) {
      return function.body(values)
    }
    val task = FutureTask { function.body(values) }
    Handler(Looper.getMainLooper()).post(task)
    try {
      return task.get()
    } catch (e: ExecutionException) {
      throw e.cause ?: e
    }
  }

  fun startObserving() = definition.onStartObserving()
  fun stopObserving() = definition.onStopObserving()
  fun destroy() = definition.onDestroy()
}
