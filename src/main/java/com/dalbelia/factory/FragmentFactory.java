/*
 * Maps each FragmentFactoryType to a new fragment instance: HOME gives HomeMainFragment, and every
 * other value falls to MenuDrawerFragment.
 */
package com.dalbelia.factory;

import android.support.v4.app.Fragment;

import com.dalbelia.activity.MenuDrawerFragment;
import com.dalbelia.activity.home.HomeMainFragment;

/**
 * Creates the two fragments of the drawer home.
 */
public class FragmentFactory {

	public enum FragmentFactoryType {
		HOME, MENU_DRAWER
	}

	public static Fragment decodeFactory(FragmentFactoryType type) {
		switch (type) {
		case HOME:
			return new HomeMainFragment();
		// Any type not matched above, including one added later, yields the menu drawer; a null
		// type throws before the switch is reached.
		default:
			return new MenuDrawerFragment();
		}
	}
}
