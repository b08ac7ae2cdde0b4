/*
 * Shows one job passed in by intent and offers a slide-up panel to share it by email or text
 * message. onCreate reads the job from the extras before initViews, which fills the text views
 * from it, so that order is required. The share panel is measured after its first layout and then
 * hidden. hideORShowShare uses that stored height to slide the panel in and out, and the click
 * handler routes every share-related button through it.
 */
package com.ixnedor.ui.job;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.model.job.JobItem;
import com.galbenix.ui.DefaultGeneralActivity;

public class JobDescriptionActivity extends DefaultGeneralActivity implements
		View.OnClickListener {

	private ImageView ivBack, ivShare;
	private TextView tvJobName, tvRetailerName, tvJobDescription;
	/**
	 * Key under which the caller puts a Parcelable JobItem; loadExtras reads it back with
	 * getParcelable.
	 */
	public static final String EXTRAS_JOB_ITEM = "EXTRA_JOB_ITEM";
	private JobItem jobItem;
	private RelativeLayout llShare;
	private LinearLayout llShareView;
	private Button btnCancel, btnText, btnMail, tvShareTitle;
	/**
	 * Height of llShare in pixels, captured after first layout; it stays 0 until then, in which
	 * case the panel shows and hides without moving.
	 */
	private int shareHeight;

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.job_details);

		tvMainTitle.setText(getString(R.string.Jobs));

		mActivity = this;
		// Must run before initViews, which dereferences jobItem.
		loadExtras();
		initViews();

	}

	private void initViews() {
		tvJobName = (TextView) findViewById(R.id.tvJobName);
		tvRetailerName = (TextView) findViewById(R.id.tvRetailerName);
		tvJobDescription = (TextView) findViewById(R.id.tvJobDesc);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		llShare = (RelativeLayout) findViewById(R.id.llShare);
		llShareView = (LinearLayout) findViewById(R.id.llShareView);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnText = (Button) findViewById(R.id.btnText);
		btnMail = (Button) findViewById(R.id.btnMail);
		tvShareTitle = (Button) findViewById(R.id.tvShareTitle);

		tvShareTitle.setVisibility(View.GONE);

		tvJobName.setText(jobItem.getCol0());

		if (jobItem.getRetailerName() != null) {
			// Shows "retailer | Col3" when a retailer is set, otherwise just Col3; the list rows
			// use the same format.
			tvRetailerName.setText(jobItem.getRetailerName() + " | "
					+ jobItem.getCol3());
		} else {
			tvRetailerName.setText(jobItem.getCol3());
		}

		tvJobDescription.setText(jobItem.getCol1() + "\n\n" + jobItem.getCol2());

		// Measure the share panel once laid out, then hide it
		llShare.post(new Runnable() {

			@Override
			public void run() {
				// The panel is still visible here, so getHeight gives its real laid-out height;
				// hiding it afterwards keeps that value.
				shareHeight = llShare.getHeight();

				llShare.setVisibility(View.GONE);
				llShareView.setVisibility(View.GONE);
			}
		});

		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnMail.setOnClickListener(this);
		btnText.setOnClickListener(this);
		llShareView.setOnClickListener(this);

	}

	private void loadExtras() {
		// Assumes the intent carries an extras bundle; getExtras returns null otherwise.
		jobItem = (JobItem) getIntent().getExtras().getParcelable(
				EXTRAS_JOB_ITEM);
	}

	@Override
	public void onClick(View v) {
		Intent myIntent, smsIntent;
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivShare:
			hideORShowShare(true);
			break;
		case R.id.llShareView:
			hideORShowShare(false);
			break;
		case R.id.btnMail:
			// Each share button closes the panel before launching the other app.
			hideORShowShare(false);

			// A bare mailto: URI opens a mail composer with no recipient; the subject is the
			// retailer name and the body is Col1.
			myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri
					.parse("mailto:"));
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					jobItem.getRetailerName());
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					jobItem.getCol1());
			startActivity(myIntent);

			break;
		case R.id.btnText:
			hideORShowShare(false);

			smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body", jobItem.getCol1());
			startActivity(smsIntent);

			break;
		case R.id.btnCancel:
			hideORShowShare(false);
			break;

		default:
			break;
		}

	}

	private void hideORShowShare(final boolean isShow) {
		// Both views are made visible even when hiding, so the slide-out animation can be seen;
		// they are set GONE again only when it ends.
		llShare.setVisibility(View.VISIBLE);
		llShareView.setVisibility(View.VISIBLE);

		Animation anim = null;

		if (isShow) {
			// Starts shareHeight pixels below its place and moves up to it; the hide case reverses
			// this.
			anim = new TranslateAnimation(0, 0, shareHeight, 0);
		} else {
			anim = new TranslateAnimation(0, 0, 0, shareHeight);
		}

		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isShow) {
					llShare.setVisibility(View.GONE);
					llShareView.setVisibility(View.GONE);
				}

			}
		});

		llShare.startAnimation(anim);
	}

}
