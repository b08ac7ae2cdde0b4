/*
 * Renders server-defined dynamic pages as Android views and handles their forms, framesets, data
 * tables and a search entry. Once page dimensions are known, loadPages picks the page list named
 * by the intent (application memory or the property-details SQLite database), and updateGUI builds
 * header, footer and content, then either walks the DynamicPageConverter elements or hands the
 * page to processDynamicTable. A stack of PageDimension objects is shared across these calls: a
 * caller pushes a dimension, updateGUI reads the top into currentPageDimension, header, footer and
 * padding steps shrink its content height, and the converter and table paths pop it when done.
 * Frames render by recursion through getFrameContent, which pushes each frame's own dimension
 * before calling updateGUI. Input views register in elementDelegates, prepareXmlForm validates
 * them into elementValues and builds the form XML, and SendForm posts it on a background thread.
 */
package com.galbenix.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.Padding;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicCheckbox;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicChoiceOption;
import com.galbenix.model.dyncontent.DynamicColumn;
import com.galbenix.model.dyncontent.DynamicDateTime;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.model.dyncontent.DynamicFrameset;
import com.galbenix.model.dyncontent.DynamicImage;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.DynamicRow;
import com.galbenix.model.dyncontent.DynamicTable;
import com.galbenix.model.dyncontent.DynamicTextArea;
import com.galbenix.model.dyncontent.DynamicTextField;
import com.galbenix.model.dyncontent.DynamicThirdPartyAPI;
import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.tray.Leftmenu;
import com.galbenix.tray.Rightmenu;
import com.galbenix.ui.adapter.DynamicPageConverter;
import com.galbenix.ui.adapter.DynamicTableConverter;
import com.galbenix.ui.adapter.OnTableButtonClickListener;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.tools.CustomView;
import com.galbenix.ui.tools.MyFrameView;
import com.galbenix.ui.tools.MyImageView;
import com.galbenix.ui.utils.CustomViewStyle;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.ui.utils.RelationSizeUtils;
import com.galbenix.ui.voice.VoiceRecognitionActivity;
import com.galbenix.utils.DateUtils;
import com.galbenix.webservice.TC2DBUtils;
import com.galbenix.webservice.WebServiceStub;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The activity is also the TextWatcher for the super-search entry, so when autosearch is enabled
 * each text change in that entry runs search().
 */
@SuppressLint("NewApi")
public class DynamicPageActivity extends DefaultGeneralActivity implements TextWatcher {
    /**
     * Intent extra naming the in-memory page list to load; loadPages reads SOURCE_PROPERTY_DETAILS
     * or SOURCE_RESULT_LIST and uses SOURCE_PROPERTY_DETAILS when the extra is absent.
     */
    public static final String EXTRA_SOURCE_PAGES = "source";

    public static final String EXTRA_PAGES = "pages";
    /**
     * UUID of the page to show; loadPages looks it up with findPage, first in memory and then in
     * the property database.
     */
    public static final String EXTRA_PAGE_UUID = "puuid";
    public static final String EXTRA_FRAMESET = "frameset";
    /**
     * When a frame UUID is passed here, framesetConstructor makes that frame show the page UUID
     * from EXTRA_SWITCH_FRAME_PAGE instead of its configured page.
     */
    public static final String EXTRA_SWITCH_FRAME = "switchFrame";
    public static final String EXTRA_SWITCH_FRAME_PAGE = "switchFramePage";
    public static final int SOURCE_PROPERTY_DETAILS     = 1;
    public static final int SOURCE_RESULT_LIST             = 2;
    /**
     * onDialogFinished closes the activity when the finished dialog has this id.
     */
    public static final int DIALOG_ID_FORM_SUBMITTED     = 101;
    private static final String LOG_TAG = DynamicPageActivity.class.getSimpleName();
    private int mFramesetCount = 0;

    /**
     * Content list of the page being rendered; updateGUI points it at the root's default_list, and
     * processDynamicTable adds its table views to it.
     */
    private ViewGroup mContentView;

    /**
     * Static, so it holds the value from the latest framesetConstructor run: the total of the
     * pixel-sized frames, read back through getWindowHeightAdjustment.
     */
    public static double mOuterFrameTabStripHeight =0.0;

    /**
     * Only when this is set does the frameset layout listener hide and show the footer as the
     * keyboard appears.
     */
    public DefaultScreen mStaticScreen;



    /**
     * Scale factors written by the worker thread in setTableWindowSize and read through the static
     * getters at the end of the class.
     */
    private static float tableScreenWidthScaled;
    private static float tableScreenHeightScaled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The converter instance is not kept.
        new DynamicPageConverter(this,null,null,null);

        Log.d("TIME_CONTROLL", "@@ Start onCreate " + System.nanoTime());
        // mActivity points at the latest created instance of this activity.
        myWebService = new WebServiceStub(this);
        mActivity = this;

        // Base of the message viewer URL; showNewMessagesAlert appends the message and language
        // query parameters.
        mBaseUrl = WebServiceStub.requestParams.getServiceUrl() + "Messages/MessageViewer.aspx?";
        // These maps and the list must exist before any updateGUI call, because converters
        // register views through putElementDelegate and updateGUI fills the list; onDestroy clears
        // and nulls them.
        elementDelegates = new HashMap<DynamicElement, View>();
        elementValues = new HashMap<DynamicElement, Object>();
        widthCompressibleViews = new ArrayList<View>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Counts frame switches made through incFrameTransition; onKeyDown spends one per back
        // press before letting the activity finish.
        frameTransition = 0;

    }


    /**
     * Renders the page once screen sizes are known, since every frame and element size is derived
     * from the PageDimension on the stack.
     */
    @Override
    protected void onPageDimensionsInitialized() {
        // updateGUI reads the top of the stack and pops it at the end of its converter path, so a
        // dimension must be pushed before each top-level render.
        stackDimensions.push(PageDimension);
        Log.d("DynamicActivity:start", "" + Calendar.getInstance().getTimeInMillis());
        if (loadPages(getIntent())) {
            Log.d("UpdateGUI:: start", "" + Calendar.getInstance().getTimeInMillis());
            updateGUI(page, null);
            Log.d("UpdateGUI:: end", "" + Calendar.getInstance().getTimeInMillis());
            // Only lobby pages check the message boxes for an unread alert.
            if(page.isLobby()) {
                showNewMessagesAlert();
            }
        }
        Log.d("DynamicActivity:start", "" + Calendar.getInstance().getTimeInMillis());
        isSuperSearchRunning=false;

        // The welcome page is shown once: the storage flag is set before rendering, so a later
        // launch skips this block.
        if (!TC2Application.getStorage().isWelcomePageDisplayed() && TC2Application.welcomePage != null) {
            // change screen and show popup window for fill profile data.
            stackDimensions.push(currentPageDimension);
            TC2Application.getStorage().setWelcomePageDisplayed(true);
            // The welcome layout replaces the activity's content, and updateGUI then renders the
            // welcome page into it.
            View rootView = View.inflate(this, R.layout.welcome_page_default_list, null);
            setContentView(rootView);
            ViewGroup rootPage = (ViewGroup) rootView;
            updateGUI(TC2Application.welcomePage, rootPage);
            TC2Application.getStorage().setProfileSignUpOneTime(false);

            ((TC2Application)getApplication()).startInitialProfileSettingsActivity();

        }
    }
    /**
     * Fetches the message boxes, and when an unread alert exists shows a dialog whose continue
     * button opens that message in ModalWebViewActivity and whose cancel button closes the dialog.
     */
    private void showNewMessagesAlert(){
        List<MessageBox> messageBoxes = WebServiceStub.getInstance(this.getApplicationContext()).getMessageList();
        final Message newAlert=checkForNewAlerts(messageBoxes);
        if (newAlert!=null){
            messageDialog = new CustomDialog(DynamicPageActivity.this, R.style.BrambletonDialogTheme);
            messageDialog.setTitle(getApplicationContext().getResources().getString(R.string.alert));
            messageDialog.setMessage(newAlert.getSubject());
            messageDialog.setButton1(getApplicationContext().getResources().getString(R.string.language_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(DynamicPageActivity.this, ModalWebViewActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // UTF-8 is always supported by Java, so neither catch below is expected to
                    // run.
                    String encodedMessage=null;
                    try {
                        encodedMessage = java.net.URLEncoder.encode(newAlert.getText(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String lang = null;
                    try {
                        lang = URLEncoder.encode(getTC2Application().getStorage().getLanguage(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // For a message text abc and language en, the query appended to mBaseUrl is
                    // masscommuuid=abc&lang=en.
                    String url = mBaseUrl + "masscommuuid=" + encodedMessage + "&" + "lang=" + lang;
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
            messageDialog.setButton2(getApplicationContext().getResources().getString(R.string.settings_cancel), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });

            // Showing a dialog on an activity that is finishing can fail because its window is
            // going away, so the dialog is skipped then.
            if (! this.isFinishing())
                messageDialog.show();
        }
    }
    /**
     * Returns the first message with status new, compared without case, inside any box named
     * Alerts, also compared without case; boxes and messages are scanned in list order. A null
     * list, an empty list or no match gives null.
     */
    private Message checkForNewAlerts(List<MessageBox> listMessageBox){
        if (listMessageBox != null && listMessageBox.size() > 0) {

            for (int i = 0; i < listMessageBox.size(); i++) {
                MessageBox tempMessageBox = listMessageBox.get(i);
                if(tempMessageBox.getName().equalsIgnoreCase("Alerts")){
                    for (int j = 0; j < tempMessageBox.size(); j++) {
                       Message tempMessage = tempMessageBox.get(j);
                        if(tempMessage.getStatus().equalsIgnoreCase("new")){
                            return tempMessage;
                        }

                    }
                }

            }

        }
        return null;
    }
    /**
     * Returns true only when the requested page was found and the list holding it is non-empty.
     * When the intent is null, or its source is neither known value, pages stays null and only the
     * database lookup can find the page.
     */
    protected boolean loadPages(Intent intent) {
        Log.d("TIME_CONTROLL", "Start loadPages " + System.nanoTime());
        page = null;
        pages = null;

        if (intent != null) {
            uuid 			= intent.getStringExtra(EXTRA_PAGE_UUID);
            frameset 		= intent.getParcelableExtra(EXTRA_FRAMESET);
            sourcePages 	= intent.getIntExtra(EXTRA_SOURCE_PAGES, SOURCE_PROPERTY_DETAILS);
            switchingFrameUuid = intent.getStringExtra(EXTRA_SWITCH_FRAME);
            switchingFramePageUuid = intent.getStringExtra(EXTRA_SWITCH_FRAME_PAGE);

            // With no switch frame both UUIDs become empty strings, so neither is null after this
            // point.
            if (switchingFrameUuid == null) {
                switchingFrameUuid = "";
                switchingFramePageUuid = "";
            }


            if (sourcePages == SOURCE_PROPERTY_DETAILS) {
                pages = getTC2Application().getAllPropertyPages();
            }
            else if (sourcePages == SOURCE_RESULT_LIST) {
                pages = getTC2Application().getAllResultPages();
            }
        }

       // Memory lookup first; the database is read only when the page is not in the chosen list.
       page = findPage(uuid);
        Log.d("TIME_CONTROLL","Finish loadPages "+System.nanoTime());
        if (page == null) {

            // The property-details file name is a template whose question mark is replaced with
            // the last property UUID from storage.
            SQLiteDatabase database = TC2Application.getStorage().
                    getDatabase(GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename.replace("?", TC2Application.getStorage().getLastPropertyUuid()));

            // The finally block closes the database even when reading the pages throws.
            try {
                pages = (ArrayList<DynamicPage>) TC2DBUtils.getFilledDynamicPages(database);
                page = findPage(uuid);
            }
            finally {
                if(database!=null && database.isOpen()) {
                    database.close();
                }
            }
            // A page found only in the database clears isDynamicTable, and one found in memory
            // sets it when the memory holds the storage's table pages. updateGUI uses this flag to
            // choose between the converter path and the table path.
            if(page!=null)
                GalbenixStorageImpl.isDynamicTable = false;
        }
        else
            GalbenixStorageImpl.isDynamicTable = pages == GalbenixStorageImpl.tablePages;
        return (page != null) && (!pages.isEmpty());
    }

    /**
     * Linear search that returns the first page whose puuid equals the argument, or null when the
     * list is null or nothing matches. Every page in the list must have a non-null puuid.
     */
    public DynamicPage findPage(String puuid)
    {
        DynamicPage page = null;
        if (pages != null) {
            for (DynamicPage p : pages) {
                if (p.getPuuid().equals(puuid))
                {
                    page = p;
                    break;
                }
            }
        }
        return page;
    }
     public boolean isThirdPartyApiForm ()
    {
          return thirdPartyApiForm;
    }


    /**
     * Depth-first, pre-order search for a RadioGroup whose tag equals groupTag; a null start means
     * the first child of the activity's content view. A RadioGroup with another tag is still
     * searched inside, since it is also a ViewGroup. Every RadioGroup met must carry a String tag
     * for the cast to succeed.
     */
    public ViewGroup findRadioGroup(ViewGroup viewGroup, String groupTag) {
        if (viewGroup == null) {
            viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        ViewGroup result = null;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RadioGroup && ((String) child.getTag()).equals(groupTag)) {
                result = (ViewGroup) child;
                break;
            }
            if (child instanceof ViewGroup) {
                result = findRadioGroup((ViewGroup)child, groupTag);
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }


    /**
     * Lays out a frameset: each frame gets a ViewFlipper holding the frame's rendered page, and
     * together they fill contentLayout along the frameset orientation. Frames sized in pixels
     * (Pixel type, size above 1) keep their size; all other frames count toward noOfStars, and
     * each Remainder frame gets an equal share of what is left. For a vertical set 1000 high with
     * frames Pixel 100, Percentage 0.5 and Remainder, the pixel total is 100, noOfStars is 2, and
     * the Remainder frame gets (1000 - 100) / 2 = 450.
     */
    protected void framesetConstructor(DynamicFrameset frameSet, ViewGroup contentLayout){

        int noOfStars = 0;
        double sum =0.0;
        this.frameset = frameSet;

        double landscapeSizeCalculated;
        double homePageSize;

        /* Frameset Orientation => 1 is vertical, any other value is horizontal */
        if (frameSet.getOrientation()==1){
            // The layout axis follows orientation: 1 measures against the home page height, any
            // other value against the width.
            homePageSize = homePageHeight;

        }
        else{
            homePageSize = homePageWidth;

        }

        ((LinearLayout)contentLayout).setOrientation(frameSet.getOrientation());

        List<DynamicFrame> listFrames = frameSet.getFrames();
        int sizeListFrames = listFrames.size();

        for(int f=0; f<sizeListFrames; f++) {
            DynamicFrame tempFrame = listFrames.get(f);

            // This test compares the type with case, unlike the later loops, so only the exact
            // spelling Pixel counts toward the pixel total.
            if (tempFrame.getSizeType().equals("Pixel") && tempFrame.getSize() > 1) {
                sum = sum + tempFrame.getSize();
            } else {
                noOfStars++;

            }

        }

        // The pixel total is stored before sum is turned into the space left over for the
        // remaining frames.
        mOuterFrameTabStripHeight = sum;
        sum = homePageSize - sum;

        // This loop and the next compute landscapeSizeCalculated, the divisor later applied to
        // every frame's size. A Percentage frame resets the running total to its own size.
        if(frameSet.getOrientation()!=1)
        {
            double staticWidthFrames = 0;

            for(int f=0; f<sizeListFrames; f++) {
                DynamicFrame tempFrame = listFrames.get(f);
                if (!tempFrame.getSizeType().equalsIgnoreCase("Percentage")) {

                    if (tempFrame.getSizeType().equalsIgnoreCase("Remainder") && homePageWidth > tempFrame.getSize()) {
                        // For width 800 with frames Pixel 200 and then a Remainder whose stored
                        // size is below 800, the total goes 200 then 800, so the divisor is 800 /
                        // 800 = 1.
                        staticWidthFrames = (float) staticWidthFrames + (homePageWidth - staticWidthFrames);
                    } else {
                        staticWidthFrames = (float) (staticWidthFrames + tempFrame.getSize());
                    }
                }
                else
                {
                    staticWidthFrames = (float) tempFrame.getSize();
                }
            }

            // A total of exactly 1 gives a divisor of 1 rather than 1 / width.
            landscapeSizeCalculated = staticWidthFrames==1?1:(staticWidthFrames / homePageWidth);

        }

        else
        {
            double staticHeightFrames = 0;

            for(int f=0; f<sizeListFrames; f++) {
                DynamicFrame tempFrame = listFrames.get(f);
                if (!tempFrame.getSizeType().equalsIgnoreCase("Percentage") && homePageHeight > tempFrame.getSize()) {

                    if (tempFrame.getSizeType().equalsIgnoreCase("Remainder")) {
                        staticHeightFrames = (float) staticHeightFrames + (homePageHeight + staticHeightFrames);

                    } else {
                        staticHeightFrames = (float) (staticHeightFrames + tempFrame.getSize());
                    }
                }
                else
                {
                    staticHeightFrames = (float) tempFrame.getSize();
                }
            }

            // For height 1000 with frames Pixel 100 and then a small Remainder, the total goes 100
            // then 1000 + 200 = 1200; that exceeds the height, so the divisor is 1.
            landscapeSizeCalculated = staticHeightFrames==1 ? 1 : staticHeightFrames>homePageHeight ? 1 : staticHeightFrames / homePageHeight;
        }

        Log.d(getClass().getName(), "### FrameSet Size Adjustment = "+landscapeSizeCalculated+" ###");

        for( int frameCount=0; frameCount < sizeListFrames; frameCount++) {

            DynamicFrame tempFrame = listFrames.get(frameCount);

            // Applies the frame switch requested by the intent before the frame's page is looked
            // up.
            if (tempFrame.getUuid().equals(switchingFrameUuid)) {
                tempFrame.setPageUuid(switchingFramePageUuid);
            }

            ViewFlipper viewFlipper = new ViewFlipper(this);

            // The flipper is tagged with the frame UUID, and the frame view inside it with its
            // page UUID, set in getFrameContent.
            viewFlipper.setTag(tempFrame.getUuid());

            if (tempFrame.getSizeType().equals("Remainder")) {
                // Remainder sizes are filled in before getFrameDimensions so the frame's
                // PageDimension uses the computed share.
                tempFrame.setSize(sum / noOfStars);
            }


            // This call also lowers currentPageDimension.pageContentHeight for every vertical frame
            // after the first.
            PageDimension frameSize = getFrameDimensions(frameSet.getOrientation(), tempFrame.getSize(),frameCount);

            // getFrameContent pushes frameSize and renders the frame's page into a new
            // MyFrameView. It returns null when the page UUID is not in pages, and then nothing is
            // added for this frame.
            MyFrameView frameLayout = (MyFrameView) getFrameContent(tempFrame.getUuid(), tempFrame.getPageUuid(), frameSize, false);
             if (frameLayout != null) {
                viewFlipper.addView(frameLayout);
                contentLayout.addView(viewFlipper);

                // Only the size along the frameset axis is set; the other axis matches the parent.
                // A divisor of 1 keeps the computed size.
                if(frameSet.getOrientation() != 1)
                    frameLayout.resize((int)(frameSize.pageWidth/landscapeSizeCalculated), ViewGroup.LayoutParams.MATCH_PARENT) ;
                else
                    frameLayout.resize(ViewGroup.LayoutParams.MATCH_PARENT,(int)(frameSize.pageHeight / landscapeSizeCalculated));
            }
            // The frame whose name contains Lobby Buttons is recorded in a static field of
            // DynamicPageConverter.
            if (tempFrame!=null && tempFrame.getFrameName()!=null && tempFrame.getFrameName().contains("Lobby Buttons")){
                DynamicPageConverter.specialTargetFrameUUID = tempFrame.getUuid();
            }
        }

        final View activityRootView = contentLayout;

        // Runs on every layout pass of contentLayout. When the root view is more than 100dp taller
        // than contentLayout, the last child of contentLayout is hidden, and it is shown again
        // once the gap closes.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mStaticScreen != null) {

                            Log.d("DynamicPageActivity-framesetConstructor()",
                                    "activityRootView.getRootView() :"
                                            + activityRootView.getRootView()
                                            + " ; activityRootView: " + activityRootView);
                            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                            Log.d("heightDiff", "" + heightDiff);

                            // The footer is the last child of contentLayout, which is the flipper
                            // of the last frame added above when contentLayout started empty.
                            View footer = contentLayout.getChildAt(contentLayout.getChildCount()-1);

                            int minKeyBoardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f,    metrics);
                            if (heightDiff > minKeyBoardHeight) { // more than 100dp difference: probably a soft keyboard

                                footer.setVisibility(View.GONE);
                            } else {

                                footer.setVisibility(View.VISIBLE);

                            }
                        }

                    }
                });

    }
    /**
     * Orientation 1 sizes the height from frameSize and keeps the full width. Orientation 0 sizes
     * the width and keeps the full height. Any other value leaves both at 0. Every vertical frame
     * but the first subtracts its own height from the current content height, and the next call then
     * measures against that reduced value.
     */
    private PageDimension getFrameDimensions(int orientation, double frameSize,int currentFrame){
            PageDimension pageDimension = new PageDimension();

            int pageHeight=currentPageDimension.pageContentHeight;
            int pageWidth=currentPageDimension.pageContentWidth;

            RelationSizeUtils relationSize = new RelationSizeUtils(pageWidth,pageHeight);

            if(orientation==1){
                pageDimension.pageHeight=relationSize.getAbsoluteSize(frameSize, RelationSizeUtils.Orientation.VERTICAL);
                pageDimension.pageWidth=pageWidth;
            } else if(orientation==0){
                pageDimension.pageWidth=relationSize.getAbsoluteSize(frameSize, RelationSizeUtils.Orientation.HORIZONTAL);
                pageDimension.pageHeight=pageHeight;
            }
            if (currentFrame !=0 && orientation==1)
                currentPageDimension.pageContentHeight = currentPageDimension.pageContentHeight - pageDimension.pageHeight;

            // The content size starts equal to the frame size; when updateGUI renders the frame it
            // shrinks these content fields for the header, footer and padding.
            pageDimension.pageContentHeight = pageDimension.pageHeight;
            pageDimension.pageContentWidth = pageDimension.pageWidth;

            return pageDimension;
    }

    /**
     * Renders one frame's page and returns its view, or null when uuidPage is not in pages, in
     * which case nothing is pushed. thirdPartyApiForm is stored for isThirdPartyApiForm, and a
     * page with its own frameset gets the frame_with_frameset layout so it can nest frames.
     */
    public ViewGroup getFrameContent(String uuidFrame, String uuidPage, PageDimension pageDimension, boolean thirdPartyApiForm) {


        this.thirdPartyApiForm = thirdPartyApiForm;
        MyFrameView frameView=null;
        DynamicPage frameDynamicPage = findPage(uuidPage);

        if (frameDynamicPage != null) {

            if(frameDynamicPage != null && frameDynamicPage.getDynamicFrameset() == null){
                frameView = (MyFrameView)View.inflate(this, R.layout.frame, null);
            }
            else{
                frameView = (MyFrameView)View.inflate(this, R.layout.frame_with_frameset, null);
            }
            // The push must come before updateGUI, which reads this entry as currentPageDimension
            // and pops it when done.
            stackDimensions.push(pageDimension);
            updateGUI(frameDynamicPage, frameView, uuidFrame);
            frameView.setTag(uuidPage);
        }
        return frameView;
    }
    @Override
    public String getHelpId() {
        return "dynamic_pages";
    }

    public DynamicFrameset getFrameset() {
        return frameset;
    }

    /**
     * Sets up the page's background and the padding of its content list. Views are looked up
     * inside the page content first and then in the whole activity, so a frame finds its own views
     * before the activity's.
     */
    protected void initPageContentResource(ViewGroup rootPage, DynamicPage page) {
        Log.d(getClass().getSimpleName(), "@@@@@ initPageContentResource: page="+page.getPageTitle());

        setContentPage(rootPage, page);

        View contentView = null;
        ViewGroup contentPage = (ViewGroup)getContent(rootPage);
        View backgroundView = null;

        if (contentPage != null)
            backgroundView = contentPage.findViewById(R.id.image_main_background);

        if (backgroundView == null) {
            backgroundView = findViewById(R.id.image_main_background);
        }
        Log.d(getClass().getName(), "page url is "+page.getBackgroundURL());
        // Frame views draw their background themselves at the current page height; other pages use
        // the page's background URL, or the static background drawable when the URL is empty.
        if (rootPage instanceof MyFrameView){
            ((MyFrameView)rootPage).setBackgroundImage(backgroundView,page.getBackgroundURL(),page.getBackgroundImageLayout(),currentPageDimension.pageHeight);


        }
        else {

            if(page.getBackgroundURL()!= null&&page.getBackgroundURL().length()>0)
                setBackgroundImage(backgroundView,page.getBackgroundURL(),page.getBackgroundImageLayout());
            else{
                Drawable backgroundStatic = DrawableSelector.getStaticBackground(this);
                if(backgroundStatic != null)
                    backgroundView.setBackgroundDrawable(backgroundStatic);
            }
        }



        // Inset values are dp and pass through getCorrectPixelSize for setPadding; the page must
        // have an inset.
        Padding padding = page.getInset();



        if (contentPage != null)
            contentView = contentPage.findViewById(R.id.scroll_default_list);
        if (contentView == null)
            contentView = findViewById(R.id.scroll_default_list);

        if (contentView != null) {
            contentView.setPadding(getCorrectPixelSize(padding.left),
                    getCorrectPixelSize(padding.top),
                    getCorrectPixelSize(padding.right),
                    getCorrectPixelSize(padding.bottom));

        } else {
            // Without a scroll view the padding goes on the default list, and the content height
            // is reduced by padding.top as given, without the dp conversion used for setPadding.
            contentView = (ViewGroup)rootPage.findViewById(R.id.default_list);
            if(contentView==null)
                contentView = findViewById(R.id.default_list);

            if(contentView!=null)
                contentView.setPadding(getCorrectPixelSize(padding.left),
                        getCorrectPixelSize(padding.top),
                        getCorrectPixelSize(padding.right),
                        getCorrectPixelSize(padding.bottom));

            currentPageDimension.pageContentHeight = currentPageDimension.pageContentHeight - padding.top;
                Log.d(getClass().getSimpleName(), "@@@@@ initPageContentResource: currentPageDimension.pageContentHeight = "+currentPageDimension.pageContentHeight);

        }
    }

    /**
     * Sets the page title and decides whether the default header is drawn, which buttons it
     * carries, and whether the action bar is hidden. The header height is taken from
     * currentPageDimension.pageContentHeight, so it must run before content children are sized.
     */
    protected void initPageHeaderResource(ViewGroup rootPage, DynamicPage page, String uuidFrame) {
        String title = page.getPageTitle();

        Log.d(getClass().getSimpleName(), "@@@@@ initPageHeaderResource: page="+page.getPageTitle());

        if (page.getPageTitle()!=null && page.getPageTitle().length()>0 ) {
            // Removes the words top and bottom in three spellings each from the title, so Top
            // Offers becomes a leading space plus Offers.
            title =title.toString().replace("TOP","").toString().replace("top","").toString().replace("Top","").toString().replace("BOTTOM","").toString().replace("bottom","").toString().replace("Bottom","");

        }

        if (title!=null && title.length()>0)
            setPageHeaderText(title);

        Log.d(getClass().getSimpleName(), "@@@@@ initPageHeaderResource: page.isNavbar() " +page.isNavbar());

        //do not show default header for the mainscreen.
        if (!uuidFrame.equalsIgnoreCase("DynamicTable") && ((uuidFrame.length()==0 && page.isLobby()) ||
                (uuidFrame.length()>0 && !HistoryFramePage.getInstance().existChildPage(uuidFrame)) ))
        { }
        else {
            if (page.isNavbar()) {
                // The header appears only when the display_text_title resource is true and the
                // title is not one of the four listed exceptions.
                if (getResources().getString(R.string.display_text_title).equalsIgnoreCase("true") &&
                        (!title.equalsIgnoreCase("help") && !title.equalsIgnoreCase("feedback") && !title.contains("Mall Info") && !title.equalsIgnoreCase("GUEST SERVICES"))) {
                    Drawable backgroundHeader = DrawableSelector.getHeader(this);
                    double headerHeight = backgroundHeader.getIntrinsicHeight();
                    // getIntrinsicHeight returns -1 for a drawable with no intrinsic height, and
                    // then the layout's own height is used.
                    if (headerHeight > 0)
                        setHeaderResource(rootPage, R.layout.default_header, (int) headerHeight);
                    else
                        setHeaderResource(rootPage, R.layout.default_header);

                    Log.d(getClass().getSimpleName(), "navBar height is " + headerHeight);

                    getHeader(rootPage).setBackgroundDrawable(backgroundHeader);
                    // My Page gets a localized title; Lobby_More gets no title at all.
                    if ("My Page".equalsIgnoreCase(title)) {
                        title = getString(R.string.mypage);
                        setTitle(rootPage, title);
                    } else if (!title.equalsIgnoreCase("Lobby_More")) {
                        setTitle(rootPage, title);
                    }
                    getHeader(rootPage).setVisibility(View.VISIBLE);

                    // The header's height comes off the content height that later sizes the page's
                    // children.
                    currentPageDimension.pageContentHeight = currentPageDimension.pageContentHeight - backgroundHeader.getIntrinsicHeight();

                    // Modal pages get a close button; home pages get home and back; all other
                    // pages get the back button with its extra true argument.
                    if (page.isModal()) {
                        setCloseButton(rootPage);
                    } else {
                        if (page.isHome()) {
                            setHomeButton(rootPage, HEADER_RIGHT_BUTTON);
                            setBackButton(rootPage, HEADER_LEFT_BUTTON);
                        }
                        else {

                            setBackButton(rootPage, HEADER_LEFT_BUTTON, true);
                        }
                    }
                }
            } else {

                Log.d(LOG_TAG, "@@@@@ initPageHeaderResource :: is actionbarShowing = " + getSupportActionBar().isShowing());

                // A page without a navbar hides a visible action bar and gives its height back to
                // the page, then passes the new height to updatePageDimesions.
                if (getSupportActionBar().isShowing()) {

                    int newPageHeight = homePageHeight + getSupportActionBar().getHeight();
                    currentPageDimension.pageHeight += getSupportActionBar().getHeight();

                    getSupportActionBar().hide();
                    Log.d(LOG_TAG, "@@@@@ updateGUI :: hiding actionbar :: new page height = "+newPageHeight);
                    updatePageDimesions(homePageWidth, newPageHeight, false);
                }
            }
        }
    }

    /**
     * For toolbar pages, inflates the footer with the footer drawable as background, reduces the
     * content height by that drawable's height, and adds help and settings buttons when the page
     * asks for them.
     */
    protected void initPageFooterResource(ViewGroup rootPage, DynamicPage page) {

        Log.d(getClass().getSimpleName(), "page.isToolbar() " +page.isToolbar());
        if (page.isToolbar()) {
            Drawable backgroundFooter = DrawableSelector.getFooter(this);
            setFooterResource(rootPage, R.layout.default_footer);
            getFooter(rootPage).setBackgroundDrawable(backgroundFooter);
            getFooter(rootPage).setVisibility(View.VISIBLE);
            currentPageDimension.pageContentHeight = currentPageDimension.pageContentHeight - backgroundFooter.getIntrinsicHeight();


            if (page.isHelp())
                setHelpButton(rootPage, FOOTER_RIGHT_BUTTON_2);

            if (page.isSettings())
                setSettingsButton(rootPage, FOOTER_RIGHT_BUTTON);

        }
    }


    /**
     * Each call lets one more back press go through HistoryFramePage before back closes the
     * activity.
     */
    public void incFrameTransition() {
        frameTransition++;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean result = false;

        if(keyCode ==KeyEvent.KEYCODE_BACK){
            if (frameTransition > 0 && HistoryFramePage.getInstance().back(this)) {
                frameTransition--;
                result = true;
            }
            else {
                finish();
                result = true;
            }
        }
        else
            result = super.onKeyDown(keyCode, event);

        return result;
    }



    /**
     * Renders a top-level page. Before the first render that needs them, it starts the tray menu
     * activities when either static tray menu is null, the use_trays resource is true and the page
     * is not the Welcome page.
     */
    public void updateGUI(DynamicPage page,ViewGroup rootPage) {

        // initialize left and right tray menus if they are not initialized
        if(!page.getPageTitle().equals("Welcome")&&  (TC2Application.leftMenus==null || TC2Application.rightMenus == null
                )&& getResources().getString(R.string.use_trays).equalsIgnoreCase("true"))
        {
                Bundle bundle = new Bundle();
                bundle.putBoolean("initializeImages", true);
                Intent intent =new Intent(getApplicationContext(),Leftmenu.class);
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
                // The right tray activity starts only when custom_right_tray is false.
                if(getResources().getString(R.string.custom_right_tray).equalsIgnoreCase("false")) {
                    intent = new Intent(getApplicationContext(), Rightmenu.class);
                    intent.setFlags(android.content.Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

        }
            // An empty frame id marks a top-level page for the header rules in
            // initPageHeaderResource.
            updateGUI(page,rootPage,"");
    }


    /**
     * Core renderer shared by top-level pages and frames. A caller must push a PageDimension
     * first; the converter path and the table path pop it at the end, and a frameset element
     * returns early from inside the element loop, before that pop.
     */
    public  void updateGUI(DynamicPage page, ViewGroup rootPage,String uuidFrame) {
        Log.d("TIME_CONTROLL", "Start updateGUI " + System.nanoTime());

        // currentPageDimension becomes the entry pushed by the caller, so the size changes below
        // apply to that entry.
        if (!stackDimensions.empty())
            currentPageDimension=stackDimensions.peek();

        Log.d("DynamicFrameset", " page.getDynamicFrameset() is "+page.getDynamicFrameset());
        Log.d("rootPage", " rootPage is "+rootPage);

        // The Welcome page is searched once, in nonTablePages in table mode and in pages
        // otherwise; pages must be non-null when table mode is off.
        if (TC2Application.welcomePage == null) {
            if (GalbenixStorageImpl.isDynamicTable) {

                for (DynamicPage tempPage : GalbenixStorageImpl.nonTablePages) {
                    if (tempPage.getPageTitle().equalsIgnoreCase("Welcome")) {
                        Log.d(getClass().getName(), "### Found Welcome Page!");
                        TC2Application.welcomePage = tempPage;
                        break;
                    }
                }
            }
            else
            {
                for (DynamicPage tempPage : pages) {
                    if (tempPage.getPageTitle().equalsIgnoreCase("Welcome")) {
                        Log.d(getClass().getName(), "### Found Welcome Page!");
                        TC2Application.welcomePage = tempPage;
                        break;
                    }
                }
            }
        }

        // Order matters: header and footer each take their height off pageContentHeight before
        // content padding is applied and before children are sized with the result.
        if(rootPage ==null || page.getDynamicFrameset() == null){
            if (rootPage == null) {
                rootPage = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            }

            initPageHeaderResource(rootPage, page, uuidFrame);

            initPageFooterResource(rootPage, page);

            initPageContentResource(rootPage, page);
            Log.d("rootPage", "@@@@@  rootpage is null || dynamicframeset is null");

        }
        else{
            // A page holding a frameset in a given root gets only action bar handling and content
            // setup; the frames draw their own headers.
            if (page.getDynamicFrameset() != null) {
                Log.d("rootPage", "@@@@@  getDynamicFrameset is not null="+page.getPageTitle()+", navbar="+page.isNavbar());

                if (page.isNavbar()) {
                    if (!TextUtils.isEmpty(page.getPageTitle())) {
                        setPageHeaderText(page.getPageTitle());
                        // Showing the action bar takes its height off the content height and
                        // passes the shorter page height to updatePageDimesions.
                        if (!getSupportActionBar().isShowing()) {
                            int newPageHeight = homePageHeight - getSupportActionBar().getHeight();
                            currentPageDimension.pageContentHeight = currentPageDimension.pageContentHeight - getSupportActionBar().getHeight();
                            getSupportActionBar().show();
                            Log.d(LOG_TAG, "@@@@@ updateGUI :: showing actionbar :: new page height = "+newPageHeight);
                            updatePageDimesions(homePageWidth, newPageHeight, false);
                        }
                    }

                    if (page.isModal()) {
                        setCloseButton(rootPage);
                    } else {
                        if (page.isHome()) {
                            setHomeButton(rootPage, HEADER_RIGHT_BUTTON);
                            setBackButton(rootPage, HEADER_LEFT_BUTTON);
                        }
                        else {

                            setBackButton(rootPage, HEADER_LEFT_BUTTON, true);
                        }
                    }
                }

                initPageContentResource(rootPage, page);

            }
        }



        mContentView = (ViewGroup)rootPage.findViewById(R.id.default_list);

        // Old children are removed so a second render of the same root, as in resetPage, does not
        // duplicate views.
        if (mContentView != null) {
            mContentView.removeAllViews();
        }

        int contentSpacing = getCorrectPixelSize(page.getContentSpacing());


        // Non-table pages, and the Welcome page even in table mode, are built element by element
        // through DynamicPageConverter; other pages go to the table path at the end.
        if(!GalbenixStorageImpl.isDynamicTable||page.getPageTitle().equalsIgnoreCase("Welcome")){
            DynamicPageConverter adapter = new DynamicPageConverter(this,page,pages,uuidFrame);


            Log.d("xxx", page.getPageTitle() + ": adapter.getCount() is "+adapter.getCount());


            boolean isMultiColumnButtonLayoutAdded = false;
                for(int i = 0; i < adapter.getCount(); i++) {


                View childView;

                DynamicElement element = adapter.getItem(i);

                boolean createView = true;
                if(element instanceof DynamicButton){
                    // With a button layout above 2, only the first DynamicButton element gets a
                    // view here; later buttons get none.
                    if((isMultiColumnButtonLayoutAdded && page.getButtonLayout()>2)) {

                        createView = false;
                    }
                    else{
                        isMultiColumnButtonLayoutAdded = true;
                    }
                }

                childView = null;
                if(createView){
                    childView = adapter.getView(i, null, mContentView);
                }

                // A frameset element turns its view into the frameset container, and the method
                // returns at once, so elements after it are not rendered and the stack pop and
                // analytics below do not run.
                if((childView!=null) && element instanceof DynamicFrameset)
                {
                    Log.d(getClass().getSimpleName(), "DynamicFrameset ");
                    framesetConstructor((DynamicFrameset)element, (ViewGroup) childView);
                    return;
                }
                else if (element instanceof DynamicThirdPartyAPI)
                {
                    // The third-party identifier is used as a page UUID. currentPageDimension
                    // itself is pushed, so the frame's header and padding reductions also change
                    // this page's current dimension.
                    DynamicThirdPartyAPI tempApi = (DynamicThirdPartyAPI)element;
                    String uuid = tempApi.getIdentifier();
                    // The frame's own render points mContentView at the frame's list; this page's list takes the frame.
                    ViewGroup pageList = mContentView;
                    childView = getFrameContent("",uuid,currentPageDimension,true);
                    mContentView = pageList;
                }
                // date/time elements start without a chosen value
                if(element instanceof DynamicDateTime){
                    elementValues.put(element, null);
                }
                //set for resizeble
                if((childView!=null) && childView.getClass().equals(TextView.class))
                    widthCompressibleViews.add(childView);


                // Skips elements the adapter has already represented; for example at i = 2 with 3
                // skips, i becomes 5 and the next pass uses 6.
                int buttonskips = adapter.getSelectedButtons();
                if(buttonskips> 0)
                    i = i + buttonskips;

                // The view is added only while the list has at most i children; at i = 2 with 3
                // children already present, it is not added.
                if(childView!=null && mContentView.getChildCount() < i+1)
                    mContentView.addView(childView);



                if(element instanceof DynamicButton){

                    ((DynamicButton)element).setWidth(((DynamicButton)element).getWidth());

                }
                //resize and style childView for all elements corresponding adjusting adapter code
                if(childView!=null && (childView instanceof CustomView)){
                        Log.d(LOG_TAG, "getButtonView");
                        ((CustomView) childView).resize(currentPageDimension.pageContentWidth, currentPageDimension.pageContentHeight);
                        CustomViewStyle.initViewStyle((CustomView)childView, this, contentSpacing);
                }

                //set background url for dynamic images
                    if(childView!=null && (element instanceof DynamicImage)){
                    //hide scroll bars for the welcome image strip.
                        if(childView instanceof HorizontalScrollView && (((DynamicImage)element).getDisplayText().equalsIgnoreCase("Welcome"))) {
                            childView.setHorizontalScrollBarEnabled(false);
                            childView.setVerticalScrollBarEnabled(false);
                            childView.setScrollbarFadingEnabled(false);
                            childView.setScrollBarDefaultDelayBeforeFade(0);
                            childView.setScrollBarFadeDuration(0);
                            childView.setScrollBarSize(0);
                        }
                        DynamicImage image = (DynamicImage)element;

                            // The image is loaded as the background of the layout view from
                            // initImageLayout, which is then sized to the content area.
                            MyImageView frameView = (MyImageView)CustomViewStyle.initImageLayout(childView, image.getLayout());
                            ImageLoaderHelper.displayImageAsBackground(image.getImageUrl(), frameView);
                            frameView.resize(currentPageDimension.pageContentWidth, currentPageDimension.pageContentHeight);

                    }

            }
            // Removes the entry the caller pushed and makes the new top current, so a parent page
            // resumes with its own dimension.
            stackDimensions.pop();
            if(!stackDimensions.isEmpty())
                currentPageDimension=stackDimensions.peek();
            Log.d("TIME_CONTROLL", "Finish updateGUI " + System.nanoTime());

            // Starts a timed analytics event named after the page; onPause ends the event with the
            // same name.
            if (page != null && !page.getPageTitle().isEmpty()) {
                if (TC2Application.isMaaSAnalyticsEnabled()) {
                    String screenTitle = "User Screen Time "+ page.getPageTitle();
                    PwAnalyticsModule.startTimedEvent(TC2Application.getAppContext(), screenTitle);
                }
            }
            return;
        }
        else{
           // Every entry in tablePages with this page's puuid is rendered; processDynamicTable
           // pops the stack entry for each.
           for (int indexPage=0;indexPage<GalbenixStorageImpl.tablePages.size();indexPage++){
                if(page.getPuuid().equals(GalbenixStorageImpl.tablePages.get(indexPage).getPuuid())){
                    DynamicPage tablePage = GalbenixStorageImpl.tablePages.get(indexPage);
                    processDynamicTable(tablePage,uuidFrame);
                }
            }
        }
    }

    /**
     * Converts dp to pixels with the screen metrics and truncates; at density 1.5, 5dp is 7.5 and
     * becomes 7.
     */
    private int getCorrectPixelSize(int pixelSize) {
        pixelSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, pixelSize, metrics);
        return pixelSize;
    }

    /**
     * URLs of 5 characters or fewer count as no image. Then the page's content view gets the
     * window background drawn into image_main_background, and any other view becomes transparent.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundImage(View viewBackground,String backgroundUrl,int imageLayout) {

        //setting element background
        if (backgroundUrl != null && backgroundUrl.length()>5) {
            ImageLoaderHelper.displayImageAsBackground(backgroundUrl,viewBackground);

        } else {

            //setting activities background
            ViewGroup pageContent =(ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            View  contentView = getContent(pageContent);

            if(viewBackground==contentView) {

                ((ImageView) findViewById(R.id.image_main_background)).setImageDrawable(DrawableSelector.getWindowBackground(this));
                viewBackground = findViewById(R.id.image_main_background);
            }
            else
                viewBackground.setBackgroundColor(Color.TRANSPARENT);
        }

        // The background's height is set to the full current page height when the view has layout
        // params.
        if(viewBackground.getLayoutParams() !=null)
        viewBackground.getLayoutParams().height = currentPageDimension.pageHeight;


    }

    /**
     * Pads the default list by the raw inset and shrinks the content size by it; content 600 by
     * 1000 with all insets 10 becomes 580 by 980. The page must contain a default list.
     */
    private void setBackgroundColor(ViewGroup page, Padding inset, int backgroundColor) {
        LinearLayout llContent = (LinearLayout) page.findViewById(R.id.default_list);

        if (inset != null) {

            llContent.setPadding(inset.left, inset.top, inset.right, inset.bottom);

            currentPageDimension.pageContentHeight = currentPageDimension.pageContentHeight  - inset.top - inset.bottom;
            currentPageDimension.pageContentWidth = currentPageDimension.pageContentWidth - inset.left - inset.right;
        }

        llContent.setBackgroundColor(backgroundColor);
    }


    /**
     * Takes the chosen date or time for request code 100: datetime and uuid must both be present,
     * the element is found by UUID among the current page's elements, and its millisecond value
     * goes into elementValues so prepareXmlForm treats it as selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request code when dateTime is updated from client
            case 100:{
                if (resultCode == RESULT_OK) {
                    long dateTime = intent.getLongExtra("datetime", -1);
                    String uuid = intent.getStringExtra("uuid");

                    if (dateTime != -1 && uuid != null) {
                        DynamicElement element = null;
                        for (DynamicElement e : page.getElements()) {
                            if (e.getUuid().equals(uuid)) {
                                element = e;
                                break;
                            }
                        }
                        if (element != null && element instanceof DynamicDateTime) {
                            DynamicDateTime dateTimeElement = (DynamicDateTime)element;
                            elementValues.put(dateTimeElement, dateTime);

                            // Update data displayed on the screen:
                            TextView updateDateTimeView = (TextView) elementDelegates.get(dateTimeElement);

                            // A view recolored by a failed validation gets its saved normal color
                            // back once a value is chosen.
                            if (normalColors.containsKey(updateDateTimeView))
                                updateDateTimeView.setTextColor(normalColors.get(updateDateTimeView));

                            switch (dateTimeElement.getType()) {
                                case DATE:
                                    // Dates pass through DATE_FORMAT (day, short month, year) and
                                    // DateUtils; times show as 12-hour time with the AM/PM marker.
                                    String stringDate = DATE_FORMAT.format(dateTime);
                                    String viewText = DateUtils.getdateViewTextGeneric(DynamicPageActivity.this, stringDate);
                                    updateDateTimeView.setText(viewText);
                                    break;
                                case TIME:
                                    updateDateTimeView.setText(TIME_FORMAT.format(dateTime));
                                    break;
                                case DATE_TIME:
                                    String viewText2 = DateUtils.getdateTimeViewTextGenericFormillis(DynamicPageActivity.this, dateTime);
                                    updateDateTimeView.setText(viewText2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Nulls are ignored, and so are calls after onDestroy has nulled the map; a second call for
     * the same element replaces its view.
     */
    public void putElementDelegate(DynamicElement element, View view) {
        if (elementDelegates != null && element != null && view != null) {
            elementDelegates.put(element, view);
        }
    }

    /**
     * Frameset taken from the intent in loadPages and replaced by framesetConstructor.
     */
    protected DynamicFrameset frameset;

    /**
     * Form values by element: String for text fields and areas, Boolean for checkboxes, the option
     * UUID for choices, and milliseconds or null for date/time.
     */
    protected Map<DynamicElement, Object> elementValues;
    /**
     * Input view for each element, filled through putElementDelegate and read by prepareXmlForm
     * and onActivityResult.
     */
    protected Map<DynamicElement, View> elementDelegates;

    protected List<View> widthCompressibleViews;

    protected String uuid;
    protected DynamicPage page;
    protected ArrayList<DynamicPage> pages;
    /**
     * Always refers to an object on stackDimensions, so the size reductions made through it change
     * that stack entry.
     */
    private PageDimension currentPageDimension;
    /**
     * pageWidth and pageHeight are the full area; the content fields start equal to them and are
     * reduced by header, footer and padding.
     */
    public static class PageDimension
    {
        public int pageWidth;
        public int pageHeight;


        public int pageContentHeight;
        public int pageContentWidth;


    }
    private int sourcePages;

    private boolean thirdPartyApiForm;

    private String switchingFrameUuid;
    private String switchingFramePageUuid;
    private int frameTransition;

    /**
     * Builds the form as if dynamicPage were current, then sends it with SendForm, which shows
     * dynamicPage's success message. A null form, from failed validation, sends nothing.
     */
    public void submitPage(String sUuid, DynamicPage dynamicPage) {
        String form = prepareXmlForm(sUuid, dynamicPage);
        if (form != null) {
            SendForm sendForm = new SendForm(dynamicPage);
            sendForm.execute(sUuid, form);
        }
    }

    /**
     * Same as the two-argument version, but with the activity's current page.
     */
    public void submitPage(String uuid) {
        String form = prepareXmlForm(uuid);
        if (form != null) {
            SendForm sendForm = new SendForm();
            sendForm.execute(uuid, form);
        }
    }

    public String prepareXmlForm(String dsUuid, DynamicPage dynamicPage) {
        // page is swapped only for the call, so getFormXml and the error message use dynamicPage,
        // and the current page is put back afterwards.
        DynamicPage page_store = page;
        page = dynamicPage;
        String result = prepareXmlForm(dsUuid);
        page = page_store;
        return result;
    }

    /**
     * Validates every registered input and collects its value, then builds the form XML. Each
     * failing mandatory field gets its error color and is skipped, so all failures are marked
     * before one error dialog is shown. Returns null on any failure or when the delegate map is
     * null.
     */
    public String prepareXmlForm(String dsUuid) {
        String form = null;
        boolean validFields = true;

        if (elementDelegates != null) {
            for (Map.Entry<DynamicElement, View> entry : elementDelegates.entrySet()) {
                DynamicElement element = entry.getKey();
                View view = entry.getValue();

                if ((element instanceof DynamicTextField)) {
                    String text = ((TextView)view).getText().toString();
                    if (((DynamicTextField) element).isMandatory() && text.equals("")) {
                        validFields = false;
                        // The original color is saved only the first time, so a second failed
                        // submit does not save the error color as normal.
                        if (!normalColors.containsKey(view))
                            normalColors.put(view, ((TextView)view).getCurrentHintTextColor());
                        ((TextView)view).setHintTextColor(((DynamicTextField)element).getErrorColor());
                        continue;
                    } else {
                        if (normalColors.containsKey(view))
                            ((TextView)view).setHintTextColor(normalColors.get(view));
                    }
                    elementValues.put(element, text);

                } else if ((element instanceof DynamicTextArea)) {
                    String text = ((TextView)view).getText().toString();
                    if (((DynamicTextArea) element).isMandatory() && text.equals("")) {
                        validFields = false;
                        if (!normalColors.containsKey(view))
                            normalColors.put(view, ((TextView)view).getCurrentHintTextColor());
                        ((TextView)view).setHintTextColor(((DynamicTextArea)element).getErrorColor());
                        continue;
                    } else {
                        if (normalColors.containsKey(view))
                            ((TextView)view).setHintTextColor(normalColors.get(view));
                    }
                    elementValues.put(element, text);
                } else if ((element instanceof DynamicCheckbox)) {
                    boolean checked = ((CheckBox)view).isChecked();
                    if (((DynamicCheckbox) element).isMandatory() && !checked) {
                        validFields = false;
                        if (!normalColors.containsKey(view))
                            normalColors.put(view, ((CheckBox)view).getCurrentTextColor());
                        ((CheckBox)view).setTextColor(((DynamicCheckbox)element).getErrorColor());
                        continue;
                    } else {
                        if (normalColors.containsKey(view))
                            ((TextView)view).setTextColor(normalColors.get(view));
                    }
                    elementValues.put(element, checked);
                } else if ((element instanceof DynamicChoice)) {
                    // Choices always pass; the spinner's selected item must be a
                    // DynamicChoiceOption.
                    elementValues.put(element, ((DynamicChoiceOption)((Spinner)view).getSelectedItem()).getUuid());
                } else if ((element instanceof DynamicDateTime)) {
                    // A date/time counts as selected only after onActivityResult stored its value;
                    // updateGUI stores null for it first.
                    boolean selected = elementValues.get(element) != null;
                    if (((DynamicDateTime) element).isMandatory() && !selected) {
                        validFields = false;
                        if (!normalColors.containsKey(view))
                            normalColors.put(view, ((TextView)view).getCurrentTextColor());
                        ((TextView)view).setTextColor(((DynamicDateTime)element).getErrorColor());
                        continue;
                    } else {
                        if (normalColors.containsKey(view))
                            ((TextView)view).setTextColor(normalColors.get(view));
                    }
                }
            }

            if (!validFields) {
                    showErrorMessage(page.getErrorMessage());
            } else {
                form = WebServiceStub.getInstance(getApplicationContext()).getFormXml(page, elementValues, dsUuid);
            }
        }
        return form;
    }



    /**
     * Re-renders the current page from scratch with the base dimension pushed again, for updateGUI
     * to pop.
     */
    public void resetPage() {
        stackDimensions.push(PageDimension);
        updateGUI(page, null);
    }
    public PageDimension getCurrentPageDimension(){
        return currentPageDimension;
    }

    @Override
    public void onDialogFinished(DialogInterface dialog, int which) {
        if (dialogId == DIALOG_ID_FORM_SUBMITTED) {
            finish();
        } else {
            super.onDialogFinished(dialog, which);
        }
    }

    /**
     * Error dialog with an empty title whose OK button only dismisses it.
     */
    private void showErrorMessage(String error) {
        showMessageDialog("", error);
        getMessageDialog().setButton1(getApplicationContext().getResources().getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
            }
        });
    }

    /**
     * The OK button also finishes the activity after a successful submit.
     */
    private void showSuccessMessage(String success) {
        showMessageDialog(getResources().getString(R.string.success), success);
        getMessageDialog().setButton1(getApplicationContext().getResources().getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
                finish();
            }
        });
    }

    public void setStaticScreenReference(DefaultScreen defaultScreen) {
        mStaticScreen = defaultScreen;

    }
    /**
     * Patterns used by onActivityResult: day, short month and year for dates, and hour, minutes
     * and AM/PM for times.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");
    private final static DateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");
    private final static DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy MM dd hh:mm");
    /**
     * Original hint or text colors of inputs that failed validation, kept so they can be restored.
     */
    private Map<View, Integer> normalColors = new HashMap<View, Integer>();

    /**
     * Posts a form off the main thread: params[0] is the data source UUID and params[1] the form
     * XML. It returns null on success or the server's status message from ResponseException.
     */
    private class SendForm extends AsyncTask<String, Void, String> {

        DynamicPage page;

        SendForm() {
            // The page is captured when the task is built, so the success message belongs to that
            // page even if the activity page changes later.
            page = DynamicPageActivity.this.page;
        }

        SendForm(DynamicPage page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... params) {
            String urlParameters = "";

            // A missing form is sent as an empty form element.
            if (params[1] == null)
                params[1] = "<form/>";
            try {
                // The body is form=<encoded xml>&datasource=<uuid>; <form/> encodes to
                // %3Cform%2F%3E, and the data source is appended without encoding.
                urlParameters += ("form=" + URLEncoder.encode(params[1], "UTF-8")+"&");
            } catch (UnsupportedEncodingException e1) {
            }
            urlParameters += "datasource=" + params[0];

            String error = null;

            try {
                WebServiceStub.getInstance(DynamicPageActivity.this).formSubmit(urlParameters);
            } catch (ResponseException e) {
                error = e.getSmpkStatusMessage();
            }

            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            // The progress dialog from onPreExecute is closed before either result dialog opens.
            dismissProgressDialog();
            if (error == null) {
                showSuccessMessage(page.getSuccessMessage());
                Log.d("Success Message",page.getSuccessMessage());
            } else {
                showMessageDialog(getResources().getString(R.string.error), error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "------onDestroy");
        // After this the maps are null, which putElementDelegate checks for.
        elementDelegates.clear();
        elementValues.clear();
        widthCompressibleViews.clear();
        elementDelegates=null;
        elementValues=null;
        widthCompressibleViews=null;
    }

    private WebServiceStub myWebService = null;
    private String mBaseUrl = null;

    /**
     * Opens a database from the app's files directory only when the file passes checkDbFile; a
     * missing, empty or non-SQLite file, or a failed open, gives null.
     */
    public SQLiteDatabase getDatabase(String dbName) {
        File dbFile = getFileStreamPath(dbName);
        SQLiteDatabase db;
        if (!checkDbFile(dbFile)) {

            db = null;
        } else
            try {
                db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }catch (SQLiteException e) {
                Log.e("MobilStorageImpl", e.getMessage(), e);
                db = null;
            }
        return db;
    }

    private boolean checkDbFile(File dbFile) {
        boolean result = false;
        try {
        // Any IOException while reading the header leaves the result false.
        if (!dbFile.exists() || !dbFile.isFile() || dbFile.length() == 0 || !isDatabase(dbFile)) {
            result = false;
        } else
            result = true;
        } catch(IOException ex) { ex.printStackTrace(); }

        return result;
    }

    /**
     * Reads up to 512 bytes; SQLite database files start with the header string SQLite format 3,
     * so a prefix test on SQLite accepts them.
     */
    private static boolean isDatabase(File f) throws IOException {
        final InputStream is = new FileInputStream(f);
        byte[] buffer = new byte[512];
        is.read(buffer);
        is.close();

        String header = new String(buffer);
        return header.startsWith("SQLite");
    }

    public static DynamicPageActivity mActivity = null;
    /**
     * Static, so it refers to the search entry from the latest table render of any instance.
     */
    private static EditText mSuperSearchEntry  = null;
    private boolean isSuperSearchRunning = false;
    private LinearLayout supersearchView = null;

    /**
     * Builds the rows of every table element from the property database and renders them through
     * DynamicTableConverter into mContentView, then pops the stack entry pushed for this render. A
     * SuperSearch table also wires its entry, popup and voice button.
     */
    public void processDynamicTable(DynamicPage tablePage,String uuidFrame){
        SQLiteDatabase database = null;
        if (tablePage != null)
        {
            int size = tablePage.getElements().size();
            List<DynamicTable> tableContent = new ArrayList<DynamicTable>();
            DynamicTable dynamicTable = null;
            if (tableContent != null && tableContent.size() > 0) {
                tableContent.clear();
                tableContent = new ArrayList<DynamicTable>();
            }
            try
            {
                database = getDatabase(GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename.replace("?", TC2Application.getStorage().getLastPropertyUuid()));
            for (int tableIndex = 0; tableIndex < size; tableIndex++) {
                DynamicElement element = tablePage.getElements().get(tableIndex);
                String tableId = element.getUuid();
                // Elements without a UUID are not tables and are skipped.
                if (tableId != null && tableId.length()>0) {
                    List<DynamicRow> dynamicTableRows = TC2DBUtils.getDynamicTableRows(database, tableId);
                    int tableRowCount = dynamicTableRows.size();
                    for (int rowIndex = 0; rowIndex < tableRowCount; rowIndex++) {
                        List<DynamicColumn> dynamicTableRowCols = TC2DBUtils.getDynamicTableRowCols(database, tableId, dynamicTableRows.get(rowIndex).getRowId());
                        int tableCols = dynamicTableRowCols.size();
                        // Rows with no columns produce no DynamicTable.
                        if (tableCols == 0)
                            continue;
                        List<DynamicElement> dynamicTableelements = new ArrayList<DynamicElement>();
                        for (int colIndex = 0; colIndex < tableCols; colIndex++) {
                            // Each cell's button, carousel and image, when present, go into the
                            // row's element list in column order.
                            dynamicTable = TC2DBUtils.getDynamicTableContentItem(database, tableId, dynamicTableRows.get(rowIndex).getRowId(), dynamicTableRowCols.get(colIndex).getColId());

                            if (dynamicTable.getButton()!=null){
                                dynamicTableelements.add(dynamicTable.getButton());
                            }
                            if (dynamicTable.getCarousel()!=null) {
                                dynamicTableelements.add(dynamicTable.getCarousel());
                            }
                            if(dynamicTable.getImage()!=null)
                            {
                                dynamicTableelements.add(dynamicTable.getImage());
                            }
                        }
                        // The row's elements, columns and row are set on the DynamicTable read for
                        // the last column; a row with a button in column 1 and an image in column
                        // 3 gives that object the elements button then image.
                        dynamicTable.setElements(dynamicTableelements);
                        dynamicTable.setCols(dynamicTableRowCols);
                        dynamicTable.setRow(dynamicTableRows.get(rowIndex));
                        tableContent.add(dynamicTable);
                    }
                }
            }

        }
            finally {
                // The database is closed even when reading rows throws.
                if(database!=null && database.isOpen()) {
                    database.close();
                }
            }

            DynamicTableConverter adapter = new DynamicTableConverter(this, tablePage, tableContent,uuidFrame);
            Log.d(getClass().getSimpleName(), "adapter.getCount() is "+adapter.getCount());
            // Without a content list nothing is rendered, but the stack is still popped below.
            if (mContentView != null) {
                for(int i = 0; i < adapter.getCount(); i++) {
                    View childView = adapter.getView(i, null, mContentView);
                    if(childView != null){
                        DynamicElement element = adapter.getItem(i);
                        if (element instanceof DynamicTable) {
                            DynamicTable tempTable = (DynamicTable) element;
                            if(tempTable.getContentType()!=null && tempTable.getContentType().equalsIgnoreCase("SuperSearch")){
                                supersearchView = (LinearLayout) (childView.findViewById(R.id.super_search));
                                mSuperSearchEntry = (EditText) (supersearchView.findViewById(R.id.SuperSearch_text_entry));
                                // Touch shows the cursor and returns false so the edit text still
                                // handles the touch.
                                mSuperSearchEntry.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {

                                        mSuperSearchEntry.setCursorVisible(true);

                                        return false;
                                    }
                                });
                                // With autosearch on, every text change runs search() through this
                                // activity's TextWatcher methods.
                                if(getResources().getString(R.string.enable_autosearch).equalsIgnoreCase("true")) {
                                    mSuperSearchEntry.addTextChangedListener(this);
                                }
                                mSuperSearchEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        // The Done key runs the search and consumes the action;
                                        // other actions fall through.
                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                            search();
                                            return true;
                                        }
                                        return false;
                                    }
                                });

                                // The voice button is optional; when present it brings
                                // VoiceRecognitionActivity to the front.
                                voiceActivateBtnMain = (ImageView)childView.findViewById(R.id.voice_right_button);

                                if(voiceActivateBtnMain!=null) {
                                    voiceActivateBtnMain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(DynamicPageActivity.this, VoiceRecognitionActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }

                        // Same guard as in updateGUI: add only while the list has at most i
                        // children.
                        if (mContentView.getChildCount() < i + 1) {
                            mContentView.addView(childView);
                        }

                        // Handler to detect Keyboard

                        final View activityRootView = mContentView.getRootView();
                        // The previous listener is removed before a new one is added, so only
                        // one runs on each layout pass. The 100 threshold here is in raw
                        // pixels, unlike the dp value used in framesetConstructor.
                        if (tableLayoutListener != null && tableRootView != null)
                            tableRootView.getViewTreeObserver().removeGlobalOnLayoutListener(tableLayoutListener);
                        tableRootView = activityRootView;
                        tableLayoutListener =
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        Rect r = new Rect();
                                        activityRootView.getWindowVisibleDisplayFrame(r);
                                        // The gap between the root height and the visible frame is
                                        // taken as the keyboard height, and r.bottom becomes the
                                        // static home page height that showPopup sizes against.
                                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                                        GeneralActivity.homePageHeight = r.bottom;
                                        // A large gap shows the hint popup, except that one layout
                                        // pass while paused clears isPaused instead; a small gap
                                        // closes the popup.
                                        if (heightDiff > 100) {
                                            // Keyboard is shown, not onResume
                                            if(!isPaused)
                                                showPopup();
                                            else
                                                isPaused = false;
                                        }
                                        else {
                                            // Keyboard is not showing close popup if it's not null
                                            if(popupWindow != null && popupWindow.isShowing()){
                                                popupWindow.dismiss(); // close the popup
                                            }
                                        }
                                    }

                                };
                        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(tableLayoutListener);
                    }

                }
            }

            // Removes the dimension pushed for this render and restores the next one as current.
            stackDimensions.pop();
            if(!stackDimensions.isEmpty())
                currentPageDimension=stackDimensions.peek();


        }

}

    /**
     * Shared by the pushers (onPageDimensionsInitialized, getFrameContent, resetPage) and the
     * poppers (the updateGUI converter path and processDynamicTable); each push must be matched by
     * one pop.
     */
    Stack<PageDimension> stackDimensions = new Stack<PageDimension>();
    private PopupWindow popupWindow;
    private View tableRootView;
    private ViewTreeObserver.OnGlobalLayoutListener tableLayoutListener;
    private boolean isPaused = false;
    /**
     * Shows the search hint below the entry when no popup is showing, filling the full width and
     * the height from the entry's bottom edge to homePageHeight. With homePageHeight 1800, the
     * entry at y 300 and 100 high, the popup is 1400 high.
     */
    private void showPopup() {

        if(popupWindow == null || !popupWindow.isShowing()) {
            int location[] = new int[2];

            if(mSuperSearchEntry != null) {
                mSuperSearchEntry.getLocationOnScreen(location);
                LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                //Inflate the view from a predefined XML layout
                View layout = inflater.inflate(R.layout.search_help_hint, null);
                // full width popup filling the space below the search entry
                popupWindow = new PopupWindow(layout, android.view.WindowManager.LayoutParams.FILL_PARENT, homePageHeight - location[1] - mSuperSearchEntry.getHeight());
                // show the popup anchored below the search entry
                popupWindow.showAsDropDown(mSuperSearchEntry);

            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        // Shows the cursor as soon as typing begins, since search hides it.
        mSuperSearchEntry.setCursorVisible(true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs a search on each change; an empty entry does nothing in search.
            search();
    }

    /**
     * Searches only with a non-empty entry: hides the cursor, closes the hint popup and passes the
     * text to the listener DynamicTableConverter returns for 999, when there is one.
     */
    private void search(){
        if(mSuperSearchEntry!=null && mSuperSearchEntry.length()>0) {
            mSuperSearchEntry.setCursorVisible(false);

            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.dismiss(); // close the popup
            }

            OnTableButtonClickListener onTableButtonClickListener =DynamicTableConverter.getButtonAction(999);

            if(onTableButtonClickListener!=null)
                onTableButtonClickListener.onSuperSearchClick(mSuperSearchEntry.getText().toString());}
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (mSuperSearchEntry != null && mSuperSearchEntry.length() > 0) {
            // Clearing the text fires onTextChanged when autosearch is on, but search ignores the
            // empty entry.
            mSuperSearchEntry.setText("");
            mSuperSearchEntry.setCursorVisible(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the table layout listener to skip the next keyboard-height pass once instead of
        // showing the popup.
        isPaused = true;

        if (page != null && !page.getPageTitle().isEmpty()) {
            if (TC2Application.isMaaSAnalyticsEnabled()) {
                String screenTitle = "User Screen Time "+ page.getPageTitle();
                // Ends the timed event started in updateGUI; the title must match the one used
                // there.
                PwAnalyticsModule.endTimedEvent(TC2Application.getAppContext(), screenTitle);
            }
        }
    }

    private ImageView voiceActivateBtnMain = null;

    public static double getWindowHeightAdjustment(){
        return mOuterFrameTabStripHeight;
    }

    /**
     * Computes the table scale factors on a new thread. The Handler field is created while the
     * Runnable is built, on the calling thread, so that thread needs a Looper.
     */
    private void setTableWindowSize(final String url){
        final PageDimension d = getCurrentPageDimension();

        Runnable checkTableImage=new Runnable() {
            Handler h = new Handler();
            @Override
            public void run() {
                Bitmap b=null;
                try {
                    if(url.length()==0) {
                        // With no image URL, page sizes are divided by fixed reference sizes; a
                        // page 1280 wide gives a width scale of 1280 / 640 = 2.0.
                        tableScreenWidthScaled = ((float) d.pageWidth) / 640f;
                        tableScreenHeightScaled = ((float) d.pageHeight) / 1136f;
                    }
                    else {
                        URL u = new URL(url);
                        InputStream is = (InputStream) u.getContent();
                        b = BitmapFactory.decodeStream(is);
                        // With an image, the page size is divided by the bitmap size; a page 1200
                        // wide and an image 400 wide give 3.0.
                        tableScreenWidthScaled = ((float) d.pageWidth) / ((float) b.getWidth());
                        tableScreenHeightScaled = ((float) d.pageHeight) / ((float) b.getHeight());
                        b.recycle();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                h.sendEmptyMessage(0);
            }
        };
        Thread thread = new Thread(checkTableImage);
        thread.start();
    }
    public static float getTableScreenWidthScale(){
        return tableScreenWidthScaled;
    }
    public static float getTableScreenHeightScale(){
        return  tableScreenHeightScaled;
    }
}
