/*
 * Base for screens. Each screen is registered with MyApplication from onCreate until onDestroy.
 * When a layout is set through setContentView(int), the title bar's back area is hooked to
 * leftClick and its right area to rightClick, and subclasses override these two methods. The
 * title, left and right texts go through one helper that skips views the layout lacks, so screens
 * without the my_title bar can still call these setters safely. Toast and dialog helpers complete
 * the class.
 */
package com.jallerex.bsyjhnsitd.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerex.bsyjhnsitd.MyApplication;
import com.jallerex.bsyjhnsitd.R;

/**
 * Every screen's base: the title bar of layout my_title (back on the left, a text or image on
 * the right), toasts, dialogs, and the registry of open screens in MyApplication.
 */
public class BaseActivity extends Activity {

    /**
     * Log tag taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /** The wait dialog of showAlertDialog(String, String). */
    protected AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; a subclass that skips super.onCreate is never
        // registered.
        MyApplication.addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Click listeners are attached only here, after inflation; a layout set through another
        // setContentView overload gets no title bar clicks.
        super.setContentView(layoutResID);
        View back = findViewById(R.id.ll_title_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftClick();
                }
            });
        }
        View right = findViewById(R.id.rl_right);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightClick();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Default back action closes this screen; subclasses override it to change that.
     */
    protected void leftClick() {
        finish();
    }

    /**
     * Empty by default, so the right area does nothing until a subclass overrides this.
     */
    protected void rightClick() {
    }

    public void setTitleResId(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        // Sets both the window title and the tv_title text, so getTitle() matches what the bar
        // shows.
        super.setTitle(title);
        setText(R.id.tv_title, title);
    }

    public void setLeftTitleRes(int resId) {
        setText(R.id.tv_title_back, getString(resId));
    }

    public void setRightTitleRes(int resId) {
        setText(R.id.tv_right, getString(resId));
    }

    public void setRightVisibility(int visibility) {
        View right = findViewById(R.id.rl_right);
        if (right != null) {
            right.setVisibility(visibility);
        }
    }

    /**
     * Skips ids the layout lacks, so the title setters do nothing on screens without the bar.
     */
    private void setText(int id, String text) {
        TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** A confirm dialog: the listener runs on 确定, 取消 only closes it. */
    public void showAlertDialog(int titleId, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(titleId).setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null).show();
    }

    /** A wait dialog, kept in mAlertDialog so the caller can dismiss it. */
    public void showAlertDialog(String title, String message) {
        // Each call replaces mAlertDialog, so only the latest wait dialog can be reached through
        // it.
        mAlertDialog = ProgressDialog.show(this, title, message);
    }
}
