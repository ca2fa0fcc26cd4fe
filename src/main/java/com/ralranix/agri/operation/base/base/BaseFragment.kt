package com.ralranix.agri.operation.base.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.ralranix.agri.operation.app.home.HomeFragment
import com.ralranix.agri.operation.base.delegate.IHomeDelegate

abstract class BaseFragment : Fragment(), IHandleBackPressed {
    var homeDelegate: IHomeDelegate? = null

    /**
     * The Handler is created on first use, on the main looper, so that safeUI from a session or
     * task thread runs its block on the UI thread. onDestroy also touches it, so it exists by then.
     */
    val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = getActivity()
        // homeDelegate stays null unless the host activity implements IHomeDelegate.
        if (activity is IHomeDelegate) {
            homeDelegate = activity
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // A positive id is inflated without being attached. Otherwise the Fragment's default view
        // is used.
        return if (getLayoutId() > 0) inflater.inflate(getLayoutId(), container, false) else rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consume touches so they don't reach views below, except on the home screen
        view.setOnTouchListener { _, _ ->
            this !is HomeFragment
        }
        initView(view, savedInstanceState)
        initListener()
    }

    open fun initListener() {

    }

    open fun initView(view: View, saved: Bundle?) {

    }

    open fun getLayoutId() = 0

    inline fun <reified T : BaseViewModel> getViewModel(): T {
        return ViewModelProviders.of(this).get(T::class.java)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onSupportInvisible()
        } else {
            onSupportVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        onSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        onSupportInvisible()
    }


    /**
     * These callbacks can fire repeatedly for the same state, for example on resume and again on
     * un-hide.
     */
    open fun onSupportVisible() {}

    open fun onSupportInvisible() {}

    /**
     * The removal is posted through safeUI, so it runs later and only if the fragment is still
     * added.
     */
    open fun close() {
        safeUI {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onBackPressed(): Boolean {
        return BackPressedHelper.handle(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getView()?.setOnTouchListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // safeUI blocks still pending are dropped here.
        handler.removeCallbacksAndMessages(null)
        homeDelegate = null
    }

    /**
     * postUI does nothing when there is no view. Posted blocks are tied to the view, not to
     * handler.
     */
    fun postUI(block: () -> Unit) {
        getView()?.post {
            block()
        }
    }

    /** A delayed block whose view has gone by the time it is due (the screen closed meanwhile) is dropped. */
    fun postUIDelay(delay: Long = 100, block: () -> Unit) {
        getView()?.postDelayed({ if (view != null) block() }, delay)
    }

    /**
     * isAdded is checked again when the block runs, because the fragment may be removed between
     * posting and running.
     */
    fun safeUI(block: () -> Unit) {
        if (isAdded) {
            handler.post {
                if (isAdded) {
                    block()
                }
            }
        }
    }


}
