/*
 * Shows each saved bank card as a styled row. The card's organization code is turned into an index
 * that picks the background, icon, bank name and card type from parallel lists in BankCode. Only
 * the last four digits of the account number are shown.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BankModel;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.common.BankCode;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

/**
 * 银行卡选择
 */
public class BankSelectAdapter<T extends BaseModel> extends Adapter {

	public BankSelectAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		BankModel model = (BankModel) dataList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_bank_select_item, null);
		}

		RelativeLayout rl_bg = ViewHolder.get(convertView, R.id.rl_bg);
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_bank_name = ViewHolder.get(convertView, R.id.tv_bank_name);
		TextView tv_bank_type = ViewHolder.get(convertView, R.id.tv_bank_type);
		TextView tv_bank_card = ViewHolder.get(convertView, R.id.tv_bank_card);
		// The same index is used for all four BankCode lists, so those lists must stay aligned
		// entry for entry.
		int index = BankCode.getBankIndex(model.getOrganizationCode());
		rl_bg.setBackgroundResource(BankCode.ImageBgs.get(index).intValue());
		iv_icon.setBackgroundResource(BankCode.ImageBgIcons.get(index).intValue());
		tv_bank_name.setText(BankCode.Banks.get(index));
		tv_bank_type.setText(BankCode.Types.get(index));
		// The first twelve digits are always shown as fixed asterisks, whatever the real card
		// length.
		tv_bank_card.setText("**** **** **** " + getShowCard(model.getAccountNo()));

		return convertView;
	}
	
	// 只显示卡号的后四位
	private String getShowCard(String card) {
		// For "6222020200112233" (length 16) this returns substring(12, 16) = "2233". A number
		// shorter than four characters is returned whole, and a null number throws
		// NullPointerException.
		return card.length() >= 4 ? card.substring(card.length() - 4, card.length()) : card;
	}
}
