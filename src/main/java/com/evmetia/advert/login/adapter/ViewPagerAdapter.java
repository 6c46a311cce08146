/*
 * Supplies the pages of a view pager: one ViewPagerMessageFragment for each MessageType in the
 * list, with the type's name as the page title. The page count follows the list size.
 */
package com.evmetia.advert.login.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evmetia.advert.login.ViewPagerMessageFragment;
import com.evmetia.advert.login.entity.MessageType;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<MessageType> newsTypeList = new ArrayList<MessageType>();

	public ViewPagerAdapter(FragmentManager fragmentManager, List<MessageType> newsTypeList) {
		super(fragmentManager);
		this.newsTypeList = newsTypeList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentStatePagerAdapter calls this when a page needs a fragment. It may destroy and
		// rebuild off-screen pages, so each call builds a fresh instance from the type's message
		// id.
		return ViewPagerMessageFragment.newInstance(newsTypeList.get(position).getMessageId());
	}
	
	@Override
	public int getCount() {
		return newsTypeList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return newsTypeList.get(position).getMessageName();
	}
	
}
