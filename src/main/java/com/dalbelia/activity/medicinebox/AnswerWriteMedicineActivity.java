/*
 * Extends the parent answer screen so items can be picked from the medicine box. A button or an
 * empty grid cell opens the box for a result. A returned item with content is appended to the
 * description at once; otherwise the description dialog collects text and then adds the image
 * cell, the name and a description line. Before upload, putImagesParams places the picked images
 * after the uploaded ones and sends a matching titles list.
 */
package com.dalbelia.activity.medicinebox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.question.AnswerWriteActivity;
import com.dalbelia.utils.StringUtil;
import com.dalbelia.utils.UnicodeUtil;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.ActionSheetDialog.ActionSheetDialog;
import com.dalbelia.views.MedicineDescriptionDialog;
import com.dalbelia.views.questionlistview.QuestionAddMedicineImageView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 写回答（可附锦囊）：显示问题描述与求助内容，从我的锦囊中选取锦囊。
 * 图片锦囊带标题附在回复图片之后，文字锦囊及用法说明写入回复内容。
 */
public class AnswerWriteMedicineActivity extends AnswerWriteActivity implements
		MedicineDescriptionDialog.IMedicineDescriptionCallback {

	private QuestionAddMedicineImageView add_medicine_view;
	private EditText et_description;
	private MedicineDescriptionDialog medicineDialog;

	// 已选锦囊的图片与名称，顺序与 add_medicine_view 的格子一致
	private List<String> medicineImages = new ArrayList<String>();
	private List<String> medicineNames = new ArrayList<String>();

	@Override
	protected int getLayoutId() {
		// Supplies this screen's layout through the parent's getLayoutId hook.
		return R.layout.answer_write_medicine_layout;
	}

	@Override
	protected void initializeView() {
		super.initializeView();
		et_description = ViewHolder.init(this, R.id.et_description);
		add_medicine_view = ViewHolder.init(this, R.id.answer_medicine_view);
		add_medicine_view.setIQuestionAddImageViewCallback(new QuestionAddMedicineImageView.IQuestionAddImageViewCallback() {
			@Override
			public void onAddImage(int position, int index) {
				onAddMedicine(position, index);
			}
		});
		ViewHolder.init(this, R.id.btn_answer_medicine).setOnClickListener(this);
		medicineDialog = new MedicineDescriptionDialog(context);
		medicineDialog.setIMedicineDescriptionCallback(this);

		// The intent must carry extras. questionDec and questionHelp may be missing or blank, and
		// then their views are hidden.
		Bundle extras = getIntent().getExtras();
		showText(ViewHolder.init(this, R.id.tvQuestion), extras.getString("questionDec"));
		showText(ViewHolder.init(this, R.id.tvHelp), extras.getString("questionHelp"));
	}

	private void showText(TextView textView, String text) {
		textView.setText(text);
		textView.setVisibility(StringUtil.isBlank(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_answer_medicine) {
			// Passing the next free position as both arguments makes index equal to position, so
			// the delete branch is skipped and the picker opens.
			onAddMedicine(add_medicine_view.getPosition(), add_medicine_view.getPosition());
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 点击空格子或锦囊按钮选锦囊（最多8个），点击已有锦囊可删除
	 */
	private void onAddMedicine(int position, final int index) {
		// A cell before the next free position already holds an item, so clicking it offers
		// deletion instead.
		if (index < position) {
			new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
					.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									add_medicine_view.deleteImage(index);
									// Grid cells count from 1 while the lists count from 0, e.g.
									// cell 1 removes list entry 0.
									medicineImages.remove(index - 1);
									medicineNames.remove(index - 1);
								}
							}).show();
		} else if (position > 8) {
			dataManager.showToast("最多添加8个锦囊");
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("state", 2);
			// State 2 is passed to the box, and request code 6 ties the result back to
			// onActivityResult.
			gotoActivityForResult(MedicineBoxShowActivity.class, bundle, 6);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 6) { // 药箱返回
			String content = data.getStringExtra("content");
			// Empty content means the item still needs a description, so the dialog opens with its
			// id, name and image. Otherwise the content is appended as it is and no image cell is
			// added.
			if (TextUtils.isEmpty(content)) {
				medicineDialog.showDialog(data.getStringExtra("id"), data.getStringExtra("name"),
						data.getStringExtra("image"));
			} else {
				appendDescription(content);
			}
		}
	}

	@Override
	public void medicineDescriptionUpdate(String id, String name, String image, String description) {
		// Adds the cell at the current next free position and appends to both lists, keeping them
		// in cell order.
		add_medicine_view.addImageView(image, name, add_medicine_view.getPosition());
		medicineImages.add(image);
		medicineNames.add(name);
		appendDescription(name + "：" + description);
	}

	private void appendDescription(String text) {
		// A newline is added only when text already exists, so the first entry does not start with
		// a blank line.
		if (et_description.length() > 0) {
			et_description.append("\n");
		}
		et_description.append(text);
	}

	/**
	 * images 为上传的图片加锦囊图片；titles 与 images 一一对应（上传图片标题为空）
	 */
	@Override
	protected void putImagesParams(RequestParams params, List<String> images) {
		List<String> allImages = new ArrayList<String>(images);
		allImages.addAll(medicineImages);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < allImages.size(); i++) {
			// Uploaded images get empty titles and picked items get their encoded names. For
			// example, 2 uploads and 1 item give the titles "", "" and then the name at index 2,
			// which comes from medicineNames index 0.
			titles.add(i < images.size() ? "" : UnicodeUtil.encodeString(medicineNames.get(i - images.size())));
		}
		params.put("images", getImagesString(allImages));
		params.put("titles", getImagesString(titles));
	}
}
