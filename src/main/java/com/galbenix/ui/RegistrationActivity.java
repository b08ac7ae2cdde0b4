package com.galbenix.ui;

/**
 * Registration module: the web registration page of the "url" extra, titled by the "title" extra.
 */
public class RegistrationActivity extends BrowserActivity {
}
