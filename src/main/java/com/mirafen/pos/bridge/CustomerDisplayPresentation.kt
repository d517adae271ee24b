/*
 * Hosts a second React root, the MiraFenCustomerDisplay component, inside an Android Presentation
 * on a given display, and passes it the settings and tickets JSON strings as app properties. The
 * root is created and started in onCreate, which runs when the owner calls show. update swaps the
 * properties afterwards, and releaseReactRoot unmounts the tree before or during dismissal.
 */
package com.mirafen.pos.bridge

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView

@Suppress("DEPRECATION")
internal class CustomerDisplayPresentation(
    outerContext: Context,
    display: Display,
    private val reactInstanceManager: ReactInstanceManager,
    initialSettingsJson: String,
    initialTicketsJson: String,
) : Presentation(outerContext, display) {

    private var rootView: ReactRootView? = null
    /**
     * Kept so onCreate starts the root with the latest values, even when update ran before show.
     */
    private var appProperties = properties(initialSettingsJson, initialTicketsJson)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the customer screen awake and hides the system bars; sticky immersive mode hides
        // them again after a swipe.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        @Suppress("DEPRECATION")
        window?.decorView?.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )

        rootView = ReactRootView(context).also { root ->
            setContentView(root, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            root.startReactApplication(
                reactInstanceManager,
                "MiraFenCustomerDisplay",
                appProperties
            )
        }
    }

    fun update(settingsJson: String, ticketsJson: String) {
        appProperties = properties(settingsJson, ticketsJson)
        // Before onCreate rootView is null, so only the stored properties change.
        rootView?.setAppProperties(appProperties)
    }

    fun releaseReactRoot() {
        // A second call does nothing, since rootView is null after the first.
        rootView?.unmountReactApplication()
        rootView = null
    }

    private companion object {
        /**
         * The settingsJson and ticketsJson keys become the component's props.
         */
        fun properties(settingsJson: String, ticketsJson: String) = Bundle().apply {
            putString("settingsJson", settingsJson)
            putString("ticketsJson", ticketsJson)
        }
    }
}
