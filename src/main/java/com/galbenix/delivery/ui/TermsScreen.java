/*
 * Shows vendor terms and records the user's agreement. The vendor UUID and terms text come from
 * the launching intent. Only when both are present is the text shown and the I Agree button turned
 * on; the button is added to the footer disabled. Agreeing runs an AsyncTask that sends the vendor
 * UUID through the application's client off the main thread, then finishes the screen, with
 * RESULT_OK set only on success.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.tools.MyButton;

public class TermsScreen extends DefaultGeneralActivity 
{
	private Button agreeButton;
	private TC2Application app;
	private String vendorUuid;
	private String terms;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setFooterResource(R.layout.default_footer);
        
        app = getTC2Application();
        setContentResource(R.layout.eula);
        setTitle("Terms");
        setAgreeButton();
        
        if (loadExtra(getIntent()))
        	updateGUI(terms);
    }
	
	private boolean loadExtra(Intent intent) 
	{
		vendorUuid = intent.getStringExtra("vendorUuid");
		terms = intent.getStringExtra("terms");
		// If either extra is missing, the terms stay blank and the button stays disabled.
		return vendorUuid != null && terms != null;
	}
	
	// The agree button stays disabled until the terms text is shown
	private void setAgreeButton() 
    {
    	final ViewGroup footerContent = (ViewGroup)findViewById(FOOTER_CONTENT_MANAGER);

    	agreeButton = new MyButton(this);
    	agreeButton.setText("I Agree");
    	agreeButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// The vendor UUID is read when the button is clicked and passed as the task's only
				// parameter.
				new UpdateTermsStatusTask().execute(vendorUuid);
			}
        });
    	agreeButton.setEnabled(false);
    	footerContent.addView(agreeButton);
    }
	
	private void updateGUI(String terms)
    {
    	// Windows-style line breaks become single newlines before the text is shown.
    	terms = terms.replaceAll("\r\n", "\n");

    	TextView eulaTextView = (TextView)findViewById(R.id.eula_text);
    	eulaTextView.setText(terms);
    	agreeButton.setEnabled(true);
    }
    
    /**
     * The progress dialog is shown before the background call and dismissed after it, both on the
     * UI thread. A ResponseException is kept in ex instead of being thrown, so onPostExecute can
     * report it.
     */
    private class UpdateTermsStatusTask extends AsyncTask<String, Void, Void>
    {
    	private ResponseException ex;
    	
    	@Override
    	protected void onPreExecute() 
    	{
    		showProgressDialog("Updating terms status...");
    	}
    	
    	@Override
    	protected Void doInBackground(String... params) 
    	{
    		String vendorUuid = params[0];
    		
    		try 
    		{
				app.getClient().updateTermsStatus(vendorUuid);
			} 
    		catch (ResponseException e) 
			{
    			ex = e;
    		}
    		
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) 
    	{
    		dismissProgressDialog();
    		
    		if (ex != null)
    		{
    			finish();
    			showMessageDialog(getResources().getString(R.string.error), ex.getMessage());
    		}
    		else
    		{
    			// Without this the caller gets the default RESULT_CANCELED, as on the error path.
    			setResult(RESULT_OK);
    			finish();
    		}
    	}
    }
}
