/*
 * Base screen for delivery steps that loads data off the UI thread and then either fills the
 * screen or shows the failure. startLoadData runs a LoaderData task. Its onPreExecute gets the
 * application's WebService and shows a progress dialog. Its doInBackground calls the subclass's
 * loadData. Its onPostExecute calls initContent, which calls updateGUI on success. The background
 * task and initContent share the exception field: when it is non-null, the screen switches to an
 * error dialog whose close button finishes the activity.
 */
package com.galbenix.delivery.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.WebService;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public abstract class DefaultDeliveryScreen extends DefaultGeneralActivity{

  /**
   * Set by the background task on failure and read by initContent. It is never cleared, so once it
   * is set, any later load on the same instance also takes the error path.
   */
  private Exception exception;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFooterResource(R.layout.default_footer);
    setBackButton(HEADER_LEFT_BUTTON);
    setHomeButton(HEADER_RIGHT_BUTTON);
  }

  /**
   * Each call starts a new task, and the message stays in the progress dialog until the load ends.
   */
  public void startLoadData(String dialogMessage){
    LoaderData loader = new LoaderData(dialogMessage);
    loader.execute();
  }

  protected abstract void loadData(WebService service) throws ResponseException;
  protected abstract void updateGUI();

  private class LoaderData extends AsyncTask<Void, Void, Boolean>{
    private WebService service;
    private String message;

    public LoaderData(String message){
      this.message = message;
    }

    @Override
    public void onPreExecute(){
      // The service is fetched on the UI thread before the background work. A null service becomes
      // an exception in doInBackground.
      TC2Application appContext = (TC2Application) getApplicationContext();
      service = appContext.getWebService();
      showProgressDialog(message);
    }

    @Override
    public Boolean doInBackground(Void... parms){
      try{
                    /* Disconnected */
        if (service == null) {
          throw new Exception("Disconnected service");
        }
        // loadData runs on a worker thread, so subclasses keep its results in fields that
        // updateGUI reads after the task ends.
        loadData(service);
      }catch(Exception e){
        e.printStackTrace();
        exception = e;
        return false;
      }
      return true;
    }

    @Override
    public void onPostExecute (Boolean result){
      // The Boolean result is not used here; initContent chooses between success and failure by
      // the exception field.
      initContent();
      dismissProgressDialog();
    }
  }

  private void initContent(){
    if(exception==null) {
      updateGUI();
    }else{
      String exceptionDescription = "";
      // A ResponseException shows its server status message; any other exception shows its
      // toString text.
      if (exception instanceof ResponseException) {
        exceptionDescription = ((ResponseException) exception).getSmpkStatusMessage();
      } else {
        exceptionDescription = exception.toString();
      }

      showMessageDialog("",exceptionDescription);
      messageDialog.setButton1(getResources().getString(R.string.close), new View.OnClickListener() {
        @Override
        public void onClick( View v ){
          // Close reports button id 1 to onDialogFinished and then finishes the activity.
          onDialogFinished(messageDialog, 1);
          finish();
        }
      } );

      ViewGroup vgContent = (ViewGroup) findViewById(R.id.general_content);
      ViewGroup vgFooter  = (ViewGroup) findViewById(R.id.general_footer);

      // Content and footer are emptied so no half-built screen stays behind the error dialog.
      if(vgContent != null) vgContent.removeAllViews();
      if(vgFooter  != null) vgFooter.removeAllViews();
    }
  }

  /**
   * Reuses the right button of default_footer as a grey confirm button and returns it so the
   * caller can attach a listener.
   */
  protected Button initConfirmengButton(String title){
    Button buttonConfirm = (Button) findViewById(R.id.default_footer_right_button_2);
    buttonConfirm.setText(title);
    buttonConfirm.setTextColor(Color.BLACK);
    buttonConfirm.setBackgroundDrawable(DrawableSelector.getButtonGrey(this));
    buttonConfirm.setVisibility(View.VISIBLE);
    return buttonConfirm;
  }
}
