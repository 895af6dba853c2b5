/*
 * Describes one medicine by id, name, image URL and description, all strings. The model applies no
 * defaults, so any field that was never set reads as null.
 */
package com.dalbelia.bean;

public class MedicineModel extends BaseModel{
	private String medicineId;
	private String medicineName;
	private String medicineImageUrl;
	private String medicineDescription;
	
	public void setMedicineId(String medicineId){
		this.medicineId = medicineId;
	}
	
	public String getMedicineId(){
		return this.medicineId;
	}
	
	public void setMedicineName(String medicineName){
		this.medicineName = medicineName;
	}
	
	public void setMedicineImageUrl(String medicineImageUrl){
		this.medicineImageUrl = medicineImageUrl;
	}
	
	public void setMedicineDescription(String medicineDescription){
		this.medicineDescription = medicineDescription;
	}
	
	public String getMedicineName(){
		return this.medicineName;
	}
	
	public String getMedicineImageUrl(){
		return this.medicineImageUrl;
	}
	
	public String getMedicineDescription(){
		return this.medicineDescription;
	}
}
