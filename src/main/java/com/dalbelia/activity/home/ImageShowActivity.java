/*
 * Full-screen image pager: the starting intent carries a parcel with the image names and a start
 * position. The pager builds one HttpImageView per page from each name, and a counter shows the
 * current page out of the total. Tapping any image finishes the screen.
 */
package com.dalbelia.activity.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.R;
import com.dalbelia.activity.base.BaseActivity;
import com.dalbelia.bean.PutExtraImageUrlModel;
import com.dalbelia.utils.ViewHolder;
import com.dalbelia.views.image.HttpImageView;

import java.util.List;

/**
 * 大图浏览：左右滑动查看问题/回复的全部图片，从点击的那张开始，点击图片关闭
 */
public class ImageShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView tv_page_number;
	private List<String> image_urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show_layout);
		initializeView();
		initializeData();
	}

	@Override
	protected void initializeView() {
		mViewPager = ViewHolder.init(this, R.id.mViewPager);
		tv_page_number = ViewHolder.init(this, R.id.tv_page_number);
	}

	@Override
	protected void initializeData() {
		// The extra under image_urls must hold the parcel. The strings it returns are appended as
		// the accessName value of the server path, not used as full addresses.
		PutExtraImageUrlModel model = getIntent().getParcelableExtra("image_urls");
		image_urls = model.getImage_urls();
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(model.getPosition());
		// Called directly so the counter shows from the start, since setCurrentItem reports no
		// change when the position is already the current page.
		onPageSelected(model.getPosition());
	}

	@Override
	public void onPageSelected(int position) {
		// Numbering starts at 1 for display, e.g. position 2 of 5 images shows "3/5".
		tv_page_number.setText((position + 1) + "/" + image_urls.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return image_urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new view, which destroyItem removes again, so no views are reused.
			HttpImageView image = new HttpImageView(context);
			image.loadHttpImage("http://www.clinic.example/file/accessImg.api?accessName=" + image_urls.get(position));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The same object is added to the container and returned, and isViewFromObject
			// compares by that identity.
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
