package com.lorlerix.myanthem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorlerix.myanthem.data.Country;
import com.lorlerix.myanthem.data.CountryBank;
import com.lorlerix.utils.AutoResizeTextView;
import com.lorlerix.utils.ToastStyler;

import java.io.File;

/**
 * One pager page per country: the id comes from the arguments and the text from one anthem row in
 * the database.
 */
public class CountryDetailFragment extends Fragment
{
	public Country country;
	
	//Titel, flag etc.
	private AutoResizeTextView countryName;
	private TextView continentLabel;
	ImageView flagImage;
	
	private ImageView playImage;
	ImageView ringtoneImage;
	
	//Expanded flag
	Animator 		zoomAnimator;
	private ImageView 			expandedFlagImage;
	private FrameLayout 		expandedFlagContainer;
	
	//Anthem info views
	private TextView anthemTitle;
	private TextView anthemTitleEnglish;
	private TextView anthemComposer;
	private TextView anthemAdoptionDate;
	private TextView anthemDescription;
	private TextView anthemLyrics;
	private TextView anthemLyricsEnglish;
	private TextView sectionHeading;

	/**
	 * The system "short" animation time duration, in milliseconds. This
	 * duration is ideal for subtle animations or animations that occur
	 * very frequently.
	 */
	int animationDuration;
	
	/**
	 * Factory method that takes a country id and creates a CountryDetailFragment
	 * @param countryId the id of the Country to show
	 * @return Returns the fragment that shows the content of the selected country
	 */
	public static CountryDetailFragment newInstance(int countryId)
	{
		//Put the passed in country id as an argument in a Bundle
		Bundle args = new Bundle();
		// onCreate passes it to getCountryById. The key must match the one CountryPagerActivity
		// reads from its intent.
		args.putInt("com.lorlerix.myanthen.country_fragment.country_id", countryId);
		
		//Create fragment and add the Bundle to it as arguments
		CountryDetailFragment cf = new CountryDetailFragment();
		cf.setArguments(args);
		
		return cf;
	}
	
	/**
	 * Takes a flag and zoom in to it in a full screen view
	 *
	 * @param thumbView The View that represents the flag in thumbnail view from which to animate
	 * @param flagDrawableId The raw flag resource ID of the drawable to use as expanded flag
	 */
	@SuppressLint("NewApi")
	final void zoomFlagToExpanded(final View thumbView, int flagDrawableId)
	{
		//If there's an animation in progress, cancel it
		//immediately and proceed with this one
		if (zoomAnimator != null)
		{
			zoomAnimator.cancel();
		}
		
		//Load the flag into the expanded flag view
		final ImageView expandedImage = expandedFlagImage;
		expandedImage.setImageResource(flagDrawableId);
		
		//calculate the starting and ending bounds for the zoomed-in flag
		//Bounds are stored as global visible rectangles that start at the
		//root view coordinates(i.e. screen) iso of the view's own coordinates
		//system.
		final Rect startBounds = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();
		
		//The start is the bounds of the small flag, the end bounds is for the
		//large flag
		thumbView.getGlobalVisibleRect(startBounds);
		// globalOffset receives the container's screen origin. Subtracting it makes both rects
		// relative to the container, where the expanded image's X and Y live. With the container
		// at (0,200) and the thumbnail at (40,260), the start is (40,60).
		expandedFlagContainer.getGlobalVisibleRect(finalBounds, globalOffset);
		
		//Translate the coordinate system to the global frame
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);
		
		//Adjust the start bounds to be the same aspect ratio
		//as the final bounds using the "center crop" technique
		
		float startScale;
		// Center-crop example: final bounds 1000x500, thumbnail 100x100. The final bounds are
		// wider, so startScale = 100/500 = 0.2, startWidth = 200 and deltaWidth = 50. The start
		// bounds grow to 200x100, the final aspect ratio.
		if ((float) finalBounds.width() / finalBounds.height()
				> (float) startBounds.width() / startBounds.height())
		{
			//Extend start bounds horizontally
			startScale = (float) startBounds.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startBounds.width()) / 2;
			// Rect fields are ints, so the compound assignment truncates the float delta. A delta
			// of 12.5 taken from a left of 40 gives 27.
			startBounds.left -= deltaWidth;
			startBounds.right += deltaWidth;
		}
		else
		{
  			//Extend start bounds vertically
			startScale = (float) startBounds.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startBounds.height()) / 2;
			startBounds.top -= deltaHeight;
			startBounds.bottom += deltaHeight;
		}
		
		//Hide the thumbnail and show the zoomed-in view.
		//When the animation begins, it will position the zoomed-in view in the place of the
		//thumbnail
		thumbView.setAlpha(0f);
		// The thumbnail was made transparent rather than GONE, so the layout does not shift while
		// the expanded flag covers it.
		expandedImage.setVisibility(View.VISIBLE);
		
		//Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left corner
		//of the zoomed-in view(the default is the center of the view)
		expandedImage.setPivotX(0f);
		expandedImage.setPivotY(0f);
		
		//Construct and run the parallel animation of the four translation and
		//scale properties(X, Y, SCALE_X, and SCALE_Y)
		AnimatorSet set = new AnimatorSet();
		// With the pivot at the top-left, animating X and Y from the start corner and scale from
		// startScale to 1 makes the image begin exactly over the widened start bounds.
		set
		.play(ObjectAnimator.ofFloat(expandedImage, View.X, startBounds.left, finalBounds.left))
		.with(ObjectAnimator.ofFloat(expandedImage, View.Y, startBounds.top, finalBounds.top))
		.with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1f))
		.with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale, 1f));
		set.setDuration(animationDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorEndListener(this));
		set.start();
		zoomAnimator = set;
		
		//Upon clicking the zoomed-in flag, it should zoom back down
		//to the original bounds and show the thumbnail instead of
		//the expanded flag
		final float startScaleFinal = startScale;
		// The same startBounds and startScale are handed on, so zooming back returns to the bounds
		// computed here.
		expandedImage.setOnClickListener
		(
			new FlagZoomClickListener
			(
				this, expandedImage,
				startBounds, startScaleFinal,
				thumbView
			)
		);
	}
	
	
	/**
	 * getActivity() is null once the fragment is detached, so this works only while attached.
	 */
	final void trackEvent(String category, String action, String label, long value)
	{
		GaAnalytics application = (GaAnalytics) getActivity().getApplication();
	    Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
	    tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}
	
	/**
	 * Update the image of the specified Id with current state
	 * @param buttonIdToUpdate 0 for the play button, 1 for the ringtone button
	 */
	public void updateButtonImage(int buttonIdToUpdate)
	{
		// The views exist only after onCreateView, hence the null checks. Ids other than 0 and 1
		// are ignored.
		switch (buttonIdToUpdate)
		{
			case 0:
				if(playImage != null)
				{
					Log.d("com.lorlerix.myanthem.CountryFragment.LOG", "Update play button with Id " + String.valueOf(buttonIdToUpdate));
					// Shows the global player state whichever country is playing.
					// CountryPagerActivity.refreshCurrentFragment decides when this is called.
					playImage.setImageLevel(CountryBank.getInstance(getActivity()).getPlayerState());
				}
				break;
			case 1:
				if(ringtoneImage != null)
				{
					Log.d("com.lorlerix.myanthem.CountryFragment.LOG", "Update ringtone button with Id " + String.valueOf(buttonIdToUpdate));
					if (CountryBank.getInstance(getActivity()).isRingtoneSet()) ringtoneImage.setImageLevel(1);
					else ringtoneImage.setImageLevel(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * onCreateView requires getCountryById to have returned a country here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int countryId;
		
		//Get country ID from arguments since attached to activity
		countryId = getArguments().getInt("com.lorlerix.myanthen.country_fragment.country_id");
		
		//Get the country with the given ID
		country = CountryBank.getInstance(getActivity()).getCountryById(countryId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		long fragmentCreationStart = SystemClock.uptimeMillis();
		// Sent on every view creation. The pager destroys and recreates pages as they leave and
		// re-enter range, so one country can be logged several times. The event value is the
		// country id.
		trackEvent("Countries", "Anthem detail view",country.getCountryName(),country.getId());
		View v = inflater.inflate(R.layout.country_fragment, parent, false);
		
        Cursor anthemCursor = CountryBank.getInstance(getActivity()).getDatabase().queryAnthemDetails(country.getId());
        // Only the first row is read; the columns below are fetched from it by name, and the
        // cursor is closed at the end.
        anthemCursor.moveToFirst();
        
        
        continentLabel = (TextView) v.findViewById(R.id.country_fragment_Continent);
        continentLabel.setText(country.getContinentName());
        
		flagImage = (ImageView) v.findViewById(R.id.country_fragment_CountryFlag);
		
		if(country.isFileBased())//File based country
		{
			// File-based flags are read from the app-private "CountryFlag_cache" directory as the
			// flag name plus ".png". decodeFile returns null for a missing file, which leaves the
			// image empty.
			File directory = getActivity().getDir("CountryFlag_cache", Context.MODE_PRIVATE);
			Bitmap bmp=BitmapFactory.decodeFile(directory.getPath()+"/"+country.getCountryFlag()+".png");
			flagImage.setImageBitmap(bmp);
		}
		else//Resource based country
		{			
			// Resource flags are looked up by name at runtime and decoded down to the width and
			// height integer resources.
			flagImage.setImageBitmap
			(
				com.lorlerix.utils.ImageUtils.decodeSampledBitmap
				(
					getActivity().getResources(), getActivity().getResources().getIdentifier(country.getCountryFlag(),"drawable", getActivity().getPackageName()),
					getActivity().getResources().getInteger(R.integer.country_fragment_flag_width), getActivity().getResources().getInteger(R.integer.country_fragment_flag_height)
				)
			);
        }
		
		//Retrieve the views for the expanded flag
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Before ICE_CREAM_SANDWICH the expanded views and animationDuration stay unset, and
			// the flag thumbnail gets no click listener.
			expandedFlagContainer = (FrameLayout) v.findViewById(R.id.country_fragment_Container);
			expandedFlagImage = (ImageView) v.findViewById(R.id.country_fragment_CountryFlagExpandedImage_View);
			
			//Hook up clicks on the thumbnail views
			flagImage.setOnClickListener(new FlagClickListener(this));
			
			//Retrieve and cache the system's default "short" animation time.
			animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		}
		
		playImage = (ImageView) v.findViewById(R.id.country_fragment_PlayImage);
		// Only the playing country's page shows the player state. Every other page starts at level
		// 0, which is set before the listener is attached.
		if(CountryBank.getInstance(getActivity()).getPlayingCountryId() == country.getId())//we are about to attach and "touch" player for the given country
		{
			//make sure to update button to reflect the correct state before listener is attached
			playImage.setImageLevel(CountryBank.getInstance(getActivity()).getPlayerState());
		}
		else
		{
			playImage.setImageLevel(0);
		}
		
		playImage.setOnClickListener(new PlayButtonClickListener(this));
		
		ringtoneImage = (ImageView) v.findViewById(R.id.country_fragment_RingtoneImage);
		// isRingtoneSet takes no country, so every page shows the same ringtone state.
		if(CountryBank.getInstance(getActivity()).isRingtoneSet())//ringtone was set
		{
			ringtoneImage.setImageLevel(1);
		}
		else
		{
			ringtoneImage.setImageLevel(0);
		}
		
		ringtoneImage.setOnClickListener(new RingtoneButtonClickListener(this));
		
        countryName = (AutoResizeTextView) v.findViewById(R.id.country_fragment_CountryName);
        countryName.setText(country.getCountryName());
        countryName.resizeText();
        
		anthemTitle = (TextView) v.findViewById(R.id.country_fragment_AnthemTitle);
		String anthemTitleText = anthemCursor.getString(anthemCursor.getColumnIndex("title"));
		anthemTitle.setText(anthemTitleText);
		
		anthemTitleEnglish = (TextView) v.findViewById(R.id.country_fragment_AnthemTitleEnglish);
		sectionHeading = (TextView) v.findViewById(R.id.country_fragment_AnthemTitleEnglishHeading);
		TextView dashedLline = (TextView) v.findViewById(R.id.country_fragment_dashed_line1);
		ToastStyler.style(dashedLline);
		String anthemTitleEnglishText = anthemCursor.getString(anthemCursor.getColumnIndex("title_english"));
		anthemTitleEnglish.setText(anthemTitleEnglishText);
		// The exact text "N/A" hides the value, its heading and its dashed line. sectionHeading
		// and dashedLline are reused for every section, so each block must reassign both before
		// its check.
		if(anthemTitleEnglishText.equals("N/A"))
		{
			anthemTitleEnglish.setVisibility(View.GONE);
			sectionHeading.setVisibility(View.GONE);
			dashedLline.setVisibility(View.GONE);
		}
		
		anthemComposer = (TextView) v.findViewById(R.id.country_fragment_AnthemComposer);
		sectionHeading = (TextView) v.findViewById(R.id.country_fragment_AnthemComposerHeading);
		dashedLline = (TextView) v.findViewById(R.id.country_fragment_dashed_line2);
		ToastStyler.style(dashedLline);
		String anthemComposerText = anthemCursor.getString(anthemCursor.getColumnIndex("composer"));
		anthemComposer.setText(anthemComposerText);
		if(anthemComposerText.equals("N/A"))
		{
			anthemComposer.setVisibility(View.GONE);
			sectionHeading.setVisibility(View.GONE);
			dashedLline.setVisibility(View.GONE);
		}
		
		anthemAdoptionDate = (TextView) v.findViewById(R.id.country_fragment_AnthemAdoptionDate);
		sectionHeading = (TextView) v.findViewById(R.id.country_fragment_AnthemAdoptionDateHeading);
		dashedLline = (TextView) v.findViewById(R.id.country_fragment_dashed_line3);
		ToastStyler.style(dashedLline);
		String anthemAdoptionDateText = anthemCursor.getString(anthemCursor.getColumnIndex("adoption_date"));
		anthemAdoptionDate.setText(anthemAdoptionDateText);
		if(anthemAdoptionDateText.equals("N/A"))
		{
			anthemAdoptionDate.setVisibility(View.GONE);
			sectionHeading.setVisibility(View.GONE);
			dashedLline.setVisibility(View.GONE);
		}
		
		anthemDescription = (TextView) v.findViewById(R.id.country_fragment_AnthemDescription);
		sectionHeading = (TextView) v.findViewById(R.id.country_fragment_AnthemDescriptionHeading);
		dashedLline = (TextView) v.findViewById(R.id.country_fragment_dashed_line4);
		ToastStyler.style(dashedLline);
		String anthemDescriptionText = anthemCursor.getString(anthemCursor.getColumnIndex("anthem_description"));
		anthemDescription.setText(anthemDescriptionText);
		if(anthemDescriptionText.equals("N/A"))
		{
			anthemDescription.setVisibility(View.GONE);
			sectionHeading.setVisibility(View.GONE);
			dashedLline.setVisibility(View.GONE);
		}
		
		anthemLyrics = (TextView) v.findViewById(R.id.country_fragment_AnthemLyrics);
		sectionHeading = (TextView) v.findViewById(R.id.country_fragment_AnthemLyricsHeading);
		dashedLline = (TextView) v.findViewById(R.id.country_fragment_dashed_line5);
		ToastStyler.style(dashedLline);
		String anthemLyricsText = anthemCursor.getString(anthemCursor.getColumnIndex("lyrics"));
		anthemLyrics.setText(anthemLyricsText);
		if(anthemLyricsText.equals("N/A"))
		{
			anthemLyrics.setVisibility(View.GONE);
			sectionHeading.setVisibility(View.GONE);
			dashedLline.setVisibility(View.GONE);
		}
		
		anthemLyricsEnglish = (TextView) v.findViewById(R.id.country_fragment_AnthemLyricsEnglish);
		sectionHeading = (TextView) v.findViewById(R.id.country_fragment_AnthemLyricsEnglishHeading);
		dashedLline = (TextView) v.findViewById(R.id.country_fragment_dashed_line6);
		ToastStyler.style(dashedLline);
		String anthemLyricsEnglishText = anthemCursor.getString(anthemCursor.getColumnIndex("lyrics_english"));
		anthemLyricsEnglish.setText(anthemLyricsEnglishText);
		if(anthemLyricsEnglishText.equals("N/A"))
		{
			anthemLyricsEnglish.setVisibility(View.GONE);
			sectionHeading.setVisibility(View.GONE);
			dashedLline.setVisibility(View.GONE);
		}
		
		anthemCursor.close();
		long fragmentCreationEnd = SystemClock.uptimeMillis();
		Log.d("com.lorlerix.myanthem.CountryFragment.LOG", "CountryFragment onCreateView() duration: " + String.valueOf(fragmentCreationEnd - fragmentCreationStart) + " ms");
		return v; 
	}
}
