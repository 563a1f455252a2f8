/*
 * Common base for activities, adding nothing to AppCompatActivity.
 */
package com.example.paysdk.base;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity{

}
