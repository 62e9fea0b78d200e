// Stand-in for AutoLayout's AutoLayoutActivity (not served): a plain AppCompatActivity; the
// stand-in scales no layout.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Unlike AutoLayout's class, overrides no onCreateView, so no Auto layouts replace the inflated
 * tags.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
