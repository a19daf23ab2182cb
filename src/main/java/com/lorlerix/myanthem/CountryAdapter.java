/*
 * Binds each selected country to a list row that shows its flag, name, continent and a play
 * button, and reuses recycled rows through a ViewHolder kept as the row's tag. The adapter shares
 * playback state with CountryListFragment and PlayClickListener. The static mCurrentPlayImageView
 * names the play button that receives level updates, and that button's tag holds its Country.
 * CountryBank supplies the playing country id and the player state, and each bind decides whether
 * the row becomes the active play button.
 */
package com.lorlerix.myanthem;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

class CountryAdapter extends ArrayAdapter<Country> {
    /**
     * Owning fragment. It supplies the activity for the inflater, resources and the CountryBank
     * singleton, and PlayClickListener reaches trackEvent through it.
     */
    final CountryListFragment fragment;

    public CountryAdapter(final CountryListFragment fragment, ArrayList<Country> countries) {
        // Resource id 0 is passed because getView inflates and fills every row itself.
        super(fragment.getActivity(), 0, countries);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Country c = this.getItem(position);
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.country_list_fragment, null);
            holder.flag = (ImageView)convertView.findViewById(R.id.country_list_item_CountryFlag);
            holder.name = (TextView)convertView.findViewById(R.id.country_list_item_CountryName);
            holder.continent = (TextView)convertView.findViewById(R.id.country_list_item_Continent);
            holder.playImage = (ImageView)convertView.findViewById(R.id.country_list_item_PlayImage);
            // Keeping the holder in the row's tag lets a recycled row skip the four findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // A recycled row may still be the active play button for another country. Example: the
            // row showed country 5 while 5 plays and now binds country 8. Its tag is 5, so the
            // current play view's tag is cleared and updatePlayLevel stops drawing levels for 5
            // onto the row that now shows 8.
            if(CountryListFragment.mCurrentPlayImageView != null) {
                Country tmpCountry = (Country)holder.playImage.getTag();
                if(tmpCountry != null && tmpCountry.getId() == CountryBank.getInstance(this.fragment.getActivity()).getPlayingCountryId() && c.getId() != CountryBank.getInstance(this.fragment.getActivity()).getPlayingCountryId()) {
                    CountryListFragment.mCurrentPlayImageView.setTag(null);
                }
            }
        }

        // File-based countries load their flag from CountryFlag_cache. Other countries decode the
        // drawable with the same name, scaled to the list flag width and height.
        if(c.isFileBased()) {
            File directory = this.fragment.getActivity().getDir("CountryFlag_cache", Context.MODE_PRIVATE);
            holder.flag.setImageBitmap(BitmapFactory.decodeFile(directory.getPath() + "/" + c.getCountryFlag() + ".png"));
        } else {
            holder.flag.setImageBitmap(ImageUtils.decodeSampledBitmap(this.fragment.getActivity().getResources(), this.fragment.getActivity().getResources().getIdentifier(c.getCountryFlag(), "drawable", this.fragment.getActivity().getPackageName()), this.fragment.getActivity().getResources().getInteger(R.integer.country_list_fragment_flag_width), this.fragment.getActivity().getResources().getInteger(R.integer.country_list_fragment_flag_height)));
        }

        holder.name.setText(c.getCountryName());
        holder.continent.setText(c.getContinentName());
        // Only the row whose id equals getPlayingCountryId gets the stored play level. Every other row
        // is reset to 0 because its view may have been recycled from the active row.
        if(CountryBank.getInstance(this.fragment.getActivity()).getPlayingCountryId() == c.getId()) {
            int playLevel = CountryBank.getInstance(this.fragment.getActivity()).getPlayerState();
            holder.playImage.setImageLevel(playLevel);
            // Levels 0 and 13 leave the static play view untouched. Any other level makes this
            // row's button the one updatePlayLevel writes to.
            if(playLevel != 0 && playLevel != 13) {
                // With no current play view, this row takes the role and the spinner task starts,
                // but only when the host is a CountryListActivity. Otherwise the reference just
                // moves to this row's button.
                if(CountryListFragment.mCurrentPlayImageView == null) {
                    Log.i("com.lorlerix.myanthem.CountryListFragment.LOG", "Setting mCurrentPlayImageView and starting the task");
                    holder.playImage.setTag(c);
                    CountryListFragment.mCurrentPlayImageView = holder.playImage;
                    FragmentActivity activity = this.fragment.getActivity();
                    if(activity instanceof CountryListActivity) {
                        ((CountryListActivity)activity).startSpinnerTask();
                    }
                } else {
                    Log.i("com.lorlerix.myanthem.CountryListFragment.LOG", "Setting mCurrentPlayImageView");
                    CountryListFragment.mCurrentPlayImageView = holder.playImage;
                }

                // Tagging the button with its country lets updatePlayLevel and later binds check
                // that it still belongs to the playing country.
                holder.playImage.setTag(c);
            }
        } else {
            holder.playImage.setImageLevel(0);
        }

        // A fresh listener on each bind ties the button to the country shown now, since the row
        // may have shown another one before.
        holder.playImage.setOnClickListener(new PlayClickListener(this, c));
        return convertView;
    }
}
