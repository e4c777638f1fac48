/*
 * Adapts an AgendaTabBar to the DefinesView interface. The tab bar is created once in the
 * constructor, and BuildView returns that same instance without using its own context argument.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;

import com.norbera.common.View.AgendaTabBar;

public class DefinesAgendaTabBar extends DefinesView {

    private AgendaTabBar tabBar;

    public DefinesAgendaTabBar(Context context, AgendaTabBar.AgendaTabBarInterface tabBarInterface, AgendaTabBar.AgendaTabBarListener listener) {
        tabBar = new AgendaTabBar(context, tabBarInterface, listener);
    }

    public AgendaTabBar GetTabBar() {
        return tabBar;
    }

    @Override
    public View BuildView(Context context) {
        return tabBar;
    }
}
