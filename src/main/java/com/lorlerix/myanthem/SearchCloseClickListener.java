package com.lorlerix.myanthem;

import android.util.Log;
import android.view.View;
import android.widget.EditText;


class SearchCloseClickListener implements View.OnClickListener {
    final CountryListActivity activity;

    SearchCloseClickListener(CountryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.d("com.lorlerix.myanthem.CountryListActivity.LOG",
                "Search close button clicked");

        // get the search text, clear it & collapse the search view
        final EditText et = (EditText) activity.findViewById(R.id.search_src_text);
        // The text field is looked up before collapsing and cleared afterwards. The title is then
        // rebuilt from the current filter.
        activity.collapseSearchView();
        et.setText("");
        //set the action bar title to selected filter option
        activity.getSupportActionBar().setTitle(activity.buildActionBarTitle());
    }
}
