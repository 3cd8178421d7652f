/*
 * Supplies the two registration pages to a ViewPager. DeviceModel.getFirstRegisterWay() sets their
 * order: when it returns 0, RegisterViewOfIdentiCode comes first, and otherwise RegisterViewOfSms
 * does.
 */
package com.a8.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.a8.model.DeviceModel;
import com.a8.view.RegisterViewOfIdentiCode;
import com.a8.view.RegisterViewOfSms;

public class RegisterPagerAdapter extends FragmentPagerAdapter {

	private RegisterViewOfIdentiCode identiCodeFragment;
	private RegisterViewOfSms smsFragment;

	public RegisterPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// 首选注册方式决定两页的顺序
		if (DeviceModel.getFirstRegisterWay() == 0) {
			if (position == 0) {
				// Each fragment is created once and reused, so every request for it returns the
				// same instance.
				if (identiCodeFragment == null) {
					identiCodeFragment = new RegisterViewOfIdentiCode();
				}
				return identiCodeFragment;
			} else {
				if (smsFragment == null) {
					smsFragment = new RegisterViewOfSms();

				}
				return smsFragment;
			}
		}
		else {
			if (position == 0) {
				if (smsFragment == null) {
					smsFragment = new RegisterViewOfSms();

				}
				return smsFragment;
			} else {
				if (identiCodeFragment == null) {
					identiCodeFragment = new RegisterViewOfIdentiCode();
				}
				return identiCodeFragment;
			}
		}

	}

	@Override
	public int getCount() {
		// The count is fixed at two, so every position other than 0 maps to the second page.
		return 2;
	}

}
