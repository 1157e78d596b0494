package holders

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView

/**
 * The callbacks a menu view was given through setMenuCallbacks and setOnMenuItemClickListener,
 * kept here since ActionMenuView and Toolbar do not hand them back.
 */
class MenuCallbacks(
    @JvmField var builderCallback: MenuBuilder.Callback?,
    @JvmField var itemClickListener: ActionMenuView.OnMenuItemClickListener?
)
