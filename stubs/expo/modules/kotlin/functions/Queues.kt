// Stand-in for the Expo modules runtime (expo.modules.kotlin): where a function asks to run.
package expo.modules.kotlin.functions

enum class Queues { DEFAULT, MAIN }
