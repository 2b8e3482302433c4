/*
 * Provides the base for SDK screens hosted as platform fragments. It inflates a shared frame that
 * holds a content slot and a progress bar, and passes the slot to the subclass through
 * onChildCreate. It then calls onChildResume on each start and onChildDestroy when the view is
 * destroyed. Whether the SDK is initialised is read in onCreate; if it is not, the fragment closes
 * the SDK fragments instead of building or resuming its screen. If popBackStack or removeAll is
 * called while the fragment is not started, the request is stored as a flag in a Bundle that
 * GameWindowManager keeps under the class's simple name, then run and cleared on the next onStart.
 */
package com.renralix.gamesdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renralix.gamesdk.GameSDKImpl;
import com.renralix.gamesdk.R;
import com.renralix.gamesdk.net.HttpClient;
import com.selteto.common.ActivityManager;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.helper.NetworkHelper;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BambooBaseFragment";

    /**
     * Holds the last toast shown so the next showToast can cancel it first; only touched inside
     * main-handler posts.
     */
    private Toast mToast;
    /**
     * Assigned in onCreateView; showProgressBar searches it, so it must only be called after the
     * view is created.
     */
    private View mRootView;
    private final String KEY_NEED_POP = "KEY_NEED_POP";
    private final String KEY_NEED_REMOVE_ALL = "KEY_NEED_POP_ALL";

    /**
     * Subclasses inflate their screen into container, which is the base layout's content frame;
     * onCreateView ignores the returned view.
     */
    public abstract View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called from onDestroyView, and only when isSdkInit is true.
     */
    public void onChildDestroy() {

    }

    /**
     * Called at the end of every onStart, after any deferred pop or remove-all has run, and only
     * when isSdkInit is true.
     */
    public void onChildResume() {

    }

    /**
     * True between onStart and onStop; popBackStack and removeAll act on the FragmentManager at
     * once only while it is set, otherwise they defer through the window manager bundle.
     */
    private boolean mIsStart;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance survives activity recreation, so fields such as isSdkInit and mToast
        // carry over with it.
        setRetainInstance(true);
    }

    /**
     * Snapshot of the SDK init state taken in onCreate and never refreshed; every lifecycle step
     * below checks this value rather than asking GameSDKImpl again.
     */
    private boolean isSdkInit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSdkInit = GameSDKImpl.get().isInit();
        SDKLog.i(TAG, "onCreate: " + isSdkInit);
        if (!isSdkInit) {
            return;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isSdkInit) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the framework attaches the returned frame to container
        // itself.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.renralix_game_sdk_base_fragment, container, false);
        mRootView = container;
        // A tap on the frame outside any child view hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        FrameLayout contentLayout = rootView.findViewById(R.id.game_sdk_base_content);
        if (isSdkInit) {
            // Only this path makes container visible; the child's returned view is not needed
            // because it inflates straight into contentLayout.
            onChildCreate(inflater, contentLayout, savedInstanceState);
            container.setVisibility(View.VISIBLE);
        } else {
            // Without init there is no screen to build, so the SDK fragments are torn down and the
            // empty frame is returned.
            removeAll();
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isSdkInit) {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStart = true;
        GameWindowManager manager = GameSDKImpl.get().getGameWindowManager();
        if (manager != null) {
            // The bundle is keyed by simple class name, so every instance of one subclass shares
            // these flags; it is used without a null check.
            Bundle bundle = manager.getStatedBundle(getClass().getSimpleName());
            boolean needPop = bundle.getBoolean(KEY_NEED_POP, false);
            boolean needRemoveAll = bundle.getBoolean(KEY_NEED_REMOVE_ALL, false);
            SDKLog.i(TAG, "onResume needPop: " + needPop + "  needRemoveAll:" + needRemoveAll);
            // Runs requests deferred while stopped, pop first, then remove-all.
            if (needPop) {
                popBackStack();
            }
            if (needRemoveAll) {
                removeAll();
            }
            // Clearing the flags makes each deferred request run once.
            bundle.remove(KEY_NEED_POP);
            bundle.remove(KEY_NEED_REMOVE_ALL);
        }
        // Deferred flags are replayed before this check, so they still run for an uninitialised
        // fragment.
        if (!isSdkInit) {
            removeAll();
            return;
        }
        onChildResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!isSdkInit) {
            return;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        mIsStart = false;
        if (!isSdkInit) {
            return;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (!isSdkInit) {
            return;
        }
        onChildDestroy();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!isSdkInit) {
            return;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (!isSdkInit) {
            return;
        }
    }

    /**
     * True once the fragment is detached, hidden or being removed.
     */
    boolean isDismiss() {
        return isDetached() || isHidden() || isRemoving();
    }

    /**
     * Example: called after onStop, mIsStart is false, so KEY_NEED_POP is set and the pop happens
     * on the next onStart. If the window manager is null, the request is dropped.
     */
    public void popBackStack() {
        if (mIsStart) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        } else {
            GameWindowManager manager = getWindowManager();
            if (manager != null) {
                Bundle bundle = manager.getStatedBundle(getClass().getSimpleName());
                bundle.putBoolean(KEY_NEED_POP, true);
            }
        }
    }

    /**
     * close() runs first, with any exception only printed. Then, if started, the remaining SDK
     * fragments are removed; if not, KEY_NEED_REMOVE_ALL is stored for onStart.
     */
    public void removeAll() {
        try {
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mIsStart) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // The platform FragmentManager.getFragments exists only from API 26. Older
                // versions pop back to and including the "RenralixBackStack" entry instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<Fragment> list = fragmentManager.getFragments();
                    if (list != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Matches by substring of the full class name, so fragments from
                        // com.renralix.gamesdk and its subpackages are removed, while fragments of
                        // other packages stay. All removals go in one transaction.
                        for (Fragment item : list) {
                            String className = item.getClass().getName();
                            if (className.contains("com.renralix.gamesdk")) {
                                transaction.remove(item);
                            }
                        }
                        transaction.commit();
                    }
                } else {
                    fragmentManager.popBackStack("RenralixBackStack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } else {
            GameWindowManager manager = getWindowManager();
            if (manager != null) {
                Bundle bundle = manager.getStatedBundle(getClass().getSimpleName());
                bundle.putBoolean(KEY_NEED_REMOVE_ALL, true);
            }
        }
    }


    /**
     * Pops once for each entry counted at the start; popBackStack is asynchronous, so the pops are
     * queued and a failure in one does not stop the loop. This fragment is then detached in a
     * separate transaction.
     */
    public void close() {
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            int counts = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < counts; i++) {
                Log.e(TAG, "close popBackStack : " + counts);
                try {
                    fragmentManager.popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.detach(this);
            transaction.commit();
        }
    }

    /**
     * Does nothing if the hosting view has no view with that id; true shows the bar, false hides
     * it without keeping its space.
     */
    public void showProgressBar(boolean status) {
        ProgressBar progressBar = mRootView.findViewById(R.id.game_sdk_base_pb);
        if (progressBar == null) {
            return;
        }
        if (status) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    GameWindowManager getWindowManager() {
        return GameSDKImpl.get().getGameWindowManager();
    }

    /**
     * The mapped message wins when HttpClient.codeToMsg returns anything but -1. Otherwise, if the
     * device is offline, the generic connection string is shown; only when online is the server's
     * errorMsg shown. Example: an unmapped code while offline shows the connection string, not
     * errorMsg.
     */
    public void showErrorHint(int errorCode, String errorMsg) {
        int stringId = HttpClient.codeToMsg(errorCode);
        if (stringId != -1) {
            showBadToast(stringId);
        } else if (!NetworkHelper.isNetworkConnected()) {
            showBadToast(R.string.renralix_game_sdk_net_net_conn);
        } else {
            showBadToast(errorMsg);
        }
    }

    /**
     * Uses getActivity(), so it needs the fragment to be attached.
     */
    public void showBadToast(int stringId) {
        showBadToast(getActivity().getString(stringId));
    }

    /**
     * Posting through the main handler lets callers on any thread request a toast.
     */
    public void showBadToast(String string) {
        Common.getMainHandler().post(() -> showToast(string, false));
    }

    public void showNormalToast(int resId) {
        showNormalToast(getActivity().getString(resId));
    }

    public void showNormalToast(String text) {
        Common.getMainHandler().post(() -> showToast(text, true));
    }

    /**
     * The previous toast is cancelled even when the new one is then skipped for an invalid
     * activity. normal picks the success icon and false the error icon. Inflation failures are
     * printed and no toast is shown.
     */
    private void showToast(String text, boolean normal) {
        if (mToast != null) {
            mToast.cancel();
        }
        Activity activity = getActivity();
        if (!ActivityManager.isValid(activity)) {
            return;
        }
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.renralix_game_sdk_toast, null);
            TextView textView = layout.findViewById(R.id.renralix_game_sdk_toast_tv);
            textView.setText(text);
            ImageView imageView = layout.findViewById(R.id.renralix_game_sdk_toast_iv);
            if (normal) {
                imageView.setImageResource(R.drawable.renralix_game_sdk_toast_success);
            } else {
                imageView.setImageResource(R.drawable.renralix_game_sdk_wrong);
            }
            mToast = new Toast(activity);
            mToast.setView(layout);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
