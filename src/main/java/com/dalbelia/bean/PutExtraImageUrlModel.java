/*
 * Packs a list of image URLs, a list of screen rectangles and a selected position into a
 * Parcelable so that they can travel in an Intent or Bundle. writeToParcel writes the two lists
 * and then the int. The Parcel constructor reads them back in that same order, and the two must
 * stay in step.
 */
package com.dalbelia.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PutExtraImageUrlModel implements Parcelable{
	private List<String> image_urls;
	private List<Rect> rects;
	private int position;
	
	public void setRects(List<Rect> rects) {
		this.rects = rects;
	}

	public List<Rect> getRects() {
		return rects;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public PutExtraImageUrlModel(List<String>image_urls,List<Rect>rects,int position){
		this.image_urls = image_urls;
		this.rects = rects;
		this.position = position;
	}
	
	/**
	 * Reads in the order writeToParcel wrote: URLs, then rects, then position; reordering any step
	 * would assign the wrong values.
	 */
	public PutExtraImageUrlModel(Parcel in) {
        image_urls = in.readArrayList(String.class.getClassLoader());
        rects = in.readArrayList(Rect.class.getClassLoader());
        position = in.readInt();
    }
	
	public List<String> getImage_urls() {
		return image_urls;
	}
	
	public void setImage_urls(List<String> image_url) {
		this.image_urls = image_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(image_urls);
		dest.writeList(rects);
		dest.writeInt(position);
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds instances from a
	 * Parcel; newArray only allocates an empty typed array.
	 */
	public static final Parcelable.Creator<PutExtraImageUrlModel> CREATOR = new  Parcelable.Creator<PutExtraImageUrlModel>() {  
	   @Override
       public PutExtraImageUrlModel createFromParcel(Parcel source) {  
           return new PutExtraImageUrlModel(source);  
       }  
  
       @Override
       public PutExtraImageUrlModel[] newArray(int size) {  
           return new PutExtraImageUrlModel[size];  
       }  
 };  
}
