/*
 * Base fragment that inflates its layout once and hands the same view back whenever the view is
 * recreated. Subclasses supply getLayoutResource and onInflateView, and onInflateView runs once
 * per instance, when the view is first built. The hidden or shown state is saved and reapplied
 * after recreation. replace switches child fragments by tag: it creates the target by reflection
 * if it is missing, hides every fragment in the manager, then shows or adds the target. Runnables
 * are forwarded to the App instance.
 */
package com.lordevan.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordevan.app.App;
import com.lordevan.app.BaseConstants;
import com.lordevan.app.User;

import java.util.List;

public abstract class BaseFragment extends Fragment{
    /**
     * Set from getActivity() in onCreate, so it is null before that callback.
     */
    protected Activity context;
    private View mLayoutView;
    /**
     * Defaults to true and is only overwritten when a saved state is restored.
     */
    private boolean mIsHidden = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        processRestoreInstanceState(savedInstanceState);
    }

    private void processRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the flag that onSaveInstanceState wrote and reapplies hide or show to this
            // fragment through its fragment manager.
            mIsHidden = savedInstanceState.getBoolean(BaseConstants.FRAGMENTATION_STATE_SAVE_IS_HIDDEN);

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            if (mIsHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current hidden flag so that processRestoreInstanceState can reapply it after
        // recreation.
        outState.putBoolean(BaseConstants.FRAGMENTATION_STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and runs onInflateView. Later calls return the same
        // view after detaching it from its old parent, because a View with a parent cannot be
        // added again (addView throws IllegalStateException). The view references that subclasses
        // stored stay valid, and onInflateView is not run again.
        if(mLayoutView == null){
            mLayoutView = inflate(inflater);
            onInflateView(mLayoutView);
        }else{
            ViewGroup parent = (ViewGroup) mLayoutView.getParent();
            if (parent != null) {
                parent.removeView(mLayoutView);
            }
        }

        return mLayoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract int getLayoutResource();

    public abstract void onInflateView(View view);

    private View inflate(LayoutInflater inflater){
        // With a null root, the layout_* attributes on the XML root element are ignored.
        return inflater.inflate(getLayoutResource(), null);
    }

    protected App getAppInstance() {
        return App.getInstance();
    }

    protected User getUser(){
        // Never returns null: when no user is logged in, a fresh User is returned, and changes to
        // it are not stored on the App.
        if(getAppInstance().getCurrentUser() == null){
            return new User();
        }else{
            return getAppInstance().getCurrentUser();
        }
    }

    public void post(Runnable runnable) {
        getAppInstance().post(runnable);
    }

    public void postDelayed(Runnable runnable, int delayMillis) {
        getAppInstance().postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        getAppInstance().removeCallbacks(runnable);
    }

    public Fragment showFragment(Class<? extends Fragment> clazz, int viewId){
        // Uses the child fragment manager and the class's simple name as the tag, so each fragment
        // class gets one instance per container of this fragment.
        return this.replace(getChildFragmentManager(), viewId, clazz);
    }

    public Fragment replace(FragmentManager fm, int containerId, Class<? extends Fragment> clazz) {
        return replace(fm, clazz, containerId, clazz.getSimpleName(), null);
    }

    public Fragment replace(FragmentManager fm, Class<? extends Fragment> cls, int containerId, String fragmentTag, Bundle args) {
        boolean isExisting;
        // Lookup is by tag; for example, a second showFragment(StatusFragment.class, id) finds the
        // instance tagged "StatusFragment" and only shows it again.
        Fragment targetFragment = fm.findFragmentByTag(fragmentTag);
        if(targetFragment == null){
            isExisting = false;
            try {
                // newInstance needs a public no-argument constructor. If it fails, the exception
                // is printed, targetFragment stays null, and the method returns null below.
                targetFragment = cls.newInstance();
                if (args != null) {
                    targetFragment.setArguments(args);
                }else{
                    // A newly created fragment always gets a Bundle, so getArguments() is non-null
                    // for fragments made here.
                    targetFragment.setArguments(new Bundle());
                }
            }catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            isExisting = true;
            if (args != null) {
                if (targetFragment.getArguments() != null) {
                    // For an existing fragment, the new args are merged into its current Bundle,
                    // and values under the same key are overwritten.
                    targetFragment.getArguments().putAll(args);
                } else {
                    targetFragment.setArguments(args);
                }
            }
        }

        if (targetFragment == null) {
            return null;
        }

        List<Fragment> fragments = fm.getFragments();

        FragmentTransaction ft = fm.beginTransaction();

        // Every fragment in the manager is hidden, the target included; the show call later in the
        // same transaction undoes the hide for the target.
        if(fragments != null && fragments.size() > 0){
            for(Fragment fragment : fragments){
                ft.hide(fragment);
            }
        }

        if(targetFragment.isAdded()){
            ft = ft.show(targetFragment);
            // commitAllowingStateLoss lets a switch happen after onSaveInstanceState without
            // throwing, but that switch may be lost if the state is restored.
            ft.commitAllowingStateLoss();
            return targetFragment;
        }

        //判断已经存在的Fragment
        if (isExisting) {
            ft = ft.show(targetFragment);
        }else{
            ft = ft.add(containerId, targetFragment, fragmentTag);
        }

        ft.commitAllowingStateLoss();
        return targetFragment;
    }
}
