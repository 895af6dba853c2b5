package com.dalbelia.common;

public class Constants {
	/**
	 * Rows per page, asked for as pageSum and used to count the pages of a list.
	 */
	public static final int PAGE_SIZE = 10;
}
