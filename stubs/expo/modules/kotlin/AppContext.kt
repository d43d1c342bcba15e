// Stand-in for the Expo modules runtime (expo.modules.kotlin): what a module reads of its host.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

class AppContext(val reactContext: Context?, val currentActivity: Activity?)
