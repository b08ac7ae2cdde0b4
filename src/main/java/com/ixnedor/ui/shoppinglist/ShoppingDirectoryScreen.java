/*
 * Lets the user build or edit a named shopping list by tapping stores in an alphabetically
 * sectioned, fast-scrolling list. onCreate runs initGUI and then loadData. If the property's
 * directory or offers are not cached, loadData first fetches them in background tasks. It then
 * reaches updateCategorySpinner, whose DirectoryListUpdateTask filters and sorts all stores, and
 * updateList groups them by first letter into a CustomBaseAdapter made of one
 * ShoppingDirectoryAdapter per letter. The ids of the chosen stores live in mShoppingList, which
 * every row reads and toggles, and the add button saves that set under the typed name and finishes
 * with RESULT_OK.
 */
package com.ixnedor.ui.shoppinglist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.tools.IndexableListView;
import com.ixnedor.ui.tools.MyCustomDialog;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.ResponseException;
import com.galbenix.model.ShoppingBean;
import com.galbenix.model.directory.Category;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DefaultScreen;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShoppingDirectoryScreen extends DefaultGeneralActivity {
    /**
     * Intent extra key holding the name of an existing list; initGUI treats any extras bundle as
     * edit mode and reads the name from this key.
     */
    public static final String EXTRA_SHOPPING_LIST_NAME = "sln";
    private static final String ALL_STORES = "All Stores";
    public static final int STORES_SCREEN = 2;
    public static final int DINING_SCREEN = 1;
    private GalbenixClientImpl client;
    private GalbenixStorage storage;
    private CustomBaseAdapter customAdapter;
    private ArrayList<String> keys;

    private ImageView addBtn;
    private ImageView cancelBtn;
    private EditText searchEditText;
    private ImageView iv_header;
    private ShoppingDirectoryAdapter dbadapter;
    private List<DirectoryWithOffer> mStrings;
    private String[] childOGroup;
    private ShoppingBean shopBean;
    /**
     * Ids of the currently chosen directory items. In edit mode it is filled from saved
     * preferences, each row tap toggles one id, and the add button writes the whole set out.
     */
    private Set<String> mShoppingList = new HashSet<String>();

    /**
     * Set only when the screen was started with extras; it makes the add button skip the "name
     * already exists" check so the list can be saved under its own name again.
     */
    private boolean mIsInEditMode;
    private String mGroupTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_directory);

        storage = TC2Application.getStorage();
        keys = new ArrayList<String>();
        tvMainTitle.setText("SHOPPING LIST");
        initGUI();

        // initGUI must run first, because the tasks started here end in updateList, which sets the
        // adapter on the list view that initGUI looks up.
        loadData(this);
    }

    private void initGUI() {

        iv_header = (ImageView) this.findViewById(R.id.iv_header);
        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int widthDisplay = display.getWidth();
        // Integer division gives 48 px of header for each whole 320 px of width: a 1080 px display
        // gives factor 3 and height 144, and any width under 320 gives a height of 0.
        int factor = widthDisplay / 320;
        int reallyHeight = factor * 48;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, reallyHeight);
        iv_header.setLayoutParams(params);

        client = (GalbenixClientImpl) getTC2Application().getClient();

        searchEditText = (EditText) this.findViewById(R.id.search_edit_text);
        searchEditText.setTypeface(TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"), Typeface.NORMAL);
        addBtn = (ImageView) findViewById(R.id.add_item);
        // In edit mode the name field is fixed and disabled, and the saved selection is loaded
        // before any rows are built, so previously chosen stores draw highlighted.
        if(getIntent().getExtras() != null) {
            mGroupTitle = getIntent().getStringExtra(EXTRA_SHOPPING_LIST_NAME);
            mShoppingList = new HashSet<String>(PrefUtils.getShoppingList(this, mGroupTitle));
            searchEditText.setEnabled(false);
            searchEditText.setText(mGroupTitle);
            mIsInEditMode = true;
        }
        else {
            searchEditText.setEnabled(true);
        }

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = searchEditText.getText().toString();
                // An empty name only shows a dialog. The screen stays open and the current
                // selection is kept, so the user can type a name and tap again.
                if(TextUtils.isEmpty(name)) {
                    String dialogTitle = getString(R.string.empty_shopping_dialog_title);
                    String dialogDetail = getString(R.string.empty_shopping_dialog_detail);
                    String dialogOk = getString(R.string.ok);
                    final MyCustomDialog mCustomDialog = new MyCustomDialog(ShoppingDirectoryScreen.this, R.style.BrambletonDialogTheme);
                    mCustomDialog.setTvDialogTitle(dialogTitle);
                    mCustomDialog.setTvDescrption(dialogDetail);
                    mCustomDialog.setTextButton(dialogOk);
                    mCustomDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mCustomDialog.dismiss();
                        }
                    });
                    mCustomDialog.show();
                }
                else if(!mIsInEditMode && PrefUtils.shoppingListExists(ShoppingDirectoryScreen.this, name)) {
                    String dialogTitle = getString(R.string.empty_shopping_dialog_title);
                    String dialogDetail = getString(R.string.exists_shopping_dialog_detail);
                    String dialogOk = getString(R.string.ok);
                    final MyCustomDialog mCustomDialog = new MyCustomDialog(ShoppingDirectoryScreen.this, R.style.BrambletonDialogTheme);
                    mCustomDialog.setTvDialogTitle(dialogTitle);
                    mCustomDialog.setTvDescrption(dialogDetail);
                    mCustomDialog.setTextButton(dialogOk);
                    mCustomDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mCustomDialog.dismiss();
                        }
                    });
                    mCustomDialog.show();
                }
                else {
                    // Saves the set as it stands, even when no store is selected, then returns
                    // RESULT_OK to the caller.
                    PrefUtils.saveShoppingList(ShoppingDirectoryScreen.this, name, mShoppingList);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        cancelBtn = (ImageView) findViewById(R.id.back_item);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDirectoryItemsListView = (IndexableListView) findViewById(R.id.list_retailers);
        // The fast-scroll index labels and jump targets come from CustomBaseAdapter's
        // SectionIndexer methods once updateList installs it.
        mDirectoryItemsListView.setTextFilterEnabled(true);
        mDirectoryItemsListView.setFastScrollEnabled(true);
        mDirectoryItemsListView.setKeepScreenOn(true);
        mDirectoryItemsListView.setFastScrollEnabled(true);
        mDirectoryItemsListView.setFastScrollEnabled(true);
    }


    private List<Category> mCategoryList;
    private IndexableListView mDirectoryItemsListView;

    private List<Offer> offerList;
    private List<DirectoryWithOffer> resultDirectoryItemList;

    private Directory mDirectory;

    /**
     * mPropertyUuid is assigned before any task starts, because DirectoryTask and LoadOffers both
     * read it.
     */
    private void loadData(GeneralActivity context) {
        String propertyUuid = storage.getLastPropertyUuid();
        this.mPropertyUuid = storage.getLastPropertyUuid();
        mDirectory = storage.getDirectory(propertyUuid);
        List<Offer> list = storage.getOfferList(mPropertyUuid);
        // Three paths. With no cached directory, DirectoryTask fetches it and may then load
        // offers. With a directory but no offers, LoadOffers runs. With both cached, the list is
        // built at once. Each successful path ends in updateCategorySpinner.
        if(mDirectory == null || mDirectory.isEmpty()) {
            new DirectoryTask(context).execute();
        }
        else if(list ==  null || list.isEmpty()) {
            new LoadOffers().execute(mPropertyUuid);
        }
        else {
            mCategoryList = mDirectory.getCategories();
            updateCategorySpinner();
        }
    }

    private String mPropertyUuid;

    /**
     * Caches the category names in mCategorySpinnerList, but the list view is built only from the
     * "All Stores" task started here.
     */
    private void updateCategorySpinner() {

        // Get a category list from the storage
        String propertyUuid = storage.getLastPropertyUuid();
        mCategorySpinnerList = storage.getCategoriesNames(propertyUuid);
        // Get All stores by default
        new DirectoryListUpdateTask(ALL_STORES).execute();

    }

    private List<String> mCategorySpinnerList;

    /**
     * Runs on DirectoryListUpdateTask's background thread. It sorts by DirectoryWithOffer's
     * natural order, then rotates entries whose names begin with a non-Latin letter from the head
     * of the list to its tail.
     */
    private void setDirectoryItemsForCategory(String categoryName) {
        this.resultDirectoryItemList = storage.getDirectoryItemsForCategory(mPropertyUuid, categoryName);
        Collections.sort(this.resultDirectoryItemList);


        int len = this.resultDirectoryItemList.size();

        // Only item 0 is ever examined. Sorted ["24 Hour Shop", "Bakery", "Candles"] becomes
        // ["Bakery", "Candles", "24 Hour Shop"] after the first pass, and later passes change
        // nothing because the head now starts with a letter. If every name is non-letter, the list
        // makes len rotations and ends in its original order.
        for (int i=0; i<len; i++)
        {
            String temp = this.resultDirectoryItemList.get(0).getDirectoryItem().getName();
            // Needs every name to be non-empty; charAt(0) on an empty name throws
            // StringIndexOutOfBoundsException.
            int ch = temp.charAt(0);
            if (!(ch >= 'A' && ch <= 'Z') && !(ch >= 'a' && ch <= 'z'))
            {
                // Move an item not starting with a Latin letter to the end
                this.resultDirectoryItemList.add(this.resultDirectoryItemList.get(0));
                this.resultDirectoryItemList.remove(0);
            }
        }
    }

    /**
     * Section key of a name: its first character, with '@' and the digits folded into "#". "24
     * Hour Shop" gives "#" and "Bakery" gives "B". Any other symbol, such as '&', stays as its own
     * key. text must be non-empty.
     */
    private static String sectionKey(String text) {
        String key = text.substring(0, 1);
        return "@0123456789".contains(key) ? "#" : key;
    }

    /**
     * Walks the sorted list and starts a new section each time sectionKey changes, ignoring case.
     * Each section is backed by a ShoppingDirectoryAdapter, and the combined adapter goes on the
     * list view. With a null or empty list it returns early and the previous adapter stays in
     * place.
     */
    private void updateList() {

        if (resultDirectoryItemList == null) {
            return;
        }
        if (this.resultDirectoryItemList == null || this.resultDirectoryItemList.isEmpty()) {
            return;
        }

        customAdapter = new CustomBaseAdapter(this, resultDirectoryItemList);
        ArrayList<DirectoryWithOffer> sectionProgramsList = new ArrayList<DirectoryWithOffer>();
        mStrings = resultDirectoryItemList;
        String keyText = "";
        for (int i = 0; i < resultDirectoryItemList.size(); i++) {
            if (i == 0) {
                // Seeding keyText from the first name means i = 0 always compares equal and takes
                // the else branch below.
                keyText = resultDirectoryItemList.get(i).getDirectoryItem().getName().substring(0, 1);
            }

            // Trace for ["Apparel", "Art", "Candles", "24 Hour Shop"]. At i=0 the placeholder "#"
            // is added and the group is [Apparel]. At i=1 it grows to [Apparel, Art]. At i=2 the
            // key changes, so "A" is closed with 2 items and a new group [Candles] opens. At i=3
            // "C" is closed, the group becomes [24 Hour Shop] and its key is folded to "#". After
            // the loop that "#" group is closed.
            if (!sectionKey(keyText).equalsIgnoreCase(sectionKey(resultDirectoryItemList.get(i).getDirectoryItem().getName()))) {
                ShoppingDirectoryAdapter dbadapter = new ShoppingDirectoryAdapter(this, sectionProgramsList,  null);
                customAdapter.addSection(keyText.toUpperCase(), dbadapter);
                this.keys.add(keyText.toUpperCase());
                sectionProgramsList = new ArrayList<DirectoryWithOffer>();
                sectionProgramsList.add(this.resultDirectoryItemList.get(i));
                keyText = this.resultDirectoryItemList.get(i).getDirectoryItem().getName().substring(0, 1);

                // Folds the new group's key the same way sectionKey does, so the header and later
                // comparisons use "#" for '@' and digits.
                if(keyText.equals("@")||keyText.equals("0")||keyText.equals("1")||keyText.equals("2")||
                        keyText.equals("3")||keyText.equals("4")||keyText.equals("5")||keyText.equals("6")||
                        keyText.equals("7")||keyText.equals("8")||keyText.equals("9")){

                    keyText="#";
                }


            } else {
                if (i == 0) {

                    // Always adds an empty "#" section first. A later addSection("#") replaces
                    // this adapter in the LinkedHashMap while keeping its first position. Digit
                    // and '@' stores therefore appear at the top even though they sit at the end
                    // of the data, and if there are none, a bare "#" header remains.
                    ArrayList<DirectoryWithOffer> sectionProgramsList1 = new ArrayList<DirectoryWithOffer>();
                    ShoppingDirectoryAdapter dbadapter = new ShoppingDirectoryAdapter(this, sectionProgramsList1, null);
                    customAdapter.addSection("#", dbadapter);
                    this.keys.add("#");
                }
                sectionProgramsList.add(this.resultDirectoryItemList.get(i));
            }
        }
        // The loop closes a group only when the key changes, so the last open group is added here.
        ShoppingDirectoryAdapter dbadapter = new ShoppingDirectoryAdapter(this, sectionProgramsList,  null);
        customAdapter.addSection(keyText.toUpperCase(), dbadapter);
        this.keys.add(keyText);

        mDirectoryItemsListView.setAdapter(customAdapter);


    }
    /**
     * Filtering runs off the UI thread. The adapter is built and installed on the UI thread in
     * onPostExecute, and only then is the progress dialog dismissed.
     */
    private class DirectoryListUpdateTask extends AsyncTask<Void, Void, Void> {

        private String mCategoryName;

        public DirectoryListUpdateTask(String categoryName) {
            this.mCategoryName = categoryName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows its own dialog only when none is showing. When chained after DirectoryTask,
            // that task's non-cancelable dialog stays up until this task's onPostExecute dismisses
            // it.
            if(getProgressDialog() == null || getProgressDialog().isShowing() == false) {
                showProgressDialog("Please wait...");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            setDirectoryItemsForCategory(mCategoryName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateList();
            dismissProgressDialog();

        }
    }

    /**
     * Loads the offers for the uuid passed as the first parameter into offerList. A
     * ResponseException is kept in ex and reported on the UI thread; otherwise the list is rebuilt
     * through updateCategorySpinner. Called with no parameters, it skips the load and takes the
     * success path.
     */
    class LoadOffers extends AsyncTask<String, Void, Void> {

        private ResponseException ex;

        @Override
        protected Void doInBackground(String... params) {
            if (params.length != 0) {
                String uuid = params[0];
                GalbenixClient client = getTC2Application().getClient();

                try {
                    offerList = client.loadOfferList(uuid);
                    Log.d("size::", "::" + offerList.size());
                } catch (ResponseException e) {
                    ex = e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The error path dismisses any open dialog before showing the message, so the screen
            // is not left behind a spinner.
            if (ex != null) {
                dismissProgressDialog();
                showMessageDialog("Error", ex.getSmpkStatusMessage());
            } else {
                updateCategorySpinner();
            }
        }
    }

    /**
     * Fetches the whole directory for mPropertyUuid while showing a progress dialog the user
     * cannot cancel.
     */
    private class DirectoryTask extends AsyncTask<String, Void, Directory> {
        private GeneralActivity mContext;
        private Exception ex;
        GalbenixClient client;

        public DirectoryTask(GeneralActivity context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mContext.showProgressDialog("Please wait...");
            mContext.setProgressDialogCancelable(false);
        }

        @Override
        protected Directory doInBackground(String... params) {
            Directory directory = null;
            // Kept in a field because onPostExecute uses client.getStorage() to decide whether
            // offers still need loading.
            client = mContext.getTC2Application().getClient();
            try {
               directory = client.loadPropertyDirectory(mPropertyUuid);
            } catch (ResponseException e) {
                ex = e;
                e.printStackTrace();
            }
            return directory;
        }

        @Override
        protected void onPostExecute(Directory directory) {
            super.onPostExecute(directory);


            // Four outcomes. An exception dismisses the dialog and shows its message. A non-empty
            // directory is kept and flows into the offers step, and the dialog stays up for the
            // tasks that follow. An empty or null directory only dismisses the dialog, leaving the
            // list empty.
            if(ex != null) {
                mContext.dismissProgressDialog();
                mContext.showMessageDialog("Error",""+ex.getMessage());
            }
            else if(directory != null) {
                if (!directory.isEmpty()) {
                    mDirectory = directory;
                    mCategoryList = directory.getCategories();
                    GalbenixStorage storage = client.getStorage();
                    List<Offer> offers = storage.getOfferList(mPropertyUuid);
                    if (offers == null || offers.isEmpty()) {
                        new LoadOffers().execute(mPropertyUuid);
                    } else {
                        updateCategorySpinner();
                    }
                } else {
                    mContext.dismissProgressDialog();
                }
            } else {
                mContext.dismissProgressDialog();
            }
        }
    }

    /**
     * Flattens per-section adapters into one list in which each section is a header row followed
     * by its items, in map order. Every position lookup walks the sections, subtracting each
     * section's size (items + 1) until the position falls inside one.
     */
    class CustomBaseAdapter extends BaseAdapter implements SectionIndexer {
        private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        public static final int TYPE_SECTION_HEADER = 0;
        public ArrayAdapter<String> headers = null;

        /**
         * Keyed by header text. Insertion order fixes display order, and re-adding a key swaps its
         * adapter without moving it.
         */
        public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
        private List<DirectoryWithOffer> retailers;
        private List<DirectoryWithOffer> filter_retailers;

        public CustomBaseAdapter(Context context, List<DirectoryWithOffer> resultDirectoryItemList) {
            this.headers = new ArrayAdapter<>(context, R.layout.section_header_r);
            this.retailers = resultDirectoryItemList;
            this.filter_retailers = resultDirectoryItemList;
        }

        public void addSection(String section, Adapter adapter) {
            this.headers.add(section);
            this.sections.put(section, adapter);
        }

        /**
         * Sections with 0, 2 and 1 items give 1 + 3 + 2 = 6 rows.
         */
        public int getCount() {
            int total = 0;
            for (Adapter adapter : this.sections.values()) {
                total += adapter.getCount() + 1;
            }
            return total;
        }

        /**
         * Header rows return the section title String, and item rows return the section adapter's
         * item, a DirectoryItem for ShoppingDirectoryAdapter. With "#" (0 items) then "A" (2
         * items), position 0 is "#", 1 is "A" and 2 is the first A item. Past the end it returns
         * null.
         */
        public Object getItem(int position) {
            for (String section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0)
                    return section;
                if (position < size)
                    return adapter.getItem(position - 1);
                position -= size;
            }
            return null;
        }

        /**
         * One type for headers plus each section's count. ShoppingDirectoryAdapter keeps
         * BaseAdapter's single type, so N sections give N + 1 types.
         */
        public int getViewTypeCount() {
            int total = 1;
            for (Adapter adapter : this.sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        /**
         * Item types are shifted past header type 0 and past all earlier sections' types, so each
         * section owns its own range and ListView only hands a row a convertView from the same
         * section. With sections "#", "A" and "C", an item in "C" gets 1 + 1 + 1 + 0 = 3. Past the
         * end it returns -1.
         */
        public int getItemViewType(int position) {
            int type = 1;
            for (String section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0)
                    return TYPE_SECTION_HEADER;
                if (position < size)
                    return type + adapter.getItemViewType(position - 1);
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows report type 0 and so cannot be clicked or selected.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;
            for (String section : this.sections.keySet()) {

                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0) {

                    // Header text comes from the headers ArrayAdapter at this section's ordinal in
                    // the map, which is how sectionnum is counted.
                    TextView theTextView = (TextView) this.headers.getView(sectionnum, convertView, parent);
                    if (theTextView.getText().toString().equals("#"))
                    {
                    }
                    return theTextView;
                }


                if (position < size) {
                    // Item rows are delegated with the position made local to the section;
                    // convertView is passed through because the type ranges keep recycled views
                    // within one section.
                    return adapter.getView(position - 1, convertView, parent);
                }

                // otherwise jump into next section
                position -= size;
                sectionnum++;
            }
            return null;
        }

        /**
         * @return the filteredUsersList
         */
        public List<DirectoryWithOffer> getFilteredUsersList() {
            return this.filter_retailers;
        }

        /**
         * @param filteredUsersList the filteredUsersList to set
         */
        public void setFilteredUsersList(List<DirectoryWithOffer> filteredUsersList) {
            this.filter_retailers = filteredUsersList;
        }


        @Override
        public Object[] getSections() {
            // 27 fast-scroll labels: "#" followed by A to Z.
            Object[] res = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                res[i] = String.valueOf(mSections.charAt(i));
            return res;
        }

        @Override
        public int getPositionForSection(int section) {
            // For the touched label, returns the first row whose item name starts with a matching
            // character. Index 0 compares against the digits 0 to 9, and other indexes against
            // that label's letter. If none match, it tries earlier labels and finally falls back
            // to 0. Header rows are skipped because getItem returns a String for them.
            for (int i = section; i >= 0; i -= 1) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {
                        for (int k = 0; k <=9; k++) {
                            if (getItem(j) instanceof DirectoryItem && StringUtils.match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (getItem(j) instanceof DirectoryItem && StringUtils.match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

    }


    /**
     * Draws one letter section's stores. Each row shows the name, is highlighted when its id is in
     * the screen's mShoppingList, and shows the offer marker when an offer is attached. Tapping a
     * row toggles its selection.
     */
    public class ShoppingDirectoryAdapter extends BaseAdapter implements SectionIndexer {
        private Filter filter;

        private GeneralActivity context;
        private DefaultScreen defaultScreen;
        private GalbenixStorage storage;
        private List<DirectoryWithOffer> retailers;
        private String mContentFrameUUID;
        private String propertyUUID;
        private TC2Application app;
        private ArrayList<DirectoryWithOffer> subresultDirectoryItemList;
        Typeface myTypeface;

        private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";


        /**
         * Unlike the other constructor, this one sets defaultScreen but leaves app and myTypeface
         * unset.
         */
        public ShoppingDirectoryAdapter(DynamicPageActivity context, List<DirectoryWithOffer> list, String mContentFrameUUID, DefaultScreen defaultScreen) {
            this.retailers = list;
            this.context = context;
            this.defaultScreen = defaultScreen;

            this.subresultDirectoryItemList = (ArrayList<DirectoryWithOffer>) list;

            this.mContentFrameUUID = mContentFrameUUID;
            this.storage = TC2Application.getStorage();
            this.propertyUUID = storage.getLastPropertyUuid();
        }

        // CONSTRUCTOR
        public ShoppingDirectoryAdapter(GeneralActivity context, List<DirectoryWithOffer> list, String mContentFrameUUID) {

            this.retailers = list;
            this.context = context;
            // The cast requires list to be an ArrayList; updateList always passes ArrayList
            // instances.
            this.subresultDirectoryItemList = (ArrayList<DirectoryWithOffer>) list;
            this.mContentFrameUUID = mContentFrameUUID;
            this.app = context.getTC2Application();
            this.storage = TC2Application.getStorage();
            this.propertyUUID = storage.getLastPropertyUuid();
            // The font is loaded from assets once per adapter, using the path stored in
            // R.string.custom_font_2, and is reused for every row.
            myTypeface = Typeface.createFromAsset(context.getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_2));

        }

        @Override
        public Object getItem(int position) {
            // Returns the bare DirectoryItem rather than the wrapper; both getPositionForSection
            // methods cast or test the result as a DirectoryItem.
            return subresultDirectoryItemList.get(position).getDirectoryItem();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return subresultDirectoryItemList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            final ViewHolder holder;
            // Standard recycling: a new row is inflated only when no view is offered, and the
            // ViewHolder in the tag avoids repeated findViewById for the name.
            if (convertView == null) {
                view = View.inflate(this.context, R.layout.shop_item_directory_list, null);
                holder = new ViewHolder();
                holder.nameTV = (TextView) view.findViewById(R.id.store_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final DirectoryWithOffer directoryWithOffer = subresultDirectoryItemList.get(position);

            // Setting all values in listview
            holder.nameTV.setText(Html.fromHtml(directoryWithOffer.getDirectoryItem().getName()));
            holder.nameTV.setTypeface(myTypeface);
            // Change color of the selected item
            if(mShoppingList.contains(directoryWithOffer.getDirectoryItem().getId())) {
                view.setBackgroundResource(R.drawable.sl_list_selected);
            }
            else {
                view.setBackgroundColor(Color.WHITE);
            }
            ImageView gpsPin = (ImageView)view.findViewById(R.id.offer);
            if (directoryWithOffer.getOffer() != null) {
                //Show this image view
                gpsPin.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the marker's space, so rows with and without
                // offers lay out alike.
                gpsPin.setVisibility(View.INVISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DirectoryItem data = directoryWithOffer.getDirectoryItem();
                    if(mShoppingList.contains(data.getId())) {
                        mShoppingList.remove(data.getId());
                    }
                    else {
                        mShoppingList.add(data.getId());
                    }

                    // Notifies customAdapter, the adapter actually attached to the ListView, so
                    // every section redraws with the new highlight. This section adapter has no
                    // observer from the list view, so notifying it would not refresh anything.
                    customAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        @Override
        public int getPositionForSection(int section) {
            // Positions are local to this section. Index 0 is matched against the digits 0 to 9
            // and every other index against the mSections character at that index; if nothing
            // matches, earlier indexes are tried, then 0.
            for (int i = section; i >= 0; i -= 1) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {
                        for (int k = 0; k <=9; k++) {
                            if (match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        /**
         * Skips src characters until the first one equal to query's first character, then requires
         * the rest of query to follow consecutively. The first mismatch after a partial match ends
         * the search. Comparison is case-sensitive. Null arguments, or a query longer than src,
         * give false. An empty query throws, because the do-loop reads query.charAt(0) before any
         * check.
         */
        public boolean match(String src, String query) {
            boolean result = false;

            if ((src != null) && (query != null)) {
                int srcIndex = 0;
                int queryIndex = 0;
                int matchCount = 0;

                if (query.length() <= src.length()) {
                    // check for a match
                    do {
                        // Trace: match("xab", "ab") skips 'x', matches 'a' and 'b' and returns
                        // true. match("xaab", "ab") matches the first 'a', then fails on the
                        // second 'a' and returns false. For the single characters passed here it
                        // is plain equality.
                        if (query.charAt(queryIndex) == src.charAt(srcIndex)) {
                            srcIndex++;
                            queryIndex++;
                            matchCount++;
                        } else {
                            if (matchCount > 0) {
                                break;
                            } else {
                                srcIndex++;
                            }
                            matchCount = 0;
                        }
                    } while ((queryIndex < query.length()) && (srcIndex < src.length()));

                    // True only when the whole query was consumed; running out of src first leaves
                    // queryIndex short.
                    if (queryIndex == query.length()) {
                        // full match
                        result = true;
                    }
                }
            }

            return result;
        }



        /**
         * Caches the name view found at inflate time, so recycled rows can be refilled without
         * another lookup.
         */
        class ViewHolder {
            public TextView nameTV;
        }


    }

}
