package viewcompat

import android.content.ClipData
import android.view.ContentInfo

/** A ContentInfo as read through its wrapper. */
interface ContentInfoDelegate {
    fun getWrapped(): ContentInfo
    fun getSource(): Int
    fun getClip(): ClipData
    fun getFlags(): Int
}
