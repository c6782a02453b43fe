package app.bridge

import popup.CascadingPopup
import popup.MenuEntry
import popup.MenuModel
import popup.ShownMenuInfo

// The hover task of a cascading menu: closes the menus after the hovered one, then opens the
// item's submenu.
class TaskRunnable(
    private val adapter: ProxyAdapter,
    private val nextInfo: ShownMenuInfo?,
    private val item: MenuEntry,
    val menu: MenuModel,
    val kind: Int
) : Runnable {
    override fun run() {
        val popup = this.adapter.delegate as CascadingPopup
        // Closing first keeps shownMenus in order, so the submenu is added after the hovered menu.
        if (this.nextInfo != null) {
            popup.close(this.nextInfo.menu)
        }
        val subMenu = this.item.subMenu
        // A disabled item, or one without a submenu, only closes the later menus.
        if (this.item.enabled && subMenu != null) {
            popup.show(subMenu)
        }
    }
}
