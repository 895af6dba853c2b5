/*
 * Fills each row of an account transaction log list from a FortuneAccountLogModel: it reuses or
 * inflates the row view, looks up its four text views through ViewHolder, and writes the type,
 * date, balance and amount. The amount's text color is chosen from the numeric transaction type.
 */
package com.dalbelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.bean.BaseModel;
import com.dalbelia.bean.FortuneAccountLogModel;
import com.dalbelia.utils.ViewHolder;

import java.util.List;

public class AccountMoneyAdapter<T extends BaseModel> extends Adapter {

    private String accountLimit = "0.0";

    public AccountMoneyAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public void setAccountLimit(String limit){
        this.accountLimit = limit;
    }

    @Override
    public View getAdapterViewAtPosition(int position, View convertView,
                                         ViewGroup parent) {
        // The list must hold only FortuneAccountLogModel items, or this cast throws
        // ClassCastException.
        FortuneAccountLogModel model = (FortuneAccountLogModel) dataList
                .get(position);

        // A recycled row view is reused as is; inflation happens only when the list has none to
        // offer.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_account_money_item, null);
        }

        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
        TextView tv_current_money = ViewHolder.get(convertView, R.id.tv_current_money);

        tv_title.setText(model.getTransactionTypeString());
        tv_time.setText(model.getCreateDate());
        tv_money.setText("余额:" + model.getBalance());
        tv_current_money.setText(model.getDealLimitString());
        // Types 1, 3 and 4 are tinted green: "3" parses to 3 and matches, while "2" falls to red.
        // The type must be a decimal integer string, or parseInt throws NumberFormatException.
        if (Integer.parseInt(model.getTransactionType()) == 1
                || Integer.parseInt(model.getTransactionType()) == 3
                || Integer.parseInt(model.getTransactionType()) == 4) {
            // Both branches set a color, so a recycled row never keeps the previous row's tint.
            tv_current_money.setTextColor(Color.argb(255, 46, 159, 35));
        } else {
            tv_current_money.setTextColor(Color.RED);
        }

        return convertView;
    }
}
