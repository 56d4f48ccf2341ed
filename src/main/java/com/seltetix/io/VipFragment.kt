/*
 * Shows two membership tiers as swipeable image pages under a tab indicator, and reflects the
 * locally stored user's tier and expiry in the texts, layouts and action button. onViewCreated
 * builds the indicator first (initMagic), then fills the page list and attaches the pager adapter
 * (initFragment). mDataList (tab titles) and mPagerList (image URLs) are read by the same index,
 * so index 0 is the standard tier and 1 the advanced tier. refreshUserinfo reruns on every resume
 * and whenever the fragment is shown again, reading viptype and vipendtime to pick the page, the
 * visible layout and the button label.
 */
package com.seltetix.io

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.seltetix.io.utils.AnimationUtils
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.base.BaseFragment
import com.seltetix.io.base.DensityUtil
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.main_vip_fragment.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class VipFragment : BaseFragment() {
    companion object {
        fun newInstance(): VipFragment {
            val fragment = VipFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFragment(view)
        hideArrowLeft()
        setTitle("会员")
        initMagic()
        initFragment()


        // The purchase page opens only when a uid is present; without one the click does nothing.
        renewbutton.setOnClickListener {
            if (JSCS_DateManager.getInstance().uid != null) {
                JsWebViewAct.start(context!!,"开通会员",AppRequest.getInstance().getBuyUrl())
            }

        }
    }
    /**
     * Index order must match mPagerList: 0 is the standard tier and 1 the advanced tier.
     */
    val mDataList = arrayOf("标准", "高级")

    private val mPagerList = ArrayList<String>()

    /**
     * The order of the two adds fixes page 0 as the vip image and page 1 as the svip image; the
     * pager starts on page 1 until refreshUserinfo picks a page.
     */
    private fun initFragment() {

        val vip = JSCS_DateManager.getInstance().localConfog.getString("vip_desc_img")
        val svip = JSCS_DateManager.getInstance().localConfog.getString("svip_desc_img")
        mPagerList.add(vip)
        mPagerList.add(svip)

        mViewPager.adapter = mViewPagerAdapter
        mViewPager.currentItem = 1
    }

    /**
     * The page object is the ImageView itself, which is why destroyItem casts it to View and
     * isViewFromObject compares by equality.
     */
    private val mViewPagerAdapter = object : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // Each tier keeps its own placeholder drawable, shown until Picasso finishes loading
            // the URL.
            if (position == 0) {
                Picasso.get().load(mPagerList[position])
                    .placeholder(R.drawable.member_image_2).into(imageView)
            } else {
                Picasso.get().load(mPagerList[position])
                    .placeholder(R.drawable.member_image_31).into(imageView)
            }

            container.addView(imageView)
            return imageView
        }

        override fun getCount(): Int {
            return mPagerList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view == item
        }
    }

    /**
     * Show/hide fragment transactions do not call onResume, so the membership view is refreshed
     * here when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshUserinfo()
        }
    }

    /**
     * The timestamp is in seconds and is multiplied to milliseconds, e.g. 90 becomes 90000 ms; the
     * date is formatted in the device's default time zone.
     */
    fun getTimeStampStr(timestamp: Long): String {
        val date = Date(timestamp * 1000)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return simpleDateFormat.format(date)
    }

    /**
     * The shake is posted 500 ms later on a Handler tied to the calling thread's looper, so it
     * runs after the view state below has been set.
     */
    fun refreshUserinfo() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                AnimationUtils.shakeAnimationView(renewbutton)
            }
        },500)

        if (JSCS_DateManager.getInstance().localUser != null) {
            val localuser = JSCS_DateManager.getInstance().localUser!!
            // viptype 1 selects page 0 and the normal layout, 2 selects page 1 and the advanced
            // layout; any other value shows the expired state and leaves the current page
            // unchanged.
            when (localuser.getInt("viptype")) {
                1 -> {
                    mTvVipType.text = "已开通：标准会员"
                    mTvEndTime.text =
                        "到期时间： " + getTimeStampStr(
                            JSCS_DateManager.getInstance().localUser!!.getLong("vipendtime")
                        )
                    mViewPager.setCurrentItem(0)
                    mNormalLayout.visibility = View.VISIBLE
                    mAdvanceLayout.visibility = View.INVISIBLE
                    renewbutton.text = "升级 / 续费"
                }

                2 -> {
                    mTvVipType.text = "已开通：高级会员"
                    mTvEndTime.text =
                        "到期时间： " + getTimeStampStr(
                            JSCS_DateManager.getInstance().localUser!!.getLong("vipendtime")
                        )
                    mViewPager.setCurrentItem(1)
                    mNormalLayout.visibility = View.INVISIBLE
                    mAdvanceLayout.visibility = View.VISIBLE
                    renewbutton.text = "续费"
                }

                else -> {
                    mTvVipType.text = "会员已过期"
                    mTvEndTime.text = "-"
                    mNormalLayout.visibility = View.INVISIBLE
                    mAdvanceLayout.visibility = View.INVISIBLE
                    renewbutton.text = "开通会员"
                }
            }
        } else {
            mTvVipType.text = "会员已过期"
            mTvEndTime.text = "-"
            renewbutton.text = "开通会员"
            mViewPager.setCurrentItem(0)
            mNormalLayout.visibility = View.INVISIBLE
            mAdvanceLayout.visibility = View.INVISIBLE
        }


    }

    override fun onResume() {
        super.onResume()
        refreshUserinfo()

    }

    private fun initMagic() {
        val commonNavigator = CommonNavigator(getContext())
        // Adjust mode spreads the two titles evenly across the indicator's width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.text = mDataList[i]
                simplePagerTitleView.normalColor = Color.BLACK
                simplePagerTitleView.selectedColor = Color.WHITE
                simplePagerTitleView.textSize = 16f

                // Tapping a title moves the pager to that index; the bind below keeps the
                // indicator in step when the user swipes instead.
                simplePagerTitleView.setOnClickListener {
                    mViewPager.currentItem = i
                }

                return simplePagerTitleView
            }


            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 25dp converted to pixels and the radius is half of it, giving a pill
                // shape; at density 2 that is 50 px tall with a 25 px radius.
                val lineHeight = DensityUtil.dip2px(context, 25f)
                indicator.lineHeight = lineHeight.toFloat()
                indicator.roundRadius = (lineHeight / 2).toFloat()
                indicator.setColors(Color.parseColor("#FFE3A8"))
                return indicator
            }

            override fun getCount(): Int {
                return mDataList.size
            }


        }
        mMagicIndicator.setNavigator(commonNavigator)
        // Binding forwards pager scroll and selection events to the indicator, so both stay on the
        // same index.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)

    }

    override fun getLayout(): Int {
        return R.layout.main_vip_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
