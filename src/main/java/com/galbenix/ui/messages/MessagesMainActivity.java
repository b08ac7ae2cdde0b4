/*
 * Lists the user's message boxes fetched from the web service and lets the user switch between
 * them, open messages and delete them. Each fetched box becomes a radio button in a popup that
 * drops from the header title; checking one stores it in selectedMessageBox and binds a new
 * MessagesAdapter to the list. A header button toggles the adapter's deletion state, which decides
 * what a tap does: inbox items open MessageDetailsActivity, while other items are first marked
 * read on the server and then either shown in a web view or offered for deletion. A deletion
 * reloads all boxes, which rebuilds the popup.
 */
package com.galbenix.ui.messages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.adapter.MessagesAdapter;
import com.galbenix.utils.ScalingUtils;
import com.galbenix.webservice.WebServiceStub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MessagesMainActivity extends DefaultGeneralActivity implements android.widget.AdapterView.OnItemClickListener {

	/**
	 * Id given to showChoiceDialog for the delete confirmation and matched in onDialogFinished to
	 * recognise it.
	 */
	private static final int DELETE_MESSAGE_DIALOG = 1;

	/**
	 * Created once in initGUI; updateGUI replaces its content on every load, and each tap handler
	 * dismisses it first.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Written on background threads by the startup task and by LoadMessages, and read on the UI
	 * thread in their onPostExecute.
	 */
	private List<MessageBox> messages;
	
	private MessagesAdapter messagesAdapter;
	/**
	 * Set by a radio check and by a list tap; DeleteMessages and ReadMeassages read their ids when
	 * they run, so both must be set before either task starts.
	 */
	private MessageBox selectedMessageBox;
	private Message selectedMessage;
	

	 /**
	  * Viewer page prefix ending in "?", so ReadMeassages appends its query parameters straight
	  * after it.
	  */
	 private String mBaseUrl=null;
	 private WebServiceStub myWebService = null;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	   
	    myWebService = new WebServiceStub(this);
	    mBaseUrl = myWebService.requestParams.getServiceUrl() + "Messages/MessageViewer.aspx?";
	    
	    initGUI();

	    // loadExtras returns true, so this fetch runs on every create.
	    if (loadExtras()) {
	    	
	    	new AsyncTask<Void, Void, Void>() {
	    		@Override
	    		protected Void doInBackground(Void... params) {
	    			try {
	    				// A ResponseException is only printed and leaves messages null, which
	    				// onPostExecute reports with a generic error dialog.
	    				messages = WebServiceStub.getInstance(getApplicationContext()).getMessages();
	    			} catch (ResponseException e) {
	    				e.printStackTrace();
	    			}
	    			return null;
	    		}

	    		@Override
	    		protected void onPostExecute(Void result) {
	
	    			if(messages != null){
	    				updateGUI();
	    			}
	    			else{
	    				showMessageDialog(getResources().getString(R.string.error), "Error");
	    			}
	    		}
	    	}.execute();
	    }
	}

    private boolean loadExtras() {
       return true;
    }

    private void initGUI() {
        setContentResource(R.layout.messages_main);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
       
        setDefaultHeader("", true, true);
        
        popupWindow = new PopupWindow(this);
        
        
        Button rightBtn = (Button) findViewById(HEADER_RIGHT_BUTTON);
        DrawableSelector.applyButtonStyle(rightBtn);
        rightBtn.setTextSize(ScalingUtils.getScaledTextSize());
        rightBtn.setWidth(175);
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles only once a box is selected and holds messages. Entering deletion
					// state relabels the button "done" and leaving it relabels it "edit";
					// notifyDataSetInvalidated makes the list redraw under the new state.
					if(messagesAdapter != null){
						if(!selectedMessageBox.isEmpty()){
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							Button b = (Button) findViewById(HEADER_RIGHT_BUTTON);
							boolean deleteState = messagesAdapter.isDeletionState();
							if(deleteState){
								b.setText(getResources().getString(R.string.messages_edit));
							}else{
								b.setText(getResources().getString(R.string.messages_done));
							}
							messagesAdapter.setDeletionState(!deleteState);
							messagesAdapter.notifyDataSetInvalidated();
						}
					}
					
				}
			});
        
        
       LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightBtn.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        
        TextView title = (TextView)findViewById(R.id.default_header_text);
        
        // The title gets a dropdown look, and a tap on it opens the box popup beneath it or closes
        // the popup if it is already showing.
        title.setBackgroundResource(android.R.drawable.btn_dropdown);
        
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  if (popupWindow.isShowing()) {
					  popupWindow.dismiss();
				  } else {
					  popupWindow.showAsDropDown(findViewById(R.id.default_header_text));
				  }
			}
		});
    }
    
    /**
     * Rebuilds the box chooser from messages on each load. It inflates fresh popup content with
     * one radio per box, wires each radio to select its box, checks the first one and installs the
     * content in the shared popupWindow.
     */
    private void updateGUI(){
    	final ListView listView = (ListView) findViewById(R.id.messages_list);
    	LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	LinearLayout popupContent = (LinearLayout)layoutInflater.inflate(R.layout.message_popup_window, null, false);
    	final RadioGroup messagesGroup =  (RadioGroup) popupContent.findViewById(R.id.messages_boxes);
    			
    	
    	messagesGroup.removeAllViews();
    	// While the adapter has no items, the list view shows the android.R.id.empty view in its
    	// place.
    	listView.setEmptyView(findViewById(android.R.id.empty));
    	
    	
    	
    	for (final MessageBox messageBox : messages) {
    		
    		RadioButton radio = (RadioButton) View.inflate(this, R.layout.message_box_item, null);
    		String mText = "";
    		
    		// Names matching the inbox, recycle bin or alerts strings, ignoring case, are shown
    		// with the resource spelling; any other name is shown as received. For example, a box
    		// named "INBOX" would be labelled with the inbox string if that string reads "Inbox".
    		if (messageBox.getName().equalsIgnoreCase(getResources().getString(R.string.messages_inbox))){
    			mText = getResources().getString(R.string.messages_inbox);
    		}else if (messageBox.getName().equalsIgnoreCase(getResources().getString(R.string.messages_recyclebin))) {
    			mText = getResources().getString(R.string.messages_recyclebin);
			} else {
				mText = messageBox.getName();
				if (mText.equalsIgnoreCase(getResources().getString(R.string.messages_alerts))) {
					mText = getResources().getString(R.string.messages_alerts);
				}				
			}

    		radio.setText(mText);
    		radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Only the newly checked radio acts. The group fires this listener with false
					// for the radio it unchecks, and that call is ignored. On a check the title
					// and list switch to this box, and the header button label is reset to "edit".
					if(isChecked){
						
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						String mText = "";
					
				    	MessagesMainActivity.this.selectedMessageBox = messageBox;
						if (messageBox.getName().equalsIgnoreCase(getResources().getString(R.string.messages_inbox))){
							mText = getResources().getString(R.string.messages_inbox);
							
						} else if (messageBox.getName().equalsIgnoreCase(getResources().getString(R.string.messages_recyclebin))) {
			    			mText = getResources().getString(R.string.messages_recyclebin);
						} else {
							mText = messageBox.getName();
							if (mText.equalsIgnoreCase(getResources().getString(R.string.messages_alerts))) {
								mText = getResources().getString(R.string.messages_alerts);
							}				
						}
						setTitle(mText);
						((TextView) findViewById(R.id.default_header_text)).setTextColor(Color.BLACK);
						messagesAdapter = new MessagesAdapter(MessagesMainActivity.this, messageBox);
						listView.setAdapter(messagesAdapter);
						listView.setOnItemClickListener(MessagesMainActivity.this);
						Button b = (Button) findViewById(HEADER_RIGHT_BUTTON);
						b.setText(getResources().getString(R.string.messages_edit));
					}
				}
			});
    		messagesGroup.addView(radio);
    		RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) radio.getLayoutParams();
    		lp.bottomMargin = 1;
            lp.width = RadioGroup.LayoutParams.FILL_PARENT;
            lp.height = RadioGroup.LayoutParams.WRAP_CONTENT;

		}

        // Checking the first enabled radio fires its listener above, so the first box and its list
        // are shown without user input. After a reload this moves the selection back to the first
        // box.
        for (int i = 0; i < messagesGroup.getChildCount(); i++) {
        	   View view = messagesGroup.getChildAt(i);
        	   if(view instanceof Checkable && view.isEnabled()){
        		   ((Checkable)view).setChecked(true);
        		   break;
        	   }
        	}
    	
    	popupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      	popupWindow.setContentView(popupContent);
      	popupWindow.setFocusable(true);
    	popupWindow.setOutsideTouchable(true);
    }
    
    @Override
    public void onDialogFinished(DialogInterface dialog, int buttonId) {
        // Starts the deletion only when the delete confirmation closes with button id 3; other
        // dialogs and buttons are ignored.
        if (dialogId == DELETE_MESSAGE_DIALOG && buttonId == 3) {
            
        	new DeleteMessages().execute();
            
        }
    }
    
    
    

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int itemPosition,
			long id) {
		    if (popupWindow.isShowing()) {
		    	popupWindow.dismiss();
		    }

		    // Assumes list positions line up with the selected box's own message order.
		    MessagesMainActivity.this.selectedMessage = selectedMessageBox.get(itemPosition);
		    
		    if (selectedMessageBox.getName().equalsIgnoreCase(getResources().getString(R.string.messages_inbox))){

		    	// A tap on an inbox item in deletion state does nothing here.
		    	if(!messagesAdapter.isDeletionState()){
		    		Intent i = new Intent(this, MessageDetailsActivity.class);
			    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			    	i.putExtra("message", selectedMessage);
					startActivity(i);
		    	}
		    	
			} else {
				
				// Non-inbox items go through the server read call first; ReadMeassages then opens
				// or deletes the message depending on the deletion state.
				new ReadMeassages().execute();
			}  
	}
	
	
	/**
	 * Deletes selectedMessage from selectedMessageBox on the server. On success it shows a toast
	 * and starts LoadMessages to refresh every box; on failure it shows the exception's status
	 * message.
	 */
	private class DeleteMessages extends AsyncTask<Void, Void, Void> {
		
		private ResponseException e;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getResources().getString(R.string.please_wait));
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				WebServiceStub.getInstance(getApplicationContext()).deleteMessage(selectedMessageBox.getId(), selectedMessage.getId());
			} catch (ResponseException e) {
				this.e = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(e == null){
				dismissProgressDialog();
				Toast.makeText(MessagesMainActivity.this, getResources().getString(R.string.toast_message_delete_successful), Toast.LENGTH_LONG).show();
				// Reloading rebuilds the popup through updateGUI, which selects the first box
				// again.
				new LoadMessages().execute((Void[]) null);
			}
			else{
				dismissProgressDialog();
            	showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
			
		}

	}
	
	/**
	 * Marks selectedMessage as read on the server, then continues in onPostExecute according to
	 * the adapter's deletion state at that moment.
	 */
	private class ReadMeassages extends AsyncTask<Void, Void, Void> {
		
		private ResponseException e;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getResources().getString(R.string.please_wait));
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				WebServiceStub.getInstance(getApplicationContext()).readMessage(selectedMessageBox.getId(), selectedMessage.getId());
			} catch (ResponseException e) {
				this.e = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(e == null){
				dismissProgressDialog();
				Toast.makeText(MessagesMainActivity.this, getResources().getString(R.string.toast_message_read_successful), Toast.LENGTH_LONG).show();
				
				if(!messagesAdapter.isDeletionState()){
					String communication = null;
		    		try {
		    			// URLEncoder uses form encoding, so message text "a b" becomes "a+b".
		    			communication = URLEncoder.encode(MessagesMainActivity.this.selectedMessage.getText(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}   
		    		String lang = null;
					try {
						lang = URLEncoder.encode(getTC2Application().getStorage().getLanguage(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			        // The result has the form <service
			        // url>Messages/MessageViewer.aspx?masscommuuid=<encoded text>&lang=<encoded
			        // language>.
			        String request = mBaseUrl + "masscommuuid="+ communication +"&" + "lang=" + lang ;
			        
			        Intent i = new Intent(MessagesMainActivity.this, ModalWebViewActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("url", request);
					startActivity(i);
		    	}
		    	else{
		    		// In deletion state the read is followed by a confirmation, and
		    		// onDialogFinished starts DeleteMessages on the accepted button.
		    		showChoiceDialog(getResources().getString(R.string.messages_title), getResources().getString(R.string.delete_message_msg), DELETE_MESSAGE_DIALOG);
		    	}
				
				
			}
			else{
				dismissProgressDialog();
            	showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
			
		}

	}
	
	/**
	 * Refetches all boxes, marks at most one new alerts message as read, then rebuilds the chooser
	 * through updateGUI. A ResponseException from either call is kept in e and reported after the
	 * progress dialog closes.
	 */
	private class LoadMessages extends AsyncTask<Void, Void, Void> {
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getResources().getString(R.string.message_title), getResources().getString(R.string.messages_loading_messages));

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
	            MessagesMainActivity.this.messages= WebServiceStub.getInstance(getApplicationContext()).getMessages();
	            CheckForReadMessages(MessagesMainActivity.this.messages);
	        } catch (ResponseException e) {
	            this.e = e;
	        }
			return null;
		}

		// Marks the first new message in the alerts box as read
		private void CheckForReadMessages(List<MessageBox> box) throws ResponseException {
			 // Both ids stay null unless a message whose status equals "new" in any case is found,
			 // in which case the server call below is skipped.
			 String msbid=null, mid=null;
			 boolean breakouterloop=false;
			
            if(box!= null && box.size()>0){
                for (int i = 0; i < box.size(); i++)
                {
                    MessageBox mb = box.get(i);
                    if (mb.getName().equalsIgnoreCase(getResources().getString(R.string.messages_alerts)))
                    {
                        for (int j = 0; j < mb.size(); j++)
                        {
                            Message m = mb.get(j);
                            if (m.getStatus().equalsIgnoreCase("new"))
                            {
                                 msbid = mb.getId();
                                 mid = m.getId();
                                 breakouterloop = true;
                                break;
                            }
                        }
                    }

                    // Scanning of later boxes stops at the first match, so one load marks at most
                    // one message. If several boxes carry the alerts name, only the first one
                    // holding a new message is used.
                    if (breakouterloop)
                        break;
                }
            }

            if (msbid != null && mid != null)
            {
                WebServiceStub  .getInstance(getApplicationContext()).readMessage(msbid, mid);
            }
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (e == null) {
				// A null result becomes an empty list, so updateGUI loops over nothing and leaves
				// the popup empty.
				if (messages == null) {
					messages = new ArrayList<MessageBox>();
				}

				updateGUI();
				dismissProgressDialog();

			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}

		}

	}
	
}
