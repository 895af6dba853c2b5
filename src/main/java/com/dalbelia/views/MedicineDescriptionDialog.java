/*
 * A dialog with one text field and an apply button for entering a medicine description. showDialog
 * stores an id, name and image, allows closing by an outside touch, and shows the dialog. Pressing
 * apply takes the trimmed entry, or a fixed default message, closes the dialog and passes the
 * stored values and the description to the callback. windowDeploy sets the window's animation,
 * background and position offsets.
 */
package com.dalbelia.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalbelia.R;
import com.dalbelia.utils.StringUtil;

/**
 * It is a custom dialog for entering a description for a medicine.
 * 
 * 
 */
public class MedicineDescriptionDialog extends Dialog {

	private static final String TAG = "MedicineDescriptionDialog";
	private EditText et_description;
	private Button btn_apply;
	private Window window;
	private IMedicineDescriptionCallback callback;
	
	private String id;
	private String name;
	private String image;

	public MedicineDescriptionDialog(Context context) {
		super(context);
		initialize(context);
	}

	public MedicineDescriptionDialog(Context context, int theme) {
		super(context, theme);
		initialize(context);
	}

	private void initialize(Context context) {
		setContentView(R.layout.view_medicine_description_dialog);
		// Runs after setContentView, with zero offsets, so the window keeps its default placement.
		windowDeploy(0,0);
		
		et_description = findViewById(R.id.et_description);
		btn_apply = findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String description = "祝患者早日康复。";
				// If StringUtil.isBlank reports the trimmed text as blank, the default message
				// above is kept.
				if(!StringUtil.isBlank(et_description.getText().toString().trim())) {
					description = et_description.getText().toString().trim();
				}
				// The dialog closes before the callback runs. The callback receives the values
				// from the latest showDialog, which stay null if only show was called.
				dismiss();
				if(callback != null){
					callback.medicineDescriptionUpdate(id, name, image, description);
				}
			}
		});
	}
	
	/**
	 * Use this rather than show alone so the callback gets these three values.
	 */
	public void showDialog(String id, String name, String image) {
		this.id = id;
		this.name = name;
		this.image = image;
		setCanceledOnTouchOutside(true);
		show();
	}
	
	/**
	 * x and y are pixel offsets written into the window's layout parameters. A caller can call
	 * this again to move the dialog.
	 */
	public void windowDeploy(int x, int y) {
		window = getWindow();
		// Set enter and exit animation
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(R.color.vifrification);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Set enter position
		wl.x = x;
		wl.y = y;
		window.setAttributes(wl);
	}
	
	public void setIMedicineDescriptionCallback(IMedicineDescriptionCallback callback) {
		this.callback = callback;
	}
	
	public interface IMedicineDescriptionCallback {
		
		public void medicineDescriptionUpdate(String id, String name, String image, String description);
	}
}
