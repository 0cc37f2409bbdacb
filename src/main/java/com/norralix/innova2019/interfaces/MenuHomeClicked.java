/*
 * Callback through which a home-menu item click hands over its DynamicMenu entry.
 */
package com.norralix.innova2019.interfaces;

import com.norralix.innova2019.model.DynamicMenu;

public interface MenuHomeClicked {

    public void clickMenuItem(DynamicMenu menuItem);
}
