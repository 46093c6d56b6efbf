package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.BaseActivity;

/**
 * Screen with a Toolbar as its action bar: the subclass's content view is placed below it, and a
 * small progress indicator in the toolbar shows work in progress.
 */
public abstract class ToolbarActivity extends BaseActivity {

    private Toolbar mToolbar;

    protected abstract int getContentView();

    /** The frame holding the toolbar and R.id.content_frame, into which getContentView goes. */
    protected int getShellView() {
        return R.layout.activity_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar replaces the theme's window action bar. Requested before super.onCreate, as
        // restoring fragments there after a rotation may already install the window's content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View shell = getLayoutInflater().inflate(getShellView(), null);
        getLayoutInflater().inflate(getContentView(), (ViewGroup) shell.findViewById(R.id.content_frame), true);
        setContentView(shell);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void setToolbarProgressBarVisibility(boolean isVisible) {
        findViewById(R.id.toolbar_progress).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
