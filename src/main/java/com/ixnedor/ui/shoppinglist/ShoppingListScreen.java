/*
 * Shows the current property's saved products and named store lists in one list view, where the
 * user can edit, delete, map, open and share them. onCreate builds the views, reads the all-stores
 * directory once and calls loadData. loadData rebuilds a MergeAdapter from scratch: a products
 * label and adapter, an items label, then one label view and one ShoppingListAdapter for each
 * stored list. updateUI then sets the empty state, the edit widgets and the section labels from
 * mProducts and the two name-keyed maps. Every delete path calls updateUI, and a sub-screen
 * returning RESULT_OK triggers another full loadData.
 */
package com.ixnedor.ui.shoppinglist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.directory.DirectoryDetailsActivity;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.ui.supersearch.SuperSearchAdapter;
import com.ixnedor.ui.supersearch.SuperSearchAdapter.OnDeleteClickListener;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Shopping List
 */
public class ShoppingListScreen extends DefaultGeneralActivity implements OnClickListener {

    /**
     * Request code used both by the add button and by tapping a list label; onActivityResult
     * reloads only for this code.
     */
    private static final int REQUEST_CODE_UPDATE_SHOPPING_LIST = 1;

    /**
     * Category name passed to storage so that the directory lookup returns every store, which list
     * entries are matched against.
     */
    private static final String CATEGORY_ALL_STORES = "All Stores";

    private TextView no_items;
    private ImageView addBtn;
    private RelativeLayout rl_no_items;

    /**
     * Gets the MergeAdapter built by loadData; it is looked up at the end of initGUI, which must
     * run first.
     */
    private ListView mListView; // The list view

    private TextView edit_delete_tv;
    private Typeface mTypeface;

    /**
     * Share panel that slides in and out through hideORShowShare.
     */
    private RelativeLayout llShare;
    private Button btnCancel;
    /**
     * Panel height read once after the first layout pass in initGUI; it stays 0 until that posted
     * runnable runs, and it is the distance the share animations travel.
     */
    private int shareHeight;
    private ImageView ivShare;
    private Button btnMail;
    private Button btnText;

    /**
     * The directory items of all stores.
     */
    private List<DirectoryWithOffer> mDirectoryItems = new ArrayList<DirectoryWithOffer>();

    /**
     * Rebuilt on every loadData, so views and adapters added to it belong to one load only.
     */
    private MergeAdapter mAdapter;

    /**
     * The shopping list.
     */
    private Map<String, ShoppingListAdapter> mShoppingListMap = new TreeMap<String, ShoppingListAdapter>();

    /**
     * The shopping list section labels.
     */
    private Map<String, View> mShoppingListLabelMap = new TreeMap<String, View>();

    /* Section labels. */

    private View mProductsSectionLabel;
    /**
     * Turned on in loadData only when stored lists and directory items both exist, and later kept
     * in step by updateUI.
     */
    private View mItemsSectionLabel;
    /**
     * Is in edit mode?
     */
    private boolean mIsInEditMode;

    /**
     * Layout inflater
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Products Adapter.
     */
    private SuperSearchAdapter mProductsAdapter;
    /**
     * The list of products.
     */
    private List<SuperSearchProducts> mProducts = new ArrayList<SuperSearchProducts>();

    /**
     * Source of the last property id, which keys both the directory lookup and the product calls.
     */
    private GalbenixStorage mStorage;

    /**
     * Galbenix Client.
     */
    private GalbenixClientImpl mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initGUI, because initGUI finds views by id in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_list_screen);
        // The font name comes from a string resource and is loaded from assets; both label views
        // and list rows use it.
        mTypeface = Typeface.createFromAsset(getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
        tvMainTitle.setText("SHOPPING LIST");
        mLayoutInflater = LayoutInflater.from(this);
        // initGUI runs before loadData, because loadData needs mListView and updateUI needs the
        // empty-state and edit views.
        initGUI();
        // Tracking code
        TC2Application.trackScreen("SHOPPING LIST");
        mStorage = TC2Application.getStorage();
        // Storage and client must be assigned before loadData, which calls both of them.
        mClient = (GalbenixClientImpl) getTC2Application().getClient();

        // The directory is read only here, not in loadData, so later reloads match list ids
        // against this same snapshot.
        mDirectoryItems = mStorage.getDirectoryItemsForCategory(mStorage.getLastPropertyUuid(), CATEGORY_ALL_STORES);

        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen changes nothing, so only RESULT_OK with the update request code
        // rebuilds the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_UPDATE_SHOPPING_LIST:
                loadData();
                break;
            }
        }
    }

    /**
     * Clears the shared collections before refilling them, so old products and list entries never
     * survive a reload.
     */
    private void loadData() {
        mProducts.clear();
        mShoppingListLabelMap.clear();
        mShoppingListMap.clear();
        mAdapter = new MergeAdapter();

        /* 1: Shopping list products */

        /* 1.1: Section label */

        mProductsSectionLabel = createSectionLabel("PRODUCTS");
        // The products label is added to the merge adapter first, which keeps it at the top of the
        // merged list.
        mAdapter.addView(mProductsSectionLabel);

        /* 1.2 Products */

        mProductsAdapter = new SuperSearchAdapter(this, mProducts, mStorage);
        // The callback removes by position from mProducts, so that position must index mProducts.
        // The storage delete follows, and updateUI(false) keeps the current edit mode.
        mProductsAdapter.setOnDeleteClickListener(new OnDeleteClickListener() {

            @Override
            public void onDeleteClick(int position) {
                // delete the product
                final SuperSearchProducts product = mProducts.remove(position);

                // update the UI
                mProductsAdapter.notifyDataSetChanged();

                // delete the stored product
                mClient.deleteShoppingProducts(product.getProductID(), mStorage.getLastPropertyUuid());

                updateUI(false);
            }
        });

        // Products are fetched for the current property; a null or empty result leaves mProducts
        // empty, and the label below is then hidden.
        List<SuperSearchProducts> tempProducts = mClient.getSuperSearchProducts(mStorage.getLastPropertyUuid());
        if (tempProducts != null && !tempProducts.isEmpty()) {
            mProducts.addAll(tempProducts);
        }

        mAdapter.addAdapter(mProductsAdapter);

        // setActive hides the label without removing it, so updateUI can show it again later.
        mAdapter.setActive(mProductsSectionLabel, !mProducts.isEmpty());

        /* 2: Shopping lists */

        /* 2.1: Section label */

        mItemsSectionLabel = createSectionLabel("Items");
        mAdapter.addView(mItemsSectionLabel);
        // The label starts inactive and is turned on below only when there are lists to show.
        mAdapter.setActive(mItemsSectionLabel, false);

        /* 2.2: Shopping lists */

        TreeMap<String, Set<String>> shoppingListsMap = PrefUtils.getShoppingLists(this);
        // Stored lists map each list name to a set of directory ids. With no directory items
        // nothing can be matched, so every list is skipped even if some are stored.
        if (shoppingListsMap != null && !shoppingListsMap.isEmpty()) {
            if (mDirectoryItems != null && !mDirectoryItems.isEmpty()) {
                mAdapter.setActive(mItemsSectionLabel, true);

                // A TreeMap iterates in natural String order, so lists appear sorted by name; for
                // example "Gifts" comes before "Shoes", and "Zoo" before "apple".
                for (Entry<String, Set<String>> e : shoppingListsMap.entrySet()) {
                    List<DirectoryWithOffer> dirItems = new ArrayList<DirectoryWithOffer>();
                    // Each id costs a linear scan of the directory that stops at its first match;
                    // an id with no matching store is dropped from the list quietly.
                    for (String id : e.getValue()) {
                        for (DirectoryWithOffer dirOffer : mDirectoryItems) {
                            if (dirOffer.getDirectoryItem() != null && id.equals(dirOffer.getDirectoryItem().getId())) {
                                dirItems.add(dirOffer);
                                break;
                            }
                        }
                    }

                    // Stores sort by lower-cased name, so "apple" comes before "Banana", although
                    // a plain compareTo would put uppercase "B" first.
                    Collections.sort(dirItems, new Comparator<DirectoryWithOffer>() {
                        public int compare(DirectoryWithOffer item1, DirectoryWithOffer item2) {
                            return item1.getDirectoryItem().getName().toLowerCase().compareTo(item2.getDirectoryItem().getName().toLowerCase());
                        }
                    });

                    final String name = e.getKey();

                    // Each list adds its label view and then its adapter, so the label sits just
                    // above the stores it heads.
                    View nameView = createShoppingListLabel(name);
                    mAdapter.addView(nameView);
                    // Both maps are keyed by the same list name, which lets updateUI and
                    // removeShoppingList find a list's label and adapter.
                    mShoppingListLabelMap.put(name, nameView);

                    ShoppingListAdapter shoppingListAdapter = new ShoppingListAdapter(this, R.layout.shop_item_directory_list, name, dirItems);
                    mAdapter.addAdapter(shoppingListAdapter);
                    mShoppingListMap.put(name, shoppingListAdapter);
                }
            }
        }

        // The new merge adapter replaces the old one, which drops the views of the previous load.
        mListView.setAdapter(mAdapter);

        // reset is true here, so every reload leaves edit mode and shows the Edit label.
        updateUI(true);
    }

    /**
     * Inflated with a null parent, so any layout params come from the list once the view is
     * attached.
     */
    private View createSectionLabel(String name) {
        TextView view = (TextView) mLayoutInflater.inflate(R.layout.supersearch_section_label, null);
        view.setText(name);
        return view;
    }

    /**
     * Builds a list heading whose click opens that list for editing and whose delete button
     * removes the whole list.
     */
    private View createShoppingListLabel(final String name) {
        View view = mLayoutInflater.inflate(R.layout.shopping_list_label, null);

        TextView nameViewTitle = (TextView) view.findViewById(R.id.item_title);
        nameViewTitle.setText(name);
        nameViewTitle.setTypeface(mTypeface);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShoppingListScreen.this, ShoppingDirectoryScreen.class);
                // The sub-screen receives the list name under the "sln" key; no name is sent when
                // it is opened from the add button.
                intent.putExtra("sln", name);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_SHOPPING_LIST);
            }
        });

        // The delete button is visible only in edit mode, because updateUI toggles it for every
        // label.
        view.findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeShoppingList(name);
            }
        });

        return view;
    }

    /**
     * Returns true if the list has content.
     */
    private boolean hasContent() {
        // && binds tighter than ||, so the lists count only when both maps are non-empty.
        // removeShoppingList drops only the label entry, so once every list has been removed and
        // no products remain, the screen counts as empty.
        return !mProducts.isEmpty() || !mShoppingListMap.isEmpty() && !mShoppingListLabelMap.isEmpty();
    }

    /**
     * Updates the UI based on the state of the application.
     */
    private void updateUI(boolean reset) {

        // With no content, edit mode is forced off whatever reset says, and the button turns into
        // the add-item action.
        if (!hasContent()) {

            mListView.setVisibility(View.GONE);

            no_items.setVisibility(View.VISIBLE);

            rl_no_items.setVisibility(View.VISIBLE);

            edit_delete_tv.setText(R.string.shopping_list_add_item);
            mIsInEditMode = false;
        } else {
            mListView.setVisibility(View.VISIBLE);

            no_items.setVisibility(View.GONE);
            rl_no_items.setVisibility(View.GONE);

            // When reset is false and content remains, the current edit label and mode are left as
            // they are.
            if (reset) {
                edit_delete_tv.setText(R.string.shopping_list_edit);
                mIsInEditMode = false;
            }
        }

        /* Update products */

        mProductsAdapter.setEditMode(mIsInEditMode);
        // The products adapter is told the mode first, so that its rows are redrawn with the
        // matching delete controls.
        mProductsAdapter.notifyDataSetChanged();
        // Hides the products heading once the last product has been deleted.
        mAdapter.setActive(mProductsSectionLabel, !mProducts.isEmpty());

        /* Update shopping lists */

        for (Entry<String, View> e : mShoppingListLabelMap.entrySet()) {
            // Label views are reused, not rebuilt, so their delete buttons follow edit mode here;
            // confirm_delete is always hidden.
            View label = e.getValue();
            if (mIsInEditMode) {
                label.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
                label.findViewById(R.id.confirm_delete).setVisibility(View.GONE);
            } else {
                label.findViewById(R.id.delete_btn).setVisibility(View.GONE);
                label.findViewById(R.id.confirm_delete).setVisibility(View.GONE);
            }
        }

        // Each list adapter is refreshed so its rows re-read mIsInEditMode in getView.
        for (Entry<String, ShoppingListAdapter> e : mShoppingListMap.entrySet()) {
            ShoppingListAdapter adapter = e.getValue();
            adapter.notifyDataSetChanged();
        }

        // Same two-map test as hasContent, so the heading hides after all lists have been removed.
        mAdapter.setActive(mItemsSectionLabel, !mShoppingListMap.isEmpty() && !mShoppingListLabelMap.isEmpty());

    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        // This adapter is replaced again by loadData before it is ever attached to the list.
        mAdapter = new MergeAdapter();

        addBtn = (ImageView) findViewById(R.id.shopping_add);

        rl_no_items = (RelativeLayout) findViewById(R.id.rl_no_shoppinglist_items);
        no_items = (TextView) findViewById(R.id.no_shoppinglist_items);
        edit_delete_tv = (TextView) findViewById(R.id.edit_delete_add_tv);

        ivShare = (ImageView) findViewById(R.id.share);

        llShare = (RelativeLayout) findViewById(R.id.llShare);

        Button tvShareTitle = (Button) findViewById(R.id.tvShareTitle);
        tvShareTitle.setText("Share Products/ Items");

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnText = (Button) findViewById(R.id.btnText);
        btnMail = (Button) findViewById(R.id.btnMail);

        // Posted so that the panel is measured after layout; it is then hidden, and its height is
        // kept for the slide animations.
        llShare.post(new Runnable() {

            @Override
            public void run() {
                shareHeight = llShare.getHeight();
                llShare.setVisibility(View.GONE);
            }
        });

        addBtn.setOnClickListener(this);

        // Cancel slides the panel away without sharing anything.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideORShowShare(false);
            }
        });

        // Text sharing builds a plain-text summary and sends it to any app that accepts
        // ACTION_SEND with text/plain.
        btnText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideORShowShare(false);

                // Products are listed as title and description, then each non-empty list as its
                // name followed by store names; lists with no stores are left out.
                StringBuilder nameItem = new StringBuilder();

                if(mProducts != null && mProducts.size() > 0)
                {
                    nameItem.append("Products");
                    for(int p = 0; p < mProducts.size(); p++)
                    {
                        nameItem.append("\n").append(mProducts.get(p).getTitle()).append("\n").append(mProducts.get(p).getDescription()).append("\n");
                    }
                }

                if (!mShoppingListMap.isEmpty()) {
                    nameItem.append("Items").append("\n");

                    for (Entry<String, ShoppingListAdapter> e : mShoppingListMap.entrySet()) {

                        ShoppingListAdapter adapter = e.getValue();

                        if (!adapter.isEmpty()) {
                            // The list name is put between blank lines so that each list's stores
                            // read as a separate block.
                            nameItem.append("\n\n"+e.getKey()+":\n");
                            for (int i = 0; i < adapter.getCount(); i++) {
                                DirectoryWithOffer item = adapter.getItem(i);
                                if (item.getDirectoryItem() != null) {
                                    nameItem.append("\n").append(item.getDirectoryItem().getName());
                                }
                            }
                        }
                    }
                }
                // The send intent starts without a chooser, so the platform decides which app
                // handles it.
                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TEXT, nameItem.toString());
                startActivity(smsIntent);
            }
        });

        // Mail sharing builds the same summary as the text button, except that a newline follows
        // the "Products" heading.
        btnMail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideORShowShare(false);

                StringBuilder nameItem = new StringBuilder();

                if(mProducts != null && mProducts.size() > 0)
                {
                    nameItem.append("Products").append("\n");
                    for(int p = 0; p < mProducts.size(); p++)
                    {
                        nameItem.append("\n").append(mProducts.get(p).getTitle()).append("\n").append(mProducts.get(p).getDescription()).append("\n");
                    }
                }

                if (!mShoppingListMap.isEmpty()) {
                    nameItem.append("Items").append("\n");

                    for (Entry<String, ShoppingListAdapter> e : mShoppingListMap.entrySet()) {

                        ShoppingListAdapter adapter = e.getValue();

                        if (!adapter.isEmpty()) {
                            nameItem.append("\n\n"+e.getKey()+":\n");
                            for (int i = 0; i < adapter.getCount(); i++) {
                                DirectoryWithOffer item = adapter.getItem(i);
                                if (item.getDirectoryItem() != null) {
                                    nameItem.append("\n").append(item.getDirectoryItem().getName());
                                }
                            }
                        }
                    }
                }

                // A mailto URI with no address lets the mail app fill in the recipient, and the
                // summary goes in EXTRA_TEXT.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_TEXT, nameItem.toString());
                startActivity(intent);
            }
        });

        // The share icon slides the panel up into view.
        ivShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideORShowShare(true);
            }
        });

        // One button has three roles, chosen by its current text in onClick.
        edit_delete_tv.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listView);
    }

    /**
     * OnClickListener
     */
    public void onClick(View v) {
        // The screen is the listener for the add image and the edit/done/add text, so dispatch
        // goes by view id.
        switch (v.getId()) {
        case R.id.shopping_add:
            Intent intent = new Intent(this, ShoppingDirectoryScreen.class);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_SHOPPING_LIST);
            break;
        case R.id.edit_delete_add_tv:
            // The text decides the action. The add-item text leaves edit mode off; "Edit" becomes
            // "Done" and turns the mode on; any other text, meaning "Done", goes back to "Edit"
            // with the mode off.
            if (getString(R.string.shopping_list_add_item).equals(edit_delete_tv.getText())) {
                mIsInEditMode = false;
            } else if (getString(R.string.shopping_list_edit).equals(edit_delete_tv.getText())) {
                edit_delete_tv.setText(R.string.shopping_list_done);
                mIsInEditMode = true;
            } else {
                edit_delete_tv.setText(R.string.shopping_list_edit);
                mIsInEditMode = false;
            }
            // reset is false so that the mode just chosen is kept; with no content, updateUI still
            // turns it off.
            updateUI(false);
            break;
        }
    }

    /**
     * Removes the shopping list.
     */
    private void removeShoppingList(String shoppingListName) {
        // Only the label entry is removed; the adapter stays in mShoppingListMap with no items,
        // which is why hasContent checks both maps.
        View shoppingListLabel = mShoppingListLabelMap.remove(shoppingListName);
        // A name with no label entry, such as one removed twice, does nothing.
        if (shoppingListLabel != null) {
            // The label is hidden in the merge adapter instead of being removed, so it stays only
            // until the next reload.
            mAdapter.setActive(shoppingListLabel, false);
            PrefUtils.removeShoppingList(this, shoppingListName);
            ShoppingListAdapter shoppingListAdapter = mShoppingListMap.get(shoppingListName);
            if (shoppingListAdapter != null) {
                // Clearing the adapter empties the list on screen, and the stored list is removed
                // from preferences just above.
                shoppingListAdapter.clear();
                shoppingListAdapter.notifyDataSetChanged();
            }
            updateUI(false);
        }
    }

    /**
     * Removes item from the shopping list.
     */
    private void removeShoppingListItem(String shoppingListName, DirectoryWithOffer dirItem) {
        // The row callback passes its list name; an unknown name changes nothing.
        ShoppingListAdapter shoppingListAdapter = mShoppingListMap.get(shoppingListName);
        if (shoppingListAdapter != null) {
            // remove the item
            shoppingListAdapter.remove(dirItem);
            // update the preferences
            PrefUtils.removeShoppingListItem(this, shoppingListName, dirItem.getDirectoryItem().getId());
            // Stored preferences are updated by the directory id. updateUI is not called here, so
            // a list left with no stores keeps its heading.
            shoppingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shopping list adapter.
     */
    class ShoppingListAdapter extends ArrayAdapter<DirectoryWithOffer> {

        /**
         * Passed to removeShoppingListItem so that deletes reach the right list and its stored
         * entry.
         */
        private final String mName; // Name of the shopping list
        /**
         * Kept so getView can inflate the same row layout the superclass was given.
         */
        private final int mResourceId;

        /**
         * Create the Adapter
         */
        public ShoppingListAdapter(Context context, int resourceId, final String name, List<DirectoryWithOffer> items) {
            // The sorted store list goes to ArrayAdapter, whose remove and clear are used by the
            // delete paths.
            super(context, resourceId, items);
            mName = name;
            mResourceId = resourceId;
        }

        /**
         * Basic Adapter Override.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given, and caches its child views in a ViewHolder
            // tag to avoid repeated findViewById.
            View row = convertView;
            final ViewHolder viewHolder;

            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(mResourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) row.findViewById(R.id.store_name);
                viewHolder.deleteButton = (ImageView) row.findViewById(R.id.child_delete_btn);
                viewHolder.expandButton = (ImageView) row.findViewById(R.id.child_confirm_delete);
                viewHolder.gpsPin = (ImageView) row.findViewById(R.id.gps_or_offer);

                // The tag is read back for recycled rows in the else branch.
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // All listeners below are set again on every bind, so a recycled row always acts on
            // its current item.
            final DirectoryWithOffer dirItem = getItem(position);

            // A null item leaves the row as inflated or recycled.
            if (dirItem != null) {

                /* Default layout. */

                if (mIsInEditMode) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.expandButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.expandButton.setVisibility(View.GONE);
                }

                viewHolder.title.setText(Html.fromHtml(dirItem.getDirectoryItem().getName()));
                viewHolder.title.setTypeface(mTypeface);

                // Deletes this store from this adapter's list only, by mName.
                viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeShoppingListItem(mName, dirItem);
                    }
                });

                // Edit mode shows the delete control and hides the map pin; normal mode does the
                // opposite.
                if (mIsInEditMode) {
                    viewHolder.gpsPin.setVisibility(View.GONE);
                } else {
                    viewHolder.gpsPin.setVisibility(View.VISIBLE);
                }

                // The pin opens the map with the store under "TO_RETAILER".
                viewHolder.gpsPin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShoppingListScreen.this, MapScreen2.class);
                        intent.putExtra("TO_RETAILER", dirItem.getDirectoryItem());
                        startActivity(intent);
                    }
                });

                // A row tap opens store details, sending the store and its favourite flag as
                // "EXTRA_SALE".
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShoppingListScreen.this, DirectoryDetailsActivity.class);
                        intent.putExtra("RETAILER", dirItem.getDirectoryItem());
                        intent.putExtra("EXTRA_SALE", dirItem.getDirectoryItem().isFavourite());
                        startActivity(intent);
                    }
                });
            }
            // A row is returned whether or not it was bound to an item.
            return row;
        }

        /**
         * Caches one row's child views; expandButton holds the confirm-delete view, which is
         * always hidden.
         */
        class ViewHolder {
            TextView title;

            ImageView deleteButton;

            ImageView expandButton;

            ImageView gpsPin;
        }

    }

    /*
     * show or hides the share list
     */

    private void hideORShowShare(boolean isShow) {
        // The panel is made visible even when hiding, so that the slide-down can be seen before it
        // goes.
        llShare.setVisibility(View.VISIBLE);
        // Copied to a final local so the anonymous listener can read it.
        final boolean finalIsShow = isShow;
        Animation anim = null;

        // Showing slides up from shareHeight below to the panel's place, and hiding slides down by
        // shareHeight. If shareHeight is 0, neither moves.
        if (isShow)
            anim = new TranslateAnimation(0, 0, shareHeight, 0);
        else
            anim = new TranslateAnimation(0, 0, 0, shareHeight);

        // Each slide lasts 500 ms.
        anim.setDuration(500);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel becomes GONE only when a hide slide ends; a show slide leaves it
                // visible.
                if (!finalIsShow)
                    llShare.setVisibility(View.GONE);
            }
        });

        // Starting a new animation replaces one that is still running.
        llShare.startAnimation(anim);

    }

}
