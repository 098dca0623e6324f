package com.ha.template

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class HaFragment : Fragment() {
    private var mView: View? = null
    private var attachedActivity: FragmentActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater!!.inflate(layoutResId, container, false)
        onCreateView()
        return mView
    }

    override fun getView(): View? {
        return mView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        when (context) {
            is FragmentActivity -> {
                this.attachedActivity = context
            }
        }
    }

    protected fun refreshDrawableState() {
        if (mView != null) {
            mView!!.refreshDrawableState()
        }
    }

    protected abstract val layoutResId: Int
    protected abstract fun onCreateView()

    fun findViewById(viewId: Int): View? {
        return if (mView != null) mView!!.findViewById(viewId) else null
    }

    fun getAttachedActivity(): FragmentActivity? {
        val activity = activity
        return activity ?: attachedActivity
    }

    protected val rootActivity: Activity?
        get() = HaActivity.getRootParent(getAttachedActivity())
}
