package com.dalbelia.common;

public class Constants {
	/**
	 * Rows per page. Several screens count pages with a literal 10, so this must stay 10.
	 */
	public static final int PAGE_SIZE = 10;
}
