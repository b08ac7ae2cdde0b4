/*
 * Lists product search results for a query taken from the Intent, fetched from the web service
 * twenty at a time and shown above a "show more" row. loadProducts works out the next page from
 * how many products are already held. LoadProductsTask fetches that page off the main thread and
 * appends it to the list it shares with the products adapter. The "show more" row is shown only
 * when the last page came back full.
 */
package com.ixnedor.ui.supersearch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;
import java.util.List;

public class ProductMoreActivity extends DefaultGeneralActivity {

    public static final String EXTRA_SEARCH_QUERY = "sq";
    private static final int NUM_PRODUCTS_PER_PAGE = 20;

    private ListView mListView;

    private List<SuperSearchProducts> mProducts;
    private MergeAdapter mAdapter;
    private SuperSearchAdapter mProductsAdapter;
    private String mSearchQuery;
    private View mShowMoreButton;

    /**
     * The highest page requested so far; it starts at 0, so the first load asks for page 1.
     */
    private int mPageNum;

    public ProductMoreActivity() {
        // The list is created here so that the adapter built in onCreate and the task share the
        // same instance.
        mProducts = new ArrayList<SuperSearchProducts>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListView = (ListView) getLayoutInflater().inflate(R.layout.products, null);
        setContentView(mListView);
        tvMainTitle.setText(R.string.products);
        mSearchQuery = getIntent().getStringExtra(EXTRA_SEARCH_QUERY);

        /* Load Product Running Screen */
        mAdapter = new MergeAdapter();

        mProductsAdapter = new SuperSearchAdapter(this, mProducts, TC2Application.getStorage());
        mAdapter.addAdapter(mProductsAdapter);

        mShowMoreButton = getLayoutInflater().inflate(R.layout.supersearch_show_products_button, null);
        mShowMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });
        mAdapter.addView(mShowMoreButton);
        // The "show more" row stays hidden until a full first page arrives.
        mAdapter.setActive(mShowMoreButton, false);
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);

        loadProducts();
    }

    private void loadProducts() {
        // With 20 products held, 20 / 20 + 1 = 2 exceeds the last page of 1, so page 2 is fetched;
        // a second tap before the result arrives computes 2 again and is ignored, which prevents a
        // duplicate request.
        int pageNum = (mProducts.size() / NUM_PRODUCTS_PER_PAGE) + 1;
        if (pageNum > mPageNum) {
            // mPageNum is set before the task starts because doInBackground reads it as the page
            // to fetch.
            mPageNum = pageNum;
            new LoadProductsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadProductsTask extends AsyncTask<Void, Void, List<SuperSearchProducts>> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("Please wait...", false);
        }

        @Override
        protected List<SuperSearchProducts> doInBackground(Void... params) {
            return WebServiceStub.getInstance(getApplicationContext()).loadProductsDatabase(
                    String.valueOf(mPageNum), String.valueOf(NUM_PRODUCTS_PER_PAGE), mSearchQuery);
        }

        @Override
        protected void onPostExecute(List<SuperSearchProducts> result) {
            if (result != null && !result.isEmpty()) {
                mProducts.addAll(result);
                mProductsAdapter.notifyDataSetChanged();
            }

            int pageNum = (mProducts.size() / NUM_PRODUCTS_PER_PAGE) + 1;
            // A full page keeps the row visible. With 15 products, 15 / 20 + 1 = 1 equals
            // mPageNum, so the row hides. An empty or null result adds nothing and also hides it.
            mAdapter.setActive(mShowMoreButton, pageNum != mPageNum);

            dismissProgressDialog();
        }
    }

}
