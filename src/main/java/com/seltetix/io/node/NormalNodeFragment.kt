/*
 * Shows a list of nodes from a JSONArray in a RecyclerView. When the view is created, it asks
 * JSCS_DateManager to refreshSpeedList and posts EventRefreshNodeList on the default EventBus; the
 * list itself arrives later through setAdapter. setAdapter builds the NodeAdapter after a 300 ms
 * delay. Tapping a row hands that row's JSONObject to changeSpeedInfo and finishes the host
 * activity.
 */
package com.seltetix.io.node

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltetix.io.EventRefreshNodeList
import com.seltetix.io.NodeAdapter
import com.seltetix.io.OnItemClickListener
import com.seltetix.io.R
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.base.BaseFragment
import kotlinx.android.synthetic.main.node_fragment.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

class NormalNodeFragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.node_fragment;
    }

    /**
     * Set only inside the delayed runnable, so reading it before setAdapter's delay has run
     * throws.
     */
    private lateinit var mAdapter: NodeAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNodeRecycler.layoutManager = LinearLayoutManager(context)
        mNodeRecycler.setHasFixedSize(true)
        JSCS_DateManager.getInstance().refreshSpeedList();
        EventBus.getDefault().post(EventRefreshNodeList());


    }

    fun setAdapter(items: JSONArray) {
        // A Handler made with no Looper argument binds to the calling thread's looper, so
        // setAdapter must run on the main thread because the runnable touches views.
        val mHandler = Handler()
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    // If the fragment is detached by the time the delay ends, context!! throws,
                    // the catch swallows it and the list stays empty.
                    mAdapter = NodeAdapter(items, context!!)
                    mNodeRecycler.adapter = mAdapter
                    mAdapter.setClickListener(object : OnItemClickListener {
                        override fun click(position: Int) {
                            // The position indexes items directly, so adapter rows must match the
                            // array one to one.
                            JSCS_DateManager.getInstance().changeSpeedInfo(items.getJSONObject(position))
                            activity!!.finish();
                        }

                    })
                } catch (e: java.lang.Exception) {
                    // the fragment may already be detached when the delay elapses
                }
            }
        }, 300)
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
