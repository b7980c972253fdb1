/*
 * Shows a swipeable series of guide images by handing a list of drawable resource ids to
 * GuidePageAdapter on a ViewPager.
 */
package com.lordevan.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lordevan.app.R;
import com.lordevan.app.ui.adapter.GuidePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity{
    private ViewPager viewPage;
    private List<Integer> resources = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        viewPage = (ViewPager) findViewById(R.id.vp_viewPage);
    }

    private void initData() {
        // Insertion order is page order, so guide comes first and guide4 last; adding an id here
        // adds a page.
        resources.add(R.mipmap.guide);
        resources.add(R.mipmap.guide2);
        resources.add(R.mipmap.guide3);
        resources.add(R.mipmap.guide4);
        GuidePageAdapter adapter = new GuidePageAdapter(this, resources);
        viewPage.setAdapter(adapter);
    }

    private void initEvent() {

    }
}
