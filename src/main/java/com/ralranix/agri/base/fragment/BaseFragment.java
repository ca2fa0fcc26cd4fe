package com.ralranix.agri.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.ralranix.agri.common.impl.KitImpl;
import com.ralranix.agri.common.interfaces.IKit;
import com.ralranix.agri.common.utils.UIHelper;

/**
 * A fragment of the app's screens. Its view is inflated from getLayoutId(); initView, initListener and initData
 * then run in that order with the inflater and the root view.
 */
public abstract class BaseFragment extends Fragment {
    private IKit kit;
    private UIHelper uiHelper;
    private FragmentKit fragmentKit;
    private LayoutInflater inflater;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public int getLayoutId() {
        return 0;
    }

    public void initView(@NonNull LayoutInflater inflater, @NonNull View container, @Nullable Bundle savedInstanceState) {
    }

    public void initListener(@NonNull LayoutInflater inflater, @NonNull View container, @Nullable Bundle savedInstanceState) {
    }

    public void initData(@NonNull LayoutInflater inflater, @NonNull View container, @Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater layoutInflater = inflater != null ? inflater : LayoutInflater.from(view.getContext());
        initView(layoutInflater, view, savedInstanceState);
        initListener(layoutInflater, view, savedInstanceState);
        initData(layoutInflater, view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public IKit getKit() {
        if (kit == null) {
            kit = new KitImpl(requireContext().getApplicationContext());
        }
        return kit;
    }

    public void setKit(IKit kit) {
        this.kit = kit;
    }

    public UIHelper getUiHelper() {
        if (uiHelper == null) {
            uiHelper = new UIHelper(requireContext());
        }
        return uiHelper;
    }

    /**
     * The fragments of the manager that holds this one: it adds next screens into its host's containers (or into
     * its own view, which stands in that host) and removes or pops this fragment.
     */
    public FragmentKit getFragmentKit() {
        if (fragmentKit == null) {
            fragmentKit = new FragmentKit(getParentFragmentManager());
        }
        return fragmentKit;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void runDelay(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * Runs block on the main thread while this fragment is added; dropped otherwise.
     */
    public void safeUI(kotlin.jvm.functions.Function0<kotlin.Unit> block) {
        if (isAdded()) {
            handler.post(() -> {
                if (isAdded()) {
                    block.invoke();
                }
            });
        }
    }

    /**
     * Removes this fragment from its manager.
     */
    public void close() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
