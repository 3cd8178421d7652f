/*
 * Supplies the two pages of a ViewPager on a contact card. Position 0 gives the number fragment
 * and any other position gives the ring fragment; each is built on first request with the same
 * activity and contact data, then cached.
 */
package com.a8.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.a8.data.ContactData;
import com.a8.view.PersonalCardNumFragment;
import com.a8.view.PersonalCardRingFragment;

/*
 * 联系人资料卡中有两种显示模块，即 号码和铃声。为了显示这两中情况，使用ViewPager。
 * 实现ViewPager中Item内容的生成
 * */
public class PersonalCardPagerAdapter extends FragmentPagerAdapter
{
	private PersonalCardNumFragment numFragment;
	private PersonalCardRingFragment ringFragment;
	private ContactData contactData;
	private Activity activity;
	
	public PersonalCardPagerAdapter(FragmentManager fm,Activity activity,ContactData contactData)
	{
		super(fm);
		this.contactData = contactData;
		this.activity = activity;
	}
	@Override
	public Fragment getItem(int position) 
	{
		Fragment fragment = null;
		if(position == 0)
		{
			// Cached so that repeated getItem calls return the same fragment instance.
			if(this.numFragment == null)
				this.numFragment = new PersonalCardNumFragment(activity,this.contactData);
			fragment = this.numFragment;
		}
		else
		{
			if(ringFragment == null)
				ringFragment = new PersonalCardRingFragment(activity, contactData);
			fragment = ringFragment;
		}
		return fragment;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	/**
	 * Returns null until getItem has been called for a position other than 0.
	 */
	public PersonalCardRingFragment getRingFragment()
	{
		return ringFragment;
	}	
}
