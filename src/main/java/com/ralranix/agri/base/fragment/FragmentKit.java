/*
 * Every change opens a transaction through begin(), which sets custom animations only when an id
 * is nonzero, and commits it allowing state loss, so calls made after the host saves state do not
 * throw. Tags come from tagOf, so findFragment takes a class's simple name.
 */
package com.ralranix.agri.base.fragment;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Adds, replaces, finds and removes the fragments of one FragmentManager. Each fragment is tagged
 * with its class's simple name.
 */
public class FragmentKit {
    private final FragmentManager manager;

    public FragmentKit(FragmentManager manager) {
        this.manager = manager;
    }

    private FragmentTransaction begin(int enterAnim, int exitAnim) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (enterAnim != 0 || exitAnim != 0) {
            // Reused as the pop animations: on Back the returning fragment plays enterAnim and the
            // removed one plays exitAnim.
            transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        }
        return transaction;
    }

    private static String tagOf(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    public void addFragment(@IdRes int containerId, Fragment fragment) {
        addFragment(containerId, fragment, 0, 0);
    }

    public void addFragment(@IdRes int containerId, Fragment fragment, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        // add keeps fragments already in the container; replaceFragment removes them first.
        begin(enterAnim, exitAnim).add(containerId, fragment, tagOf(fragment)).commitAllowingStateLoss();
    }

    /**
     * Adds fragment on the back stack, so popFragment() or Back removes it again.
     */
    public void addFragmentToStack(@IdRes int containerId, Fragment fragment) {
        addFragmentToStack(containerId, fragment, 0, 0);
    }

    public void addFragmentToStack(@IdRes int containerId, Fragment fragment, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        begin(enterAnim, exitAnim).add(containerId, fragment, tagOf(fragment))
                .addToBackStack(tagOf(fragment)).commitAllowingStateLoss();
    }

    public void replaceFragment(@IdRes int containerId, Fragment fragment) {
        replaceFragment(containerId, fragment, 0, 0);
    }

    public void replaceFragment(@IdRes int containerId, Fragment fragment, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        begin(enterAnim, exitAnim).replace(containerId, fragment, tagOf(fragment)).commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        // Null fragments and fragments that are not added are ignored.
        if (fragment != null && fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public Fragment findFragment(String tag) {
        return manager.findFragmentByTag(tag);
    }

    public void popFragment() {
        // Pops only when an entry exists; popBackStack runs asynchronously, along with the
        // manager's pending transactions.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }
}
