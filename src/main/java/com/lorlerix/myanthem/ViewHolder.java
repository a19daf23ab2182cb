/*
 * Caches one row's four views, which CountryAdapter keeps as the row's tag.
 */
package com.lorlerix.myanthem;

import android.widget.ImageView;
import android.widget.TextView;

 class ViewHolder {
    ImageView flag;
    TextView name;
    TextView continent;
    ImageView playImage;

    ViewHolder() {
    }
}
