/*
 * Receives an integer image state whenever a loading view reports a change.
 */
package com.dalbelia.views.image;

public interface IHttpImageCallbak
{
	void httpImageStatedChange(int imageState);
}
