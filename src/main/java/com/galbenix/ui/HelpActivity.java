/*
 * Shows help pages one at a time, with previous and next pager buttons. The pages come from a Help
 * parcelable passed in the intent. When the "requestHelp" extra is true, they come instead from a
 * LoadHelpTask, and the activity pages through the first element of its result. Both paths share
 * the index field. Each click handler changes index and redraws through the matching updateGUI,
 * which rebinds the handlers, refreshes the pager and fills in the title and text. initGUI
 * disables the pager buttons, and only updateNavigator enables them again.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Help;
import com.galbenix.task.LoadHelpTask;
import com.galbenix.task.TaskListener;

public class HelpActivity extends DefaultGeneralActivity
    {
    /**
     * Pages received through the intent; only the no-argument updateGUI and updateNavigator read
     * it, and it may be null when help is requested instead.
     */
    private Help help;
    private boolean requestHelp;
    /**
     * Zero-based position of the page on screen; the click handlers keep it between 0 and the page
     * count minus one.
     */
    private int index;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);		
	initGUI();
	// With neither a Help extra nor requestHelp, nothing is drawn and both pager buttons stay
	// disabled from initGUI.
	if (loadExtras())
	    {
	    // A load request takes precedence over a Help object passed in the same intent.
	    if (requestHelp)
		{
		loadData();
		}
	    else if (help.size() > 0)
		{
		// An empty Help leaves the screen blank, because updateGUI would read page 0.
		index = 0;
	        updateGUI();
		}
	    }
	}
    private boolean loadExtras()
	{
	Intent intent = getIntent();
	if (intent != null)
	    {
	    help = (Help) intent.getParcelableExtra("help");
	    requestHelp = intent.getBooleanExtra("requestHelp", false);
	    }
	// True when there is something to show: a passed Help or a request to load one.
	return help != null || requestHelp;
	}
	private void loadData()
	{
	TaskListener<com.galbenix.lang.Help> listener;
	LoadHelpTask task;
	listener = new TaskListener<com.galbenix.lang.Help>()
	    {
	    @Override
	    public void onComplete(com.galbenix.lang.Help result)
		{
		// Only a result with a non-null first element is shown; otherwise the pager stays
		// disabled.
		if ((result != null) && (result.get(0) != null))
		    {
		    index = 0;
		    updateGUI(result);	
		    }	
		}
	    };
	task = new LoadHelpTask(this, listener);
	task.execute();	
	}
    private void initGUI()
	{	
	setBackButton(HEADER_LEFT_BUTTON);
	setHomeButton(HEADER_RIGHT_BUTTON);
	setContentResource(R.layout.dynamic_paragraph);
	setFooterResource(R.layout.default_footer);
	setFooter(R.layout.pager);
	// Disabled until a page is drawn, so no click can reach help before it holds data.
	findViewById(R.id.pager_previous_page).setEnabled(false);
	findViewById(R.id.pager_next_page).setEnabled(false);
	}
	private void updateGUI()
	{
	// Each redraw sets the listener again, replacing the previous one.
	findViewById(R.id.pager_previous_page).setOnClickListener(new android.view.View.OnClickListener()
	    {
	    @Override
	    public void onClick(View v)
		{
		if (index > 0)
		    {
	    	    index --;	    	    
		    updateGUI();
		    }
	    	}	
	    });
	findViewById(R.id.pager_next_page).setOnClickListener(new android.view.View.OnClickListener()
	    {	
	    @Override
	    public void onClick(View v)
		{
		// With 3 pages, next moves from index 0 and 1 and stops at 2.
		if (index < help.size() - 1)
		    {
	    	    index ++;	    	    
		    updateGUI();
		    }
	    	}	
	    });
	updateNavigator();
	setTitle(help.get(index).getTitle());	
	TextView textView = (TextView) getContent();	
	// Windows line endings become single newlines before display.
	String text = help.get(index).getText().replaceAll("\r\n", "\n");
	Log.d("help", text);
	textView.setText(text);
	}
	private void updateNavigator()
	{
	findViewById(R.id.pager_previous_page).setEnabled(index > 0);
	((TextView) findViewById(R.id.pager_current_page)).setText(Integer.toString(help.get(index).getNumber()));
	findViewById(R.id.pager_next_page).setEnabled(index < help.size() - 1);
	}
	/**
	 * Loaded variant: the title, text and page number come from help.get(0).get(index).
	 */
	private void updateGUI(final com.galbenix.lang.Help help)
	{
	findViewById(R.id.pager_previous_page).setOnClickListener(new android.view.View.OnClickListener()
	    {
	    @Override
	    public void onClick(View v)
		{
		if (index > 0)
		    {
	    	    index --;	    	    
		    updateGUI(help);
		    }
	    	}	
	    });
	findViewById(R.id.pager_next_page).setOnClickListener(new android.view.View.OnClickListener()
	    {	
	    @Override
	    public void onClick(View v)
		{
		// The bound uses the page list inside the loaded object's first element; the parameter
		// shadows the help field here.
		if (index < help.get(0).size() - 1)
		    {
	    	    index ++;	    	    
		    updateGUI(help);
		    }
	    	}	
	    });
	updateNavigator(help);
	setTitle(help.get(0).get(index).getTitle());
	TextView textView = (TextView) getContent();	
	String text = help.get(0).get(index).getText().replaceAll("\r\n", "\n");
	Log.d("help", text);
	textView.setText(text);
	// Only this loaded variant turns web addresses, emails, phone numbers and map addresses into
	// links.
	Linkify.addLinks(textView, Linkify.ALL);
	}
	private void updateNavigator(com.galbenix.lang.Help help)
	{
	findViewById(R.id.pager_previous_page).setEnabled(index > 0);
	((TextView) findViewById(R.id.pager_current_page)).setText(Integer.toString(help.get(0).get(index).getNumber()));
	findViewById(R.id.pager_next_page).setEnabled(index < help.get(0).size() - 1);
	}
    }
