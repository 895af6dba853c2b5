package com.dalbelia.bean;

/**
 * An entry of the doctor's medicine box: an image entry (medicineImage, an accessName) when
 * content is empty, otherwise a text entry. type "2" marks a system entry.
 */
public class MedicineBoxModel extends BaseModel{
	private String id;
	private String name;
	private String medicineImage;
	private String content;
	private String type;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMedicineImage() {
		return medicineImage;
	}

	public void setMedicineImage(String medicineImage) {
		this.medicineImage = medicineImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
