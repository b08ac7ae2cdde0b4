/*
 * Shows a list of visitors split into guests and contractors, using user details cached in storage
 * or fetched by a background load task when no cache exists. Both arrays are tagged with a source
 * label and merged into one array for the first display; a radio group then swaps the list between
 * the two categories. initGUI must run before updateGUI, because update attaches its listener to
 * the group field set in initGUI.
 */
package com.galbenix.ui;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.Visitor;
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.adapter.VisitorsAdapter;

public class VisitorsActivity extends DefaultGeneralActivity {

    private LoadUserTask task;
    private RadioGroup group;
    private Visitor[] visitors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initGUI();
        updateGUI();
    }

    private void initGUI() {
        setContentResource(R.layout.visitors);

        setDefaultHeader(getResources().getString(R.string.visitors_title), true, true);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

        TextView guests = (TextView) findViewById(R.id.visitors_guests);
        TextView contractors = (TextView) findViewById(R.id.visitors_contractors);
        DrawableSelector.applyButtonStyle(guests);
        DrawableSelector.applyButtonStyle(contractors);

        group = (RadioGroup) findViewById(R.id.visitors_categories);
    }

    private void updateGUI() {
        // Use cached user details, or load them if not available yet
        final UserDetails userDetails = getTC2Application().getStorage().getUserDetails();

        if (userDetails != null) {
            update(userDetails);
        } else {
            // The task is only created when storage holds no details; if it completes with null,
            // nothing is displayed and the radio group gets no listener.
            task = new LoadUserTask(this, new TaskListener<UserDetails>() {
                @Override
                public void onComplete(UserDetails userDetails) {
                    // Update display
                    if (userDetails != null) {
                        update(userDetails);
                    }
                }
            }, getResources().getString(R.string.visitors_title));
            task.execute();
        }
    }

    private void update(final UserDetails userDetails) {
        Visitor[] guests = userDetails.getVisitorGuests();
        Visitor[] contractors = userDetails.getVisitorContractors();

        // Labels are written onto the visitor objects before merging, so each row keeps its
        // category even in the combined list.
        setVisitorSource(guests, getResources().getString(R.string.visitors_guest));
        setVisitorSource(contractors, getResources().getString(R.string.visitors_contractor));

        // Guests come first, then contractors: for example, 2 guests and 3 contractors give a
        // length of 5, with contractors at indexes 2 to 4.
        visitors = new Visitor[guests.length + contractors.length];
        System.arraycopy(guests, 0, visitors, 0, guests.length);
        System.arraycopy(contractors, 0, visitors, guests.length, contractors.length);

        updateList();

        // Filter results when clicking on the radio group
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, such as -1 when the selection is cleared, leaves the
                // current list unchanged.
                if (checkedId == R.id.visitors_guests) {
                    visitors = userDetails.getVisitorGuests();
                    updateList();
                } else if (checkedId == R.id.visitors_contractors) {
                    visitors = userDetails.getVisitorContractors();
                    updateList();
                }
            }
        });

        // Default selection
        group.check(R.id.visitors_guests);
    }

    /**
     * Set the source for visitors
     *
     * @param visitors The visitors
     * @param source The source of the visitors
     */
    private void setVisitorSource(Visitor[] visitors, String source) {
        // Both the array and each element must be non-null, since the loop dereferences them.
        for (Visitor v : visitors) {
            v.setSource(source);
        }
    }

    private void updateList() {
        ListView list = (ListView) findViewById(R.id.visitors_list);
        // A new adapter is built on each call, so the list reloads entirely from whatever the
        // visitors field holds now.
        ListAdapter adapter = new VisitorsAdapter(this, visitors);
        list.setAdapter(adapter);
    }
}
