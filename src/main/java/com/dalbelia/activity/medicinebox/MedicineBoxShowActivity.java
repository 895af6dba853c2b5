/*
 * Shows the user's entries in a grid backed by dataList. The list is fetched on creation and
 * fetched again whenever a child started with request code 6 returns RESULT_OK. The "add" button
 * offers image or text creation. A long press always opens an edit/delete sheet. A plain tap
 * depends on the intent's "state" extra: with 1, the default, it also edits or deletes; with any
 * other value it returns the tapped entry to the caller and finishes. Edits open the image or text
 * update screen, chosen by whether the entry has content. Deletes remove the item locally once the
 * server confirms.
 */
package com.dalbelia.activity.medicinebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.adapter.MedicineShowAdapter;
import com.dalbelia.bean.MedicineBoxModel;
import com.dalbelia.https.HttpListener;
import com.dalbelia.https.VolleyUtil;
import com.dalbelia.utils.LogUtil;
import com.dalbelia.utils.NetUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的锦囊列表
 */
public class MedicineBoxShowActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "MedicineBoxShowActivity";

	private GridView gv_data_list;
	private MedicineShowAdapter<MedicineBoxModel> adapter;
	private TextView tv_no_data;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place (clear, addAll,
	 * remove) and followed by notifyDataSetChanged, never replaced.
	 */
	private List<MedicineBoxModel> dataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_box_show_layout);
		initializeNavigation();
		initializeView();
		initializeData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initializeNavigation() {
		super.initializeNavigation();
		nav_title.setText("我的锦囊");
		nav_right.setVisibility(View.VISIBLE);
		nav_right.setText("添加");
		nav_right.setOnClickListener(this);
	}

	@Override
	protected void initializeView() {
		adapter = new MedicineShowAdapter<>(this, dataList);
		gv_data_list = ViewHolder.init(this, R.id.gv_data_list);
		gv_data_list.setAdapter(adapter);
		// Long-press always leads to edit/delete, whatever the "state" extra holds.
		gv_data_list.setOnItemLongClickListener(this);
		gv_data_list.setOnItemClickListener(this);
		tv_no_data = ViewHolder.init(this, R.id.tv_no_data);
	}

	@Override
	protected void initializeData() {
		if (NetUtil.isNetworkAvailable(context)) {
			requestPostMedicineListData(dataManager.readTempData("access_token"));
		} else {
			Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		editOrDeleteMedicine(position);
		// Returning true consumes the press, so the click listener does not also fire for it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The extra defaults to 1. For example, a caller passing 0 turns a tap into picking that
		// entry via setModel.
		int state = getIntent().getExtras().getInt("state", 1);
		if (state == 1) {
			editOrDeleteMedicine(position);
		} else {
			setModel(dataList.get(position).getId(), dataList.get(position).getName(), dataList.get(position).getMedicineImage(), dataList.get(position).getContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_right:
				new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem("添加图片锦囊", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// Both add screens and both update screens share request
										// code 6, so any of them returning RESULT_OK causes a full
										// list reload.
										gotoActivityForResult(MedicineAddActivity.class, 6);
									}
								}).addSheetItem("添加文字锦囊", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								gotoActivityForResult(MedicineTextAddActivity.class, 6);
							}
						}).show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled children trigger no reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 6:
					if (NetUtil.isNetworkAvailable(context)) {
						requestPostMedicineListData(dataManager.readTempData("access_token"));
					} else {
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	private void editOrDeleteMedicine(final int position){
		try {
			// Type "2" marks system entries, which cannot be edited. A null type throws inside the
			// try, and the catch then treats the entry as editable.
			if (dataList.get(position).getType().equals("2")) {
				dataManager.showToast("系统锦囊无法编辑");
			} else {
				showEditDialog(position);
			}
		} catch (Exception e) {
			showEditDialog(position);
		}
	}

	private void showEditDialog(final int position) {
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("编辑", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

								LogUtil.e("content",dataList.get(position).getContent());

								// Empty content means an image entry, which opens the image update
								// screen with its image URL. Otherwise the text update screen gets
								// the content.
								if(TextUtils.isEmpty(dataList.get(position).getContent())){
									Bundle bundle = new Bundle();
									bundle.putString("name", dataList.get(position).getName());
									bundle.putString("image_url", dataList.get(position).getMedicineImage());
									bundle.putString("id", dataList.get(position).getId());
									gotoActivityForResult(MedicineUpdateActivity.class, bundle, 6);
								}else {
									Bundle bundle = new Bundle();
									bundle.putString("name", dataList.get(position).getName());
									bundle.putString("content", dataList.get(position).getContent());
									bundle.putString("id", dataList.get(position).getId());
									gotoActivityForResult(MedicineTextUpdateActivity.class, bundle, 6);
								}
							}
						}).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The position is captured when the sheet is built, and the delete
								// callback removes that same index once the server confirms.
								requestPostDeleteMedicineData(dataManager.readTempData("access_token"), dataList.get(position).getId(), position);
							}
						}).show();
	}

	private void requestPostMedicineListData(String accessToken) {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-app.example/api/context/medicineList.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				// Any state other than 1 leaves the grid as it was; errors are also ignored here
				// without a toast.
				if (response.getIntValue("state") == 1) {
					dataList.clear();
					// "result" is parsed as an array of entries. An empty array shows tv_no_data,
					// and a non-empty one hides it.
					dataList.addAll(JSONObject.parseArray(response.getString("result"), MedicineBoxModel.class));
					adapter.notifyDataSetChanged();
					if (dataList.size() == 0) {
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
			}
		}, true);
	}

	private void requestPostDeleteMedicineData(String accessToken, String id, final int position) {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken);
		params.put("id", id);
		VolleyUtil.getIntance().httpPost(context, "https://www.clinic-app.example/api/context/delMedicine.api", params, new HttpListener() {
			@Override
			public void onResponseJson(JSONObject response) {
				super.onResponseJson(response);
				dataManager.showToast(response.getString("message"));
				if (response.getIntValue("state") == 1) {
					dataManager.showToast("删除成功");
					// Removed locally instead of reloading. The empty label is shown when the last
					// item goes, and it is not hidden here.
					dataList.remove(position);
					if (dataList.size() == 0) {
						tv_no_data.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				dataManager.showToast("请求失败");
			}
		}, true);
	}
	/**
	 * Returns the chosen entry's id, name, image and content as extras with RESULT_OK, then closes
	 * the grid.
	 */
	private void setModel(String id, String name, String image,String content) {
		Intent data = new Intent();
		data.putExtra("id", id);
		data.putExtra("name", name);
		data.putExtra("image", image);
		data.putExtra("content", content);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
