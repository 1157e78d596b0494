package appcompat

import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder

/** The part of an AppCompat delegate its action-menu presenter callback uses. */
class CompatDelegate(@JvmField val window: Window) {
    private var closingActionMenu = false

    /** Tells the window callback the action bar menu panel closed; ignores re-entrant calls. */
    fun closeActionMenu(menu: MenuBuilder) {
        if (closingActionMenu) {
            return
        }
        closingActionMenu = true
        window.callback?.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
        closingActionMenu = false
    }
}
