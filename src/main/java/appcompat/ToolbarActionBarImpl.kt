package appcompat

import android.view.Window
import androidx.appcompat.widget.Toolbar

/** The parts of a toolbar action bar its menu callback uses: the toolbar and the window callback. */
class ToolbarActionBarImpl(@JvmField val toolbar: Toolbar, @JvmField val windowCallback: Window.Callback)
