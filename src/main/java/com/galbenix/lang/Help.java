package com.galbenix.lang;

import java.util.ArrayList;

/**
 * The help of the application, as loaded from Help/GetHelp: its topics in order.
 */
public class Help extends ArrayList<com.galbenix.model.Help> {
}
