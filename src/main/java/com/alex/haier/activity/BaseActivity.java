package com.alex.haier.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The SDK's screens: they host support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
