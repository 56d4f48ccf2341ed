/*
 * Shows a list of two mode entries parsed from a fixed JSON array and marks the one whose type
 * matches the stored selected mode. Tapping a row stores that mode through changeModeInfo when it
 * differs from the marked one, then closes the screen. onCreate builds the list in initViews
 * before it reads the vip_game flag. Binding rows writes temSelect, and the click handlers later
 * compare against it.
 */
package com.seltetix.io

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.base.BaseActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each entry has title, content, des and a type stored as the string "0" or "1"; getInt turns
 * these strings into the numbers 0 and 1.
 */
val modelArr = JSONArray("[{\"title\":\"智能模式\",\"content\":\"推荐日常使用\",\"type\":\"0\",\"des\":\"仅针对国内常见影音、APP、网页及游戏，将其流量代理回国内，为游戏进行特殊优化，有效降低延迟。\"},{\"title\":\"全局模式\", \"type\":\"1\", \"content\":\"建议无法正常代理应用时使用此模式，此时有可能无法使用Facebook、Google等产品\", \"des\":\"全部流量代理回国内，为游戏进行特殊优化，有效降低延迟。因流量全部代理，有可能在使用Facebook等国外产品时无法使用。\"}]")

class JSModelVC : BaseActivity() {

    lateinit private var speedListView: RecyclerView
    private var mainAdapter: MainAdapter? = null
    // Type of the bound row that matched the stored mode; it stays 0 until such a row is bound.
    var temSelect: Int = 0
    private var isVipGame: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_model)
        bindActivity(this)
        initViews()
        // The !! throws when localConfog is null, and getBoolean throws when vip_game is missing,
        // so both must be present here.
        isVipGame = JSCS_DateManager.instance.localConfog?.getBoolean("vip_game")!!
    }

    fun initViews(){
        setTitle("选择模式")
        speedListView = findViewById(R.id.section_mine_list)
        val manager = LinearLayoutManager(this)
        manager.isSmoothScrollbarEnabled = true
        manager.isAutoMeasureEnabled = true
        speedListView.layoutManager = manager
        speedListView.setHasFixedSize(true)
        speedListView.isNestedScrollingEnabled = false
        mainAdapter = MainAdapter(modelArr)
        speedListView.adapter = mainAdapter
    }

    // One row is bound per array element, so the row count is simply the array length.
    inner class MainAdapter(private val items: JSONArray) : RecyclerView.Adapter<ModelCellView>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelCellView {
            return ModelCellView(LayoutInflater.from(parent.context).inflate(R.layout.layout_modelcell, parent, false))
        }

        override fun getItemCount(): Int {
            return items.length()
        }

        override fun onBindViewHolder(holder: ModelCellView, position: Int) {
            val jsonObject: JSONObject? = items.getJSONObject(position)
            holder.modeNameLable.setText(jsonObject?.getString("title"))
            holder.modeDesLable.setText(jsonObject?.getString("des"))
            holder.modeContentLable.setText(jsonObject?.getString("content"))
            val integer = jsonObject?.getInt("type")
            // Example: with a stored mode of type 1, only the row whose type is "1" shows the
            // check image and sets temSelect to 1. A null selectMode makes the right side null, so
            // no row matches.
            if (integer == JSCS_DateManager.instance.selectMode?.getInt("type")) {
                temSelect = jsonObject!!.getInt("type")
                holder.selectImg.visibility = View.VISIBLE
            }
            holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                    val localUser = JSCS_DateManager.instance.localUser
                    localUser?.getInt("viptype")
                    jsonObject?.getInt("type")
                    // Only a different type calls changeModeInfo; tapping the row already held in
                    // temSelect just closes the screen.
                    if (temSelect != jsonObject!!.getInt("type")) {
                        JSCS_DateManager.instance.changeModeInfo(jsonObject.getInt("type"))
                    }
                    finish()

                }
            })

        }
    }
}
