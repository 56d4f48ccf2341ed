/*
 * Shows server nodes in two tabs, normal and VIP, inside a ViewPager with a MagicIndicator title
 * strip, and fills each tab's fragment from the two arrays in
 * JSCS_DateManager.instance.speedLists. Data passes through getPingResult, which reorders both
 * arrays by ping ranking, and then into refreshList, which hands array 0 and array 1 to the two
 * fragments. A refresh starts from the toolbar button, from an EventRefreshNodeList posted on
 * EventBus, or from the manager's speed-list change listener. The fragments are created in
 * initFragment, and refreshList depends on both fragments and on the progress HUD.
 */
package com.seltetix.io

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.Utils.MyInterface
import com.seltetix.io.utils.NodeSort
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.base.DensityUtil
import com.seltetix.io.node.NormalNodeFragment
import com.seltetix.io.node.VipNodeFragment
import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.android.synthetic.main.layout_nodelistvc.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSNodeListVC : BaseActivity() {

  /**
   * The title strip and the pager are built first. The initial tab is chosen last, so it overrides
   * the currentItem = 0 that initFragment sets.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.setContentView(R.layout.layout_nodelistvc)

    this.bindActivity(this)
    this.setTitle("线路")
    this.setRightImgClickListener(R.mipmap.ic_refresh,
        View.OnClickListener {
          // On code 200 the "data" object goes to recheckSpeedLists and both tabs are rebuilt. Any
          // other code shows the server's "msg" if it has one. A request failure shows only a
          // network-error toast.
          AppRequest.instance.getSpeedLists(0,
              object: MyInterface {
                override fun resultDatas(data: JSONObject) {
                  if (data.has("code") && data.getInt("code") == 200) {
                    val data = data.getJSONObject("data")
                    JSCS_DateManager.instance.recheckSpeedLists(data)
                    refreshList()
                    Toast.makeText(this@JSNodeListVC,"刷新成功",Toast.LENGTH_SHORT).show()
                  } else {
                    if (data.has("msg")) {
                      Toast.makeText(this@JSNodeListVC,data.getString("msg"),Toast.LENGTH_SHORT).show()
                    }
                  }
                }
                override fun onFaile(data: JSONObject?) {
                  Toast.makeText(this@JSNodeListVC,"网络错误",Toast.LENGTH_SHORT).show()
                }
              })
        })
    initMagic()
    initFragment()

    // Paired with the unregister in onDestroy.
    EventBus.getDefault().register(this)


    // refreshList shows the HUD when the lists are empty and asks the manager to reload. The
    // manager then calls back here, which redraws the tabs and dismisses the HUD.
    JSCS_DateManager.instance.setSpeedListChangeListener(object: JSCS_DateManager.speedListChangeInteface {
        override fun speedListChange(data: JSONObject) {
            refreshList()
            this@JSNodeListVC.progress.dismiss()
        }
    })
    progress = KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setLabel("正在加載")
        .setCancellable(true)
        .setAnimationSpeed(2)
        .setDimAmount(0.5f)

    // Opens on the VIP tab (index 1) when speedInfo has charge_type 2. Without speedInfo, it opens
    // on the VIP tab when a logged-in user's viptype is 2. Otherwise tab 0 stays selected.
    val speedInfo = JSCS_DateManager.instance.speedInfo
    if (speedInfo != null) {
        val charge_type = speedInfo.getInt("charge_type")
        if (charge_type == 2) {
            this.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        }
    } else {
        if (JSCS_DateManager.instance.uid != null) {
            val localUser = JSCS_DateManager.instance.localUser
            val viptype = localUser!!.getInt("viptype")
            if (viptype == 2) {
                this.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
            }
        }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: EventRefreshNodeList) {
   this.refreshList()
  }

  private var speedLists : JSONArray? = null
  lateinit var progress : KProgressHUD
  /**
   * Returns nodeArrs unchanged when there are no ping results, when NodeSort yields no ids, or
   * when a JSONException occurs. In every other case it returns a new outer array around the
   * sorted inner arrays.
   */
  fun getPingResult(nodeArrs: JSONArray): JSONArray {
    try {
      if (JSCS_DateManager.instance.pingResultObj.length() == 0) {
          return nodeArrs
      }
      // These inner arrays come from the manager's own speedLists, so the sort below reorders the
      // shared data in place.
      val normalNodes = JSCS_DateManager.instance.speedLists!!.getJSONArray(0)
      val vipNodes = JSCS_DateManager.instance.speedLists!!.getJSONArray(1)
      val ids = NodeSort.sortNodes(JSCS_DateManager.instance.pingResultObj)
      val length = nodeArrs.getJSONArray(0).length()
      var i = 0
      if (ids.size>0){
      // This is a bubble sort by each node's position in ids. After pass i, the last i entries are
      // final, which is why the inner bound shrinks to length - 2 - i. For example, with ids [b,
      // a] and normal nodes [a, b], indexOf(a) = 1 is greater than indexOf(b) = 0, so the nodes
      // swap to [b, a].
      while (i <= length - 1) {
          var j = 0
          while (j <= length - 2 - i) { // 节点排序
              if (ids.indexOf(normalNodes.getJSONObject(j).getString("id")) > ids.indexOf(normalNodes.getJSONObject(j + 1).getString("id"))) {
                  val temNormal = normalNodes.getJSONObject(j)
                  val secondNormal = normalNodes.getJSONObject(j + 1)
                  // Only the normal nodes are compared, but the VIP entries at the same indexes
                  // are swapped too. This keeps the two arrays aligned index by index. The VIP
                  // array must be at least as long as the normal one.
                  val vip1 = vipNodes.getJSONObject(j)
                  val vip2 = vipNodes.getJSONObject(j + 1)
                  normalNodes.put(j,secondNormal)
                  normalNodes.put(j + 1,temNormal)
                  vipNodes.put(j,vip2)
                  vipNodes.put(j + 1,vip1)
              }
              j += 1
          }
          i += 1
      }

        val normalVipNodeArr = JSONArray()
        normalVipNodeArr.put(normalNodes)
        normalVipNodeArr.put(vipNodes)
        return normalVipNodeArr
      }else{
          return nodeArrs
      }
    } catch (e: JSONException) {
      // 啥也不做
    }
    return nodeArrs
  }

  /**
   * Null or empty lists trigger a reload through the manager instead of a redraw. The listener
   * registered in onCreate calls this method again once data arrives.
   */
  fun refreshList() {
    this.speedLists = this.getPingResult(JSCS_DateManager.instance.speedLists!!)
    if (this.speedLists == null || this.speedLists!!.length() == 0) {
      this.progress.show()
      JSCS_DateManager.instance.refreshSpeedList()
      return
    }
    if (this.speedLists  == null) {
      this.progress.show()
      return
    }
    if (this.speedLists != null) {
      // Index 0 holds the normal nodes and index 1 holds the VIP nodes, matching the tab order in
      // mFragmentList and mDataList.
      val normalJA = this.speedLists!!.getJSONArray(0)
      if (normalJA != null) {
        mNormalNodeFragment.setAdapter(normalJA)
      }
      val vipJA = this.speedLists!!.getJSONArray(1)
      if (vipJA != null) {
        mVipNodeFragment.setAdapter(vipJA) //刷新线路
      }
    }
  }

  private lateinit var mNormalNodeFragment: NormalNodeFragment
  private lateinit var mVipNodeFragment: VipNodeFragment
  /**
   * Tab titles. Their order must match the fragment order added in initFragment.
   */
  val mDataList = arrayOf("普通线路", "VIP高速线路")
  private val mFragmentList: MutableList<Fragment> = ArrayList()

  /**
   * Pages come straight from mFragmentList, so the count is whatever initFragment added.
   */
  private val mFragmentAdapter: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
      override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
      }

      override fun getCount(): Int {
        return mFragmentList.size
      }
    }

  /**
   * The normal fragment is added first, so it is page 0. The VIP fragment is page 1.
   */
  private fun initFragment() { // 设置 mNormalNodeFragment 和 mVipNodeFragment
      mNormalNodeFragment = NormalNodeFragment()
      mVipNodeFragment = VipNodeFragment()
      mFragmentList.add(mNormalNodeFragment)
      mFragmentList.add(mVipNodeFragment)
      mViewPager.adapter = mFragmentAdapter
      mViewPager.currentItem = 0
  }

  private fun initMagic() {
    val commonNavigator = CommonNavigator(this)
    // Adjust mode splits the strip width evenly between the two titles.
    commonNavigator.isAdjustMode = true // 标题平分宽度
    commonNavigator.adapter = object : CommonNavigatorAdapter() {

          override fun getCount(): Int {
            return mDataList.size
          }

          override fun getTitleView(context: Context, i: Int): IPagerTitleView {
            val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
            colorTransitionPagerTitleView.text = mDataList[i]
            colorTransitionPagerTitleView.normalColor = Color.BLACK
            colorTransitionPagerTitleView.selectedColor = Color.WHITE
            colorTransitionPagerTitleView.textSize = 16f
            // Tapping a title switches the pager to that page. The indicator follows the pager
            // through ViewPagerHelper.bind.
            colorTransitionPagerTitleView.setOnClickListener { mViewPager!!.currentItem = i }
            return colorTransitionPagerTitleView
          }


          override fun getIndicator(context: Context): IPagerIndicator {
            val linePagerIndicator = LinePagerIndicator(context)
            // The indicator is 25dp tall, converted to pixels. A corner radius of half the height
            // gives it fully rounded ends.
            val height = DensityUtil.dip2px(context, 25f)
            linePagerIndicator.lineHeight = height.toFloat()
            linePagerIndicator.roundRadius = (height / 2).toFloat()
            linePagerIndicator.setColors(Color.parseColor("#FFE3A8"))
            return linePagerIndicator
          }
        }
    mMagicIndicator!!.navigator = commonNavigator
    ViewPagerHelper.bind(mMagicIndicator, mViewPager)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Unregistering here and clearing the listener stop EventBus and the manager from calling
    // refreshList on a destroyed activity.
    EventBus.getDefault().unregister(this)
    JSCS_DateManager.instance.setSpeedListChangeListener(null)
  }
}
