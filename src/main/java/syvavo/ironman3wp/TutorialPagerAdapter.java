/*
 * Builds one new TutorialPageFragment per position and passes the page type from pageTypes in its
 * arguments. addPage appends types in display order, and the page count is the list size.
 */
package syvavo.ironman3wp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class TutorialPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	protected final ArrayList<Integer> pageTypes = new ArrayList<Integer>();
	final TutorialActivity activity;
	
	public TutorialPagerAdapter(TutorialActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		// The key must match the one TutorialPageFragment reads; pageTypes.get throws if the
		// position is past the end.
		args.putInt("tutorialfragment_pagetype", pageTypes.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return pageTypes.size();
	}

	public void addPage(int pageType) {
		pageTypes.add(pageType);
	}
	
}
