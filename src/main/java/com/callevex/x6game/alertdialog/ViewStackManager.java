package com.callevex.x6game.alertdialog;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the login and register views of FloatLoginActivity: the views registered as backups can be
 * looked up by class, the views pushed with addView form a stack, and only the top one is shown.
 * One instance serves one activity; the views fetch it while the activity inflates them.
 */
public class ViewStackManager {

    private static ViewStackManager instance;

    private final Activity activity;
    private final List<View> backupViews = new ArrayList<>();
    private final Stack<View> viewStack = new Stack<>();

    private ViewStackManager(Activity activity) {
        this.activity = activity;
    }

    public static ViewStackManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new ViewStackManager(activity);
        }
        return instance;
    }

    public void addBackupView(View view) {
        backupViews.add(view);
    }

    /**
     * Pushes the view and shows it; the others are hidden.
     */
    public void addView(View view) {
        viewStack.remove(view);
        viewStack.push(view);
        show(view);
    }

    /**
     * Goes back to the view: what was pushed after it is dropped. A view not on the stack is pushed.
     */
    public void showView(View view) {
        if (viewStack.contains(view)) {
            while (viewStack.peek() != view) {
                viewStack.pop();
            }
            show(view);
        } else {
            addView(view);
        }
    }

    public View getViewByClass(Class<?> cls) {
        for (View view : backupViews) {
            if (view.getClass().equals(cls)) {
                return view;
            }
        }
        return null;
    }

    public void hiddenAllView() {
        for (View view : backupViews) {
            view.setVisibility(View.GONE);
        }
        for (View view : viewStack) {
            view.setVisibility(View.GONE);
        }
    }

    public void clear() {
        viewStack.clear();
        backupViews.clear();
        if (instance == this) {
            instance = null;
        }
    }

    private void show(View view) {
        hiddenAllView();
        view.setVisibility(View.VISIBLE);
    }
}
