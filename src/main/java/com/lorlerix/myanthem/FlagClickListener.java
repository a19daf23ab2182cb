/*
 * Zooms the country flag when it is tapped: it resolves the drawable id from the country's flag
 * name, hands it with the flag view to the fragment's zoom method, then sends an analytics event.
 */
package com.lorlerix.myanthem;

import android.view.View;

class FlagClickListener implements View.OnClickListener {
    final CountryDetailFragment fragment;

    FlagClickListener(CountryDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getIdentifier returns 0 when no drawable has that name.
        int flagId = fragment.getActivity().
                getResources().
                getIdentifier(fragment.country.getCountryFlag(),
                        "drawable",
                        fragment.getActivity().getPackageName());

        //zoom in the country flag
        fragment.zoomFlagToExpanded(fragment.flagImage, flagId);

        //send GoogleAnalytics event
        fragment.trackEvent("Countries",
                "Flag zoom",
                fragment.country.getCountryName(),
                fragment.country.getId());
    }
}
