/*
 * Shows one movie's details for one theater: poster, title, rating, runtime, genre and synopsis,
 * plus a list of showtimes with a share icon on each row. onCreate reads the intent extras first,
 * then builds and wires the views, then fills them. The two radio buttons share one listener that
 * switches between the synopsis and the showtime list. A row's share icon stores the chosen time
 * and title in fields and slides up a share panel. The panel's text and mail buttons then read
 * those fields, so a row must be picked before either button can send anything useful.
 */
package com.ixnedor.ui.movies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Telephony;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.MovieTime;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class StaticMovieDetailsActivity extends DefaultGeneralActivity implements
		CompoundButton.OnCheckedChangeListener {
	public static final String EXTRA_MOVIE = "movie";
	public static final String EXTRA_THEATER = "theater";
	public static final String EXTRA_DAY_OFFSET = "dayOff";
	public static final String EXTRA_TIME = "time";
	/**
	 * Filled from the EXTRA_TIME parcelable list in loadExtra; updateGUI turns each entry into a
	 * trimmed display string.
	 */
	private List<MovieTime> timeList; 
	private Movie movie;
	private MovieTheater theater;
	private ImageView imageMovie;
	private CustomTextView textSynopsis;
	private ListView showTimesListView;
	private RadioButton radioButtonDescription;
	private RadioButton radioButtonTime;

	private Typeface myTypefaceRobotLight;
	
	//For share time
	private int shareHeight;
	private RelativeLayout llShare;
	private Button btnCancel;
	private Button btnText;
	private Button btnMail;
	/**
	 * Set by a showtime row's share icon and read by the text and mail buttons.
	 */
	private String selTimeToShare; 
	private String selMovieToShare;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Font path
		myTypefaceRobotLight = Typeface.createFromAsset(getAssets(),
				getResources().getString(R.string.custom_font_2));

		// The order matters: initGUI's ticket button reads theater, and updateGUI reads movie and
		// timeList, so the extras must be loaded first.
		loadExtra();
		initGUI();
		updateGUI();
	}

	protected void loadExtra() {
		Intent intent = getIntent();
		this.movie = intent.getParcelableExtra(EXTRA_MOVIE);
		this.theater = intent.getParcelableExtra(EXTRA_THEATER);
		
		timeList = new ArrayList<MovieTime>();
		// The loop below requires the intent to carry the EXTRA_TIME list; each element is cast to
		// MovieTime.
		List<Parcelable> parcelableList = intent.getParcelableArrayListExtra(EXTRA_TIME);
		for (Parcelable parcelable : parcelableList) {
			timeList.add((MovieTime) parcelable);
		}

	}

	protected void initGUI() {
		// Update Layout here
		setContentResource(R.layout.movie_static_details);

		// Update Title Text
		this.tvMainTitle.setText(R.string.MOVIES);

		imageMovie = (ImageView) this.findViewById(R.id.imageMovies);
		textSynopsis = (CustomTextView) this.findViewById(R.id.text_synopsis);
		showTimesListView = (ListView) this.findViewById(R.id.showtimes_list);
		radioButtonDescription = (RadioButton) this
				.findViewById(R.id.radio_button_description);
		radioButtonTime = (RadioButton) this
				.findViewById(R.id.radio_button_show_time);
		radioButtonDescription.setOnCheckedChangeListener(this);
		radioButtonTime.setOnCheckedChangeListener(this);

		llShare = (RelativeLayout) findViewById(R.id.llShare);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnText = (Button) findViewById(R.id.btnText);
		btnMail = (Button) findViewById(R.id.btnMail);

		// fill height numbers dynamically for radio buttons
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int widthDisplay = display.getWidth();
		// Integer division scales the button height to screen width: a 720 px display gives 720 /
		// 2 / 160 = 2, so reallyHeight is 108 and the radio buttons get 123 px.
		final int factor = widthDisplay / 2 / 160;

		int reallyHeight = factor * 54;
		// height for the selected options (description / show timings)
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, reallyHeight + 15, 1);

		radioButtonDescription.setLayoutParams(params);
		radioButtonTime.setLayoutParams(params);
		
		// measure the share panel once laid out, then hide it
		 llShare.post(new Runnable() {

		     @Override
		     public void run() {
		    	 shareHeight = llShare.getHeight();
		    	 llShare.setVisibility(View.GONE);
		     }
		 });
		 
		// buy tickets now
		ImageView buttonBuyTickets = (ImageView) this
				.findViewById(R.id.button_bay_ticket_online);

		int unitHeight = reallyHeight / 46;// image_height is 46

		params = new LinearLayout.LayoutParams(widthDisplay / 2 + 15,
				reallyHeight);
		params.leftMargin = 5;
		params.bottomMargin = 5;
		params.topMargin = 20;

		buttonBuyTickets.setLayoutParams(params);

		// Only theaters with online ticketing get the button; without a theater there is none.
		if (theater != null && theater.isOnlineTicketing()) {
			buttonBuyTickets.setVisibility(View.VISIBLE);
			buttonBuyTickets.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(StaticMovieDetailsActivity.this,
							ModalWebViewActivity.class);
					// The query is appended straight to the ticket URL; showdate is the day-offset
					// extra, defaulting to 0, so an offset of 1 sends "&showdate=1".
					intent.putExtra("url", theater.getTicketUrl() + "?house_id="
							+ theater.getId() + "&movie_id=" + movie.getMovieId()+"&showdate="+getIntent().getIntExtra(EXTRA_DAY_OFFSET, 0));
					startActivity(intent);
				}
			});
		} else {
			buttonBuyTickets.setVisibility(View.GONE);
		}

		ImageView backButton = (ImageView) this.findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideORShowShare(false);
			}
		});

		// SEND IN TEXT
		btnText.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideORShowShare(false);
				String smsText = "Movie: "+selMovieToShare+"\nShowtime: "+selTimeToShare;
				// KitKat and later send plain text via ACTION_SEND, pinned to the default SMS app
				// when one is set; older versions open an sms: URI with the text in the sms_body
				// extra.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(StaticMovieDetailsActivity.this);
				    Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    sendIntent.setType("text/plain");
				    sendIntent.putExtra(Intent.EXTRA_TEXT, 
							    smsText);
				    if (defaultSmsPackageName != null)
				    {
				        sendIntent.setPackage(defaultSmsPackageName);
				    }
				    startActivity(sendIntent);

				}
				else
				{
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				    sendIntent.setData(Uri.parse("sms:"));
				    sendIntent.putExtra("sms_body", smsText);
				    startActivity(sendIntent);
				}
			}
		});
		
		// SEND IN MAIL		
		btnMail.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideORShowShare(false);
				
				// The mailto: intent carries the movie title as subject and only the showtime in
				// the body.
				Intent Email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
			    Email.putExtra(Intent.EXTRA_SUBJECT, movie.getTitle());
			    Email.putExtra(Intent.EXTRA_TEXT, "Showtime: "+selTimeToShare);
			    startActivity(Email);
			}
		});
		
	}

	protected void updateGUI() {
		// With no movie, nothing is filled in and no radio button is checked, so neither the
		// synopsis nor the list is switched on by this method.
		if (movie != null) {
			if(movie.getPhotos()!=null)
				ImageLoaderHelper
					.displayImage(movie.getPhotos(), imageMovie);
			
			TextView textMovieTitle = (TextView) this.findViewById(R.id.text_movie_name);
			CustomTextView textRuntime = (CustomTextView) this.findViewById(R.id.text_runtime);
			TextView textGenre = (TextView) this.findViewById(R.id.text_genre);

			textMovieTitle.setTypeface(myTypefaceRobotLight, Typeface.BOLD);
			textRuntime.setTypeface(myTypefaceRobotLight, Typeface.BOLD);
			textGenre.setTypeface(myTypefaceRobotLight, Typeface.BOLD);

			textSynopsis.setTypeface(myTypefaceRobotLight);

			textMovieTitle.setText(movie.getTitle());
			textRuntime.setText(movie.getRating() + " | "+movie.getRunningTime());
			textGenre.setText(movie.getGenre());
			textSynopsis.setText(movie.getSynopsis());

			List<String> showTimesList = new ArrayList<String>();
			for (MovieTime time : timeList) {
				showTimesList.add(time.getTime().trim());
			}
			showTimesListView.setAdapter(new TimingsAdapter(showTimesList));
			showTimesListView.setScrollContainer(true);
			
			// Checking this fires onCheckedChanged, which hides the synopsis and shows the
			// showtime list as the initial tab.
			radioButtonTime.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (radioButtonDescription.getId() == buttonView.getId() && isChecked) {
			textSynopsis.setVisibility(View.VISIBLE);
			showTimesListView.setVisibility(View.GONE);
		} else if (radioButtonTime.getId() == buttonView.getId() && isChecked) {
			textSynopsis.setVisibility(View.GONE);
			showTimesListView.setVisibility(View.VISIBLE);
		}

	}

	/***
	 * List adapter for the show times, each with a share button.
	 ***/

	class TimingsAdapter extends BaseAdapter 
	{
		private List<String> list;

		public TimingsAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; only new rows are inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.showtimes_textview, null);
			}

			TextView tvTime = (TextView) convertView.findViewById(R.id.text_show_times);
			ImageView ivShare = (ImageView)convertView.findViewById(R.id.ivShare);

			tvTime.setText(list.get(position));
			// The time is stored as the icon's tag so the click handler reads the value bound to
			// that view, even after the row is recycled for another position.
			ivShare.setTag(list.get(position));
			ivShare.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					selTimeToShare = v.getTag().toString();
					selMovieToShare = movie.getTitle();
					
					hideORShowShare(true);
				}
			});
			
			return convertView;
		}
	}

	private void hideORShowShare(final boolean isShow)
	{
		llShare.setVisibility(View.VISIBLE);
		
		Animation anim = null;
		if(isShow)
			anim = new TranslateAnimation(0, 0, shareHeight, 0);
		else
			anim = new TranslateAnimation(0, 0, 0, shareHeight);
			
	    anim.setDuration(500);
	    anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) 
			{}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if(!isShow)
					llShare.setVisibility(View.GONE);
			}
		});
	    llShare.startAnimation(anim);
	}
}
