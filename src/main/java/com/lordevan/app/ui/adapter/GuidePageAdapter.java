/*
 * Shows a fixed run of full-screen guide images in a ViewPager, one drawable resource per page.
 * The constructor builds four ImageViews up front; instantiateItem configures the view cached for
 * a position and adds it to the pager, and destroyItem removes that same view again. Only the page
 * at the last cached index gets a click handler, which opens the login screen and ends the guide.
 */
package com.lordevan.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordevan.app.App;
import com.lordevan.app.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidePageAdapter extends PagerAdapter {
	/**
	 * Drawable resource ids, one per page; their count is what getCount reports.
	 */
	private List<Integer> resources;
	private Activity      context;
	/**
	 * Pre-built page views, indexed by pager position and reused each time a page is instantiated.
	 */
	private List<ImageView> datas = new ArrayList<>();
	
	public GuidePageAdapter(Activity context, List<Integer> resources) {
		this.context = context;
		this.resources = resources;
		datas.add(new ImageView(context));
		datas.add(new ImageView(context));
		datas.add(new ImageView(context));
		datas.add(new ImageView(context));
	}
	
	@Override
	public int getCount() {
		if (resources == null) {
			return 0;
		}
		// A null resource list yields zero pages.
		return resources.size();
	}
	
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		return view == o;
	}
	
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, final int position) {
		ImageView imageView = datas.get(position);
		if (imageView == null) {
			imageView = new ImageView(context);
		}
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(resources.get(position));
		// The last cached view (index 3, because four views are built) is the one that gets the
		// exit handler.
		if (position == datas.size() - 1) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login activity is started before finish() so the user lands on it, and
					// the current user's first-in-app flag is set at the same moment.
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					App.getInstance().getCurrentUser().setIsFirstInApp(true);
					context.finish();
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}
	
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Removes the cached view for the position, the same object instantiateItem added.
		container.removeView(datas.get(position));
	}
}
