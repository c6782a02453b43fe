package popup

import android.os.Handler

class MenuModel

class MenuEntry(val enabled: Boolean, val subMenu: MenuModel?)

class ShownMenuInfo(val menu: MenuModel)

// Menus open one beside the other; shownMenus runs from the first opened to the last.
class CascadingPopup(val hoverHandler: Handler) {
    val shownMenus = ArrayList<ShownMenuInfo>()

    fun show(menu: MenuModel) {
        this.shownMenus.add(ShownMenuInfo(menu))
    }

    // Closes the menu and every menu opened after it.
    fun close(menu: MenuModel) {
        // Matches the same MenuModel instance, not an equal one, so a menu that is not shown
        // closes nothing.
        val index = this.shownMenus.indexOfFirst { it.menu === menu }
        if (index >= 0) {
            // Clearing the sublist view removes those entries from shownMenus itself.
            this.shownMenus.subList(index, this.shownMenus.size).clear()
        }
    }
}
