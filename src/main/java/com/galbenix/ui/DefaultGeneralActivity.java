/*
 * Base activity that gives screens a common header and footer and wires up standard header
 * buttons. setDefaultHeader installs the default header layout, sets its title and can turn the
 * left and right header slots into back and home buttons. The other set*Button helpers style a
 * button with a DrawableSelector drawable scaled by ScalingUtils and attach a click action that
 * finishes this activity or starts the settings, help or lobby screen. The back button does not
 * finish directly; it sends a BACK key event that onKeyDown turns into finish. The footer helpers
 * replace the whole content of the footer container with one view.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.utils.ScalingUtils;

import java.util.List;

public class DefaultGeneralActivity extends GeneralActivity {

    /**
     * Resource ids of the default header's slots, looked up by the helpers below; the back button
     * logic compares against them.
     */
    public final static int HEADER_LEFT_BUTTON = R.id.default_header_left_button;
    public final static int HEADER_TEXT = R.id.default_header_text;
    public final static int HEADER_RIGHT_BUTTON = R.id.default_header_right_button;

    public final static int FOOTER_LEFT_BUTTON = R.id.default_footer_left_button;
    public final static int FOOTER_CONTENT_MANAGER = R.id.default_footer_manager;

    /**
     * right button for footer
     */
    public final static int FOOTER_RIGHT_BUTTON = R.id.default_footer_right_button;
    /**
     * second right button for footer
     */
    public final static int FOOTER_RIGHT_BUTTON_2 = R.id.default_footer_right_button_2;

    /**
     * back button on product detal page
     */
    public final static int PRODUCT_DETAIL_BACK_BUTTON = R.id.back_button;

    /**
     * Same as setTitle(CharSequence), but it searches only under rootPage; a null text or a
     * missing header text view leaves the header unchanged.
     */
    public void setTitle(ViewGroup rootPage, CharSequence text) {
        TextView textView = (TextView) rootPage.findViewById(HEADER_TEXT);
        if (text != null) {
            if (textView != null) {
                textView.setTextAppearance(this, R.style.HeaderTextView);
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null title is ignored rather than clearing the text, and the header style is reapplied on
     * every call.
     */
    @Override
    public void setTitle(CharSequence text) {
        TextView textView = (TextView) findViewById(HEADER_TEXT);
        if (text != null) {
            if (textView != null) {
                textView.setTextAppearance(this, R.style.HeaderTextView);
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setDefaultHeader(CharSequence title, boolean back, boolean home) {
        // Null becomes an empty string so setTitle below still styles and shows the text view
        // instead of skipping it.
        if (title == null) {
            title = "";
        }
        Drawable backgroundHeader = DrawableSelector.getHeader(this);

        // The header layout is set first so that getHeader, the title lookup and the button
        // lookups below find the views of default_header.
        setHeaderResource(R.layout.default_header);
        getHeader().setBackgroundDrawable(backgroundHeader);
        setTitle(title);
        getHeader().setVisibility(View.VISIBLE);
        // Back goes to the left slot and home to the right slot; when a flag is false, that slot
        // stays as the layout defines it.
        if (back) {
            setBackButton(HEADER_LEFT_BUTTON);
        }
        if (home) {
            setHomeButton(HEADER_RIGHT_BUTTON);
        }
    }

    /**
     * Replaces everything in the footer container with a single styled text view; nothing here
     * checks that the container exists, so the footer layout must be present.
     */
    public void setStatus(CharSequence text) {
        ViewGroup footerContent = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);

        footerContent.removeAllViews();

        TextView statusView = new TextView(this);
        statusView.setTextAppearance(this, R.style.FooterTextView);
        statusView.setText(text);
        footerContent.addView(statusView);
    }

    public void setFooter(View view) {
        ViewGroup footerContent = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);
        // Without a footer container the call does nothing.
        if (footerContent != null) {
            footerContent.removeAllViews();
            footerContent.addView(view);
        }
    }

    public void setFooter(int resource) {
        // The view is inflated with no parent, so it is attached only by setFooter.
        View view = View.inflate(this, resource, null);
        setFooter(view);
    }

    protected void setSettinButton(int buttonId) {
        setSettingsButton(getRootView(), buttonId);
    }

    protected void setSettingsButton(ViewGroup rootPage, int buttonId) {
        Button button = (Button) rootPage.findViewById(buttonId);
        setSettingsButton(button);
    }

    protected void setSettingsButton(Button button) {
        Drawable backgroundSettings = DrawableSelector.getButtonSettings(this);
        button.setBackgroundDrawable(backgroundSettings);
        // Button size is the drawable's intrinsic size times the global scale, truncated to int: a
        // 40-pixel drawable at a scale of 1.5 gives a width of 60, and 41 × 1.5 = 61.5 becomes 61.
        button.setWidth((int) (backgroundSettings.getIntrinsicWidth() * ScalingUtils.getButtonScale()));
        button.setHeight((int) (backgroundSettings.getIntrinsicHeight() * ScalingUtils.getButtonScale()));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(DefaultGeneralActivity.this, SettingsActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SettingsActivity in this task and
                // closes the activities above it instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * get help page id for the current page; none by default
     */
    public String getHelpId() {
        return null;
    }

    protected void setHelpButton(int buttonId) {
        setHelpButton(getRootView(), buttonId);
    }

    protected void setHelpButton(ViewGroup rootPage, int buttonId) {
        Button button = (Button) rootPage.findViewById(buttonId);
        setHelpButton(button);
    }

    protected void setHelpButton(Button button) {
        Drawable backgroundHelp = DrawableSelector.getButtonHelp(this);
        button.setBackgroundDrawable(backgroundHelp);
        button.setWidth((int) (backgroundHelp.getIntrinsicWidth() * ScalingUtils.getButtonScale()));
        button.setHeight((int) (backgroundHelp.getIntrinsicHeight() * ScalingUtils.getButtonScale()));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(DefaultGeneralActivity.this, HelpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The only extra sent to HelpActivity is requestHelp set to true.
                intent.putExtra("requestHelp", true);
                
                startActivity(intent);
            }
        });
    }

    public void setBackButton(int buttonId) {
        setBackButton(getRootView(), buttonId);
    }

    protected void setBackButton(ViewGroup rootPage, int buttonId) {
        setBackButton(rootPage, buttonId, false);
    }

    /**
     * If buttonId is not found under rootPage, nothing happens. When isHideOther is true, the
     * opposite header slot is made visible but transparent and given the width of the back
     * drawable, so both sides of the header reserve matching space.
     */
    protected void setBackButton(ViewGroup rootPage, int buttonId, boolean isHideOther) {
        Button backButton = null;
        Button forHifden = null;
        backButton = (Button) rootPage.findViewById(buttonId);
        if (backButton != null) {
            Drawable backBackground = DrawableSelector.getButtonBack(this);
            backButton.setBackgroundDrawable(backBackground);
            backButton.setWidth((int) (backBackground.getIntrinsicWidth() * ScalingUtils.getButtonScale()));
            backButton.setHeight((int) (backBackground.getIntrinsicHeight() * ScalingUtils.getButtonScale()));
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A synthetic BACK key-down routes the click through onKeyDown, so the tap
                    // behaves like the hardware back key, including in subclasses that override
                    // onKeyDown.
                    DefaultGeneralActivity.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            });
            if (isHideOther) {
                if (buttonId == HEADER_LEFT_BUTTON) {
                    // The opposite slot is looked up in the whole activity rather than under
                    // rootPage, and only when buttonId is one of the two header slot ids.
                    forHifden = (Button) findViewById(HEADER_RIGHT_BUTTON);
                } else if (buttonId == HEADER_RIGHT_BUTTON) {
                    forHifden = (Button) findViewById(HEADER_LEFT_BUTTON);
                }

                if (forHifden != null) {
                    forHifden.setWidth(backButton.getBackground().getMinimumWidth());
                    forHifden.setBackgroundColor(Color.TRANSPARENT);
                    forHifden.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // BACK always finishes this activity and reports the key as handled, so it never reaches
        // the default handling; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DefaultGeneralActivity.this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void setHomeButton(int buttonId) {
        setHomeButton(getRootView(), buttonId);
    }

    protected void setHomeButton(ViewGroup rootPage, int buttonId) {
        Button homeButton = (Button) rootPage.findViewById(buttonId);
        if (homeButton != null) {
            Drawable home = DrawableSelector.getButtonHome(this);
            homeButton.setBackgroundDrawable(home);
            homeButton.setWidth((int) (home.getIntrinsicWidth() * ScalingUtils.getButtonScale()));
            homeButton.setHeight((int) (home.getIntrinsicHeight() * ScalingUtils.getButtonScale()));
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Before going home, the stored result pages and the frame history are
                    // cleared, so the lobby starts without earlier navigation state.
                    List<DynamicPage> resultPage = getTC2Application().getAllResultPages();
                    if (resultPage != null) {
                        resultPage.clear();
                    }
                    HistoryFramePage.getInstance().clear();
                    Intent intent = new Intent(
                            DefaultGeneralActivity.this,
                            LobbyPageActivity.class);
                    // REORDER_TO_FRONT brings an existing lobby instance forward instead of
                    // creating a new one; this activity is not finished and stays in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        }
    }

    protected void setCloseButton(ViewGroup rootPage) {
        // Unlike the back and home helpers, this needs both HEADER_RIGHT_BUTTON and
        // HEADER_LEFT_BUTTON to exist under rootPage; the close button simply finishes this
        // activity.
        Button closeButton = (Button) rootPage.findViewById(HEADER_RIGHT_BUTTON);
        closeButton.setBackgroundResource(R.drawable.modal_black_button);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setText(getResources().getString(R.string.close));
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Match the left header button width to the close button
        closeButton.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The close button is measured first so that getMeasuredWidth returns its wrapped width,
        // which is then written into the left slot's layout params.
        View parentClose = rootPage.findViewById(HEADER_LEFT_BUTTON);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentClose.getLayoutParams();
        params.width = closeButton.getMeasuredWidth();
    }

    /**
     * Swaps the view with the given id for view at the same index in the same parent and returns
     * the removed view; the id must resolve to a view that has a ViewGroup parent.
     */
    public View replace(int id, View view) {
        View oldView = findViewById(id);
        ViewGroup parentView = (ViewGroup) oldView.getParent();
        int index = parentView.indexOfChild(oldView);
        parentView.removeViewAt(index);
        parentView.addView(view, index);
        return oldView;
    }

    @Override
    public CustomDialog getMessageDialog() {
        // Exposes the messageDialog field inherited from GeneralActivity.
        return messageDialog;
    }
}
