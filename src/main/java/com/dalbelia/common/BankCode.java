package com.dalbelia.common;

import com.dalbelia.R;

import java.util.Arrays;
import java.util.List;

/**
 * The withdrawal account kinds. One index addresses every list: 0 is Alipay, the rest are banks.
 * Codes holds the organizationCode exchanged with the server.
 */
public class BankCode {
	public static final List<String> Banks = Arrays.asList("支付宝", "中国农业银行", "交通银行", "中国银行",
			"中国建设银行", "中国光大银行", "兴业银行", "中信银行", "招商银行", "中国民生银行", "广发银行", "中国工商银行",
			"平安银行", "中国邮政储蓄银行", "浦发银行");

	public static final List<String> Codes = Arrays.asList("ALIPAY", "ABC", "BCM", "BOC", "CCB", "CEB", "CIB",
			"CITIC", "CMB", "CMBC", "GDB", "ICBC", "PA", "PSBC", "SPDB");

	public static final List<String> Types = Arrays.asList("支付宝账号", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡",
			"储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡", "储蓄卡");

	public static final List<Integer> Images = Arrays.asList(R.drawable.payment_icon_aipay,
			R.drawable.payment_icon_abc, R.drawable.payment_icon_bcm, R.drawable.payment_icon_boc,
			R.drawable.payment_icon_ccb, R.drawable.payment_icon_ceb, R.drawable.payment_icon_cib,
			R.drawable.payment_icon_citic, R.drawable.payment_icon_cmb, R.drawable.payment_icon_cmbc,
			R.drawable.payment_icon_gdb, R.drawable.payment_icon_icbc, R.drawable.payment_icon_pa,
			R.drawable.payment_icon_psbc, R.drawable.payment_icon_spdb);

	public static final List<Integer> ImageBgs = Arrays.asList(R.drawable.money_bg_aipay, R.drawable.money_bg_abc,
			R.drawable.money_bg_bcm, R.drawable.money_bg_boc, R.drawable.money_bg_ccb, R.drawable.money_bg_ceb,
			R.drawable.money_bg_cib, R.drawable.money_bg_citic, R.drawable.money_bg_cmb, R.drawable.money_bg_cmbc,
			R.drawable.money_bg_gdb, R.drawable.money_bg_icbc, R.drawable.money_bg_pa, R.drawable.money_bg_psbc,
			R.drawable.money_bg_spdb);

	/**
	 * There is no money_icon for Alipay, so its slot holds the Alipay payment icon: the account list
	 * indexes this list with the same index as the others, Alipay accounts included.
	 */
	public static final List<Integer> ImageBgIcons = Arrays.asList(R.drawable.payment_icon_aipay,
			R.drawable.money_icon_abc, R.drawable.money_icon_bcm, R.drawable.money_icon_boc,
			R.drawable.money_icon_ccb, R.drawable.money_icon_ceb, R.drawable.money_icon_cib,
			R.drawable.money_icon_citic, R.drawable.money_icon_cmb, R.drawable.money_icon_cmbc,
			R.drawable.money_icon_gdb, R.drawable.money_icon_icbc, R.drawable.money_icon_pa,
			R.drawable.money_icon_psbc, R.drawable.money_icon_spdb);

	/**
	 * The index of an organizationCode in the lists above, or -1 when it is unknown.
	 */
	public static int getBankIndex(String organizationCode) {
		return Codes.indexOf(organizationCode);
	}
}
