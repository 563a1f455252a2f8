/*
 * Keeps a stack of fragments shown in one placeholder view, swapping the visible one through
 * AppUtils.switchFragment and pushing it on the stack. Open modes decide which history is dropped
 * first, back navigation reopens the entry below the top in clear-top mode, and every open
 * refreshes the title from the new top fragment. Subclasses supply the placeholder id and may
 * override updateTitle and the back-press hooks.
 */
package com.example.paysdk.base;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.example.paysdk.ui.PP_WebFragment;
import com.torvidor.common.util.AppUtils;

import java.util.Iterator;
import java.util.Stack;

/**
 * 负责管理FragmentStack的Activity，如果需要使用FragmentStack就必须继承且实现其方法
 */
public abstract class StackFragmentActivity extends BaseActivity implements StackFragment {


    public static final int MODE_NORMAL = 0;

    public static final int MODE_CLEAR_TOP = 1;

    public static final int MODE_CLEAR_SAME_CLASS = 2;

    public static final int MODE_CLEAR_ALL = 3;


    /**
     * 管理fragment的Stack
     */
    private final Stack<BaseFragment> fragmentStack = new Stack<>();

    /**
     * @return 顶部的Fragment
     */
    public BaseFragment current() {
        return fragmentStack.isEmpty() ? null : fragmentStack.peek();
    }

    @Override
    public void openFragment(BaseFragment baseFragment) {
        openFragment(baseFragment, MODE_NORMAL);
    }

    @Override
    public void openFragment(BaseFragment baseFragment, int openMode) {
        // Captured before the stack changes, so switchFragment receives the fragment that was on
        // top.
        BaseFragment current = current();
        switch (openMode) {
            case MODE_NORMAL:
                AppUtils.switchFragment(this, current, baseFragment, fragmentPlaceholderId());
                fragmentStack.push(baseFragment);
                break;
            case MODE_CLEAR_SAME_CLASS:
                // Removes every entry of the same class, the target included, then falls through
                // to clear-top; since the target is gone, clear-top only pushes it.
                for (Iterator<BaseFragment> iterator = fragmentStack.iterator(); iterator.hasNext(); ) {
                    BaseFragment next = iterator.next();
                    if (baseFragment.getClass() == next.getClass()) {
                        iterator.remove();
                    }
                }
                // 继续执行MODE_CLEAR_TOP的处理
            case MODE_CLEAR_TOP:
                // Pops entries until the target itself is popped; e.g. stack A,B,C opening B pops
                // C and B, then pushes B again, leaving A,B.
                if (fragmentStack.contains(baseFragment)) {
                    Fragment fragment;
                    do {
                        if (fragmentStack.isEmpty()) {
                            break;
                        }
                        fragment = fragmentStack.pop();
                    } while (!fragment.equals(baseFragment));
                }
                AppUtils.switchFragment(this, current, baseFragment, fragmentPlaceholderId());
                fragmentStack.push(baseFragment);
                break;
            case MODE_CLEAR_ALL:
                // Drops all history, so the new fragment becomes the only entry.
                fragmentStack.clear();
                AppUtils.switchFragment(this, current, baseFragment, fragmentPlaceholderId());
                fragmentStack.push(baseFragment);
                break;
            // Unknown modes change nothing, though the title is still refreshed.
            default:
                break;
        }
        current = this.current();
        if(current != null){
            updateTitle(current.getFragmentTitle());
        }
    }

    public void updateTitle(ActivityTitle title){

    }

    private void switchFragment(){
    }

    /**
     * 获取Fragment被挂载的跟ViewId
     */
    @IdRes
    protected abstract int fragmentPlaceholderId();

    @Override
    public int fragmentSize() {
        return fragmentStack.size();
    }

    @Override
    public boolean back() {
        // With a single entry there is nothing to go back to, so false lets onBackPressed fall
        // through to the default.
        if (fragmentStack.size() > 1) {
            BaseFragment fragment = fragmentStack.get(fragmentStack.size() - 1);
            // A web fragment first tries its own history; only when goBack returns false is the
            // previous stack entry reopened. Either way true is returned.
            if(fragment != null && fragment instanceof PP_WebFragment){
                if(!((PP_WebFragment) fragment).goBack()){
                    BaseFragment previousFragment = fragmentStack.get(fragmentStack.size() - 2);
                    openFragment(previousFragment, MODE_CLEAR_TOP);
                }
            }else{
                BaseFragment previousFragment = fragmentStack.get(fragmentStack.size() - 2);
                openFragment(previousFragment, MODE_CLEAR_TOP);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean back(BaseFragment baseFragment) {
        if (fragmentStack.contains(baseFragment)) {
            openFragment(baseFragment, MODE_CLEAR_TOP);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public BaseFragment last(BaseFragment baseFragment) {
        // The search starts at index 1, so the bottom entry or an absent fragment yields null.
        int indexOf = fragmentStack.indexOf(baseFragment, 1);
        if (indexOf > 0) {
            return fragmentStack.get(indexOf - 1);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Default handling runs only when stack navigation is enabled and back() has nothing to
        // pop; if backToLastFragment returns false, the press is swallowed.
        if (backToLastFragment() && !back()) {
            backPressed();
        }
    }

    protected boolean backToLastFragment() {
        return true;
    }

    protected void backPressed() {
        super.onBackPressed();
    }

    @Override
    public void clearHistory() {
        // Removes all added fragments in one transaction, emptying the stack from the top.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        while (!fragmentStack.isEmpty()) {
            Fragment pop = fragmentStack.pop();
            if(pop.isAdded())
                transaction.remove(pop);
        }
        transaction.commit();
    }
}
