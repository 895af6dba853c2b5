package com.dalbelia.callback;

/**
 * Opens or closes the menu drawer: 1 opens it, any other value closes it.
 */
public interface IDrawerShowOrHideCallback {
	void drawerShowOrHide(int showOrHide);
}
