/*
 * Uses the same layout and list setup as NormalNodeFragment but requests no refresh itself.
 * setAdapter builds the NodeAdapter after a 500 ms delay. A tap checks the local user's "viptype":
 * only the value 2 passes the tapped row to changeSpeedInfo and closes the activity. Any other
 * value shows an AlertDialog whose negative button posts EventConnectAction with an empty
 * JSONObject and true, then finishes the activity.
 */
package com.seltetix.io.node

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltetix.io.EventConnectAction
import com.seltetix.io.NodeAdapter
import com.seltetix.io.OnItemClickListener
import com.seltetix.io.R
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.base.BaseFragment
import kotlinx.android.synthetic.main.node_fragment.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class VipNodeFragment : BaseFragment() {

    override fun getLayout(): Int {

        return R.layout.node_fragment;
    }

    private lateinit var mAdapter: NodeAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNodeRecycler.layoutManager = LinearLayoutManager(context)
        mNodeRecycler.setHasFixedSize(true)

    }

    fun setAdapter(items: JSONArray) {
        val mHandler = Handler()
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    mAdapter = NodeAdapter(items, context!!)
                    mNodeRecycler.adapter = mAdapter
                    mAdapter.setClickListener(object : OnItemClickListener {
                        override fun click(position: Int) {

                            // The user is read again on each tap, so a change to the stored user
                            // takes effect without rebuilding the list. A null user makes the !!
                            // throw, and getInt throws if "viptype" is absent or not numeric.
                            val mUser = JSCS_DateManager.getInstance().localUser;
                            if (mUser!!.getInt("viptype") == 2) {
                                JSCS_DateManager.getInstance().changeSpeedInfo(items.getJSONObject(position))
                                activity!!.finish();
                            } else {
                                // Built from the fragment's context, so the tap must happen while
                                // the fragment is attached.
                                val builder = AlertDialog.Builder(context!!)
                                builder.setMessage("高级线路仅限SVIP使用")
                                builder.setTitle(null)
                                // A null listener means OK only dismisses the dialog and leaves
                                // the activity open.
                                builder.setNeutralButton("OK", null)
                                // The dialog and which arguments are unused; the button posts the
                                // event and then always closes the activity.
                                builder.setNegativeButton("开通SVIP") { dialog, which ->
                                    EventBus.getDefault().post(EventConnectAction(JSONObject(), true));
                                    activity!!.finish();
                                }
                                val alert = builder.create()
                                alert.show()
                            }

                        }

                    })
                } catch (e: java.lang.Exception) {
                    // the fragment may already be detached when the delay elapses
                }
            }
        }, 500)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
