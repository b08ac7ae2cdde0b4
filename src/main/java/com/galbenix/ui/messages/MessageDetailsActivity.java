/*
 * Shows the text of one message received as the parcelable "message" intent extra, as
 * MessagesMainActivity sends for inbox items, inside the app's standard header and static
 * background. The text view is filled only when that extra is present.
 */
package com.galbenix.ui.messages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.messages.Message;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public class MessageDetailsActivity extends DefaultGeneralActivity {

	private Message message = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.message_details);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
        initGUI();
        if(loadExtras()){
        	updateGUI();
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns false when the intent has no "message" extra, since getParcelableExtra then yields
	 * null; onCreate then skips updateGUI, which would dereference the message.
	 */
	private boolean loadExtras(){
		Intent i = getIntent();
    	if(i != null){
    		message = i.getParcelableExtra("message");
    	}
    	
		return message != null;
	}
    
    private void initGUI(){
    	setDefaultHeader(getResources().getString(R.string.message_title), true, true);
    }
    
    private void updateGUI(){
    	TextView tv = (TextView) findViewById(R.id.message_details_description);
    	
    	tv.setText(message.getText());
    	
    }

}
