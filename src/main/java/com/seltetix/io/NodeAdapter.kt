/*
 * Binds a JSON array of node entries to list rows, showing each entry's name, description and
 * flag, and marking the entry that matches JSCS_DateManager's speedInfo. RecyclerView calls
 * onCreateViewHolder to inflate layout_nodecell rows into ListCellView holders, then calls
 * onBindViewHolder to fill them by position. A flag comes from a bundled drawable when its code is
 * a key of flagarr, and otherwise from flag_img through Picasso. Row taps are passed, with the
 * bound position, to the listener given to setClickListener.
 */
package com.seltetix.io

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.seltetix.io.utils.JSCS_DateManager
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONObject

/**
 * Set of flag codes checked with has() only, so the 1 values are never read; a code found here,
 * such as "jp", becomes the drawable name "flag_jp".
 */
val flagarr = JSONObject("{  \"au\":1,\n" +
        "    \"ca\":1,\n" +
        "    \"de\":1,\n" +
        "    \"default\":1,\n" +
        "    \"eg\":1,\n" +
        "    \"fra\":1,\n" +
        "    \"hk\":1,\n" +
        "    \"in\":1,\n" +
        "    \"jp\":1,\n" +
        "    \"kr\":1,\n" +
        "    \"my\":1,\n" +
        "    \"ph\":1,\n" +
        "    \"ru\":1,\n" +
        "    \"sng\":1,\n" +
        "    \"ua\":1,\n" +
        "    \"uk\":1,\n" +
        "    \"us\":1}" )


class NodeAdapter constructor(
    private val items: JSONArray,
    private val context: Context
) : RecyclerView.Adapter<NodeAdapter.ListCellView>() {
    // Stays null until setClickListener is called, and taps before then are ignored.
    var mClickListener: OnItemClickListener? = null
        private set

    fun setClickListener(listener: OnItemClickListener) {
        mClickListener = listener
    }

    /**
     * OnCreateViewHolder gets called when RecyclerView needs a new ListCellView itemView or ViewHolder.
     *
     *
     * We create a ViewHolder instance and inflate the views that will be used for each list item.
     *
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListCellView {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.layout_nodecell, parent, false)
        val viewHolder = ListCellView(view)

        return viewHolder
    }
    override fun getItemCount(): Int {
        return items.length()
    }
    override fun onBindViewHolder(holder: ListCellView, position: Int) {

        // An entry without a name key is not bound at all. An entry with one must also carry desc,
        // id, flag and charge_type, plus flag_img when its flag is not in flagarr, or getString
        // throws JSONException.
        val item  = items.getJSONObject(position)
        val speedInfo = JSCS_DateManager.getInstance().speedInfo

        if (item.has("name")){
            holder.title.setText(item.getString("name"))
            holder.descName.setText(item.getString("desc"))

            // checkBox and selected are found by the same view id, so the id-and-charge_type check
            // below decides the final visibility.
            if (item.getString("id") == JSCS_DateManager.getInstance().speedInfo?.getString("id")) {
                holder.checkBox.setVisibility(View.VISIBLE)
            }

            holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mClickListener != null) mClickListener!!.click(position)
                }
            })

            // When speedInfo is null, the safe calls give null, which never equals the item's
            // string, so the marker is hidden; id and charge_type must both match.
            if (speedInfo?.getString("id") == item.getString("id") &&
                speedInfo?.getString("charge_type") == item.getString("charge_type")) {
                holder.selected.setVisibility(View.VISIBLE)
            } else {
                holder.selected.setVisibility(View.GONE)
            }

            if (flagarr.has(item.getString("flag"))){
                val id = context.resources.getIdentifier( "flag_" + item.getString("flag"),"drawable", context.packageName)
                holder.flagImage.setImageResource(id)
            } else {
                Picasso
                    .get()
                    .load(item.getString("flag_img"))
                    .placeholder(R.drawable.flag_default)
                    .into(holder.flagImage)
            }
        }
    }
    // Looks each row view up once when the holder is created, so binding does not search the view
    // tree again.
    class ListCellView(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById(R.id.text1) as TextView
        val flagImage = view.findViewById<ImageView>(R.id.flagimg)
        val rootLayout = view.findViewById(R.id.content) as LinearLayout
        val checkBox = view.findViewById(R.id.selected) as ImageView
        val descName = view.findViewById(R.id.text2) as TextView
        val selected = view.findViewById(R.id.selected) as ImageView

    }


}
