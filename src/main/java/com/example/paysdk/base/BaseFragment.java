/*
 * Base fragment that inflates its layout once and caches the root view, so later onCreateView
 * calls return the same view. Subclasses supply layoutId and override init, which runs from
 * onActivityCreated after the view exists. Navigation calls go to the host activity when it
 * implements the fragment stack, and return false otherwise.
 */
package com.example.paysdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 主要完成一些基础的通用方法或者处理
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null from inflateView leaves the cache empty, so the next call tries again.
        if(rootView == null){
            rootView = inflateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int vLayoutId = layoutId();
        // A layout id of 0 or less means no layout and returns null; the default layoutId returns
        // 0.
        return vLayoutId > 0 ? inflater.inflate(vLayoutId, container, false) : null;
    }

    /**
     * 该方法主要是对BaseFragment的通用对象初始化资源
     */
    protected void init() {

    }

    /**
     * 子类可能需要通过其他方法获取到rootView,然后进行处理
     * @return 该Fragment中的rootView
     */
    protected View rootView() {
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @LayoutRes
    protected int layoutId(){
        return 0;
    }

    /**
     * Unchecked cast to the caller's type; returns null before the view is inflated.
     */
    protected <T extends View> T find(@IdRes int id){
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    /**
     * 尝试打开一个fragment
     * 这里认为是在StackFragmentActivity中执行的，否则无效
     * @param fragment
     * @return 是否成功打开fragment
     */
    public boolean openFragment(BaseFragment fragment){
        return openFragment(fragment, StackFragmentActivity.MODE_NORMAL);
    }

    /**
     * 尝试重新打开一个fragment
     * 这里认为是在StackFragmentActivity中执行的，否则无效
     * @param fragment
     * @return 是否成功打开fragment
     */
    public boolean openFragment(BaseFragment fragment, int openMode) {
        FragmentActivity activity = getActivity();
        // Only a host implementing StackFragment can open fragments; any other host leaves the
        // request unhandled.
        if (activity instanceof StackFragment) {
            ((StackFragment) activity).openFragment(fragment, openMode);
            return true;
        } else {
            return false;
        }
    }

    public boolean addView(View v){
        // Adds only when the root is a ViewGroup; a null or leaf root returns false.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(v);
            return true;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }





    /**
     * Sizes the dialog to 92% of the display width and 75% of its height, e.g. 1080x1920 gives
     * 993x1440. Needs an attached activity and a dialog with a window.
     */
    public void setDialogSize(Dialog dialog) {
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.92f);
        p.height = (int) (d.getHeight() * 0.75f);
        dialog.getWindow().setAttributes(p);
    }

    public ActivityTitle getFragmentTitle(){
        return null;
    };

    /**
     * Forwarded only when the host is a StackFragmentActivity; otherwise ignored.
     */
    public void setActivityTitle(ActivityTitle title){
        Activity activity = getActivity();
        if(activity instanceof StackFragmentActivity){
            ((StackFragmentActivity) activity).updateTitle(title);
        }
    }
}
