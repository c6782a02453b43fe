/*
 * Two hover calls on a menu item: schedule its delayed handling, or cancel it.
 */
package menu

import popup.MenuEntry
import popup.MenuModel

interface MenuHoverListener {
    fun scheduleDelayedDispatch(menu: MenuModel, item: MenuEntry)

    fun cancelScheduled(menu: MenuModel, item: MenuEntry)
}
