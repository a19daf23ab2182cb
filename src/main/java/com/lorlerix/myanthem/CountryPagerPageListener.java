/*
 * Keeps the activity's selected country and title in step with the page shown in the pager.
 */
package com.lorlerix.myanthem;

import android.support.v4.view.ViewPager;

class CountryPagerPageListener implements ViewPager.OnPageChangeListener
{
	final CountryPagerActivity activity;
	
	CountryPagerPageListener(CountryPagerActivity actualActivity)
	{
		activity = actualActivity;
	}
	
	@Override
	public void onPageScrolled(int position, float moved, int movedPix)
	{
		//Do nothing now
	}
	
	@Override
	public void onPageSelected(int position)
	{
		//Map position to the correct country
		activity.selectedCountry = activity.countries.get(position);
			
		// The title is changed only when the country has a continent name. Otherwise it keeps its
		// previous value.
		if(activity.selectedCountry.getContinentName() != null)
		{
			activity.setTitle(activity.selectedCountry.getCountryName());
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
		//Do nothing now
	}
}
