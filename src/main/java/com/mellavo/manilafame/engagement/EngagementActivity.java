package com.mellavo.manilafame.engagement;

import com.mellavo.manilafame.ui.WebActivity;

/**
 * The engagement page: the WebActivity page for the "url" extra.
 */
public class EngagementActivity extends WebActivity {
}
