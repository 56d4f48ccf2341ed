/*
 * Shows a launch screen, swapping in a remote image from the local config only while the current
 * time falls inside its start and end window, then opens MainActivity after 1.5 seconds and
 * finishes.
 */
package com.seltetix.io

import android.content.Intent
import android.os.Bundle
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.base.BaseActivity
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_launchview.*

class WelcomeActivity : BaseActivity() {
    private var toMain: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A second launch onto an existing task closes here instead of showing the splash again.
        if(!isTaskRoot()){
            finish()
            return
        }


        setContentView(R.layout.layout_launchview)
        //判断启动图配置数据
        if (JSCS_DateManager.getInstance().localConfog.has("start_img_info")) {
            val data = JSCS_DateManager.getInstance().localConfog.getJSONObject("start_img_info")
            val nowtime = System.currentTimeMillis()/1000;
            //只有在活动时间内才显示
            if( data.getInt("st") < nowtime &&  data.getInt("et") > nowtime){
                val url = data.getString("url")
                Picasso.get().load(url).placeholder(R.drawable.launch_image).
                    into(mImage);
            }




        }


        // Kept in a field so onDestroy can remove this same pending callback.
        toMain = object : Runnable{
            override fun run() {
                startActivity(Intent(this@WelcomeActivity,MainActivity::class.java))
                finish()
            }
        }
        mImage.postDelayed(toMain,1500)


    }

    // Leaving the splash before the delay opens nothing.
    override fun onDestroy() {
        toMain?.let { mImage.removeCallbacks(it) }
        super.onDestroy()
    }
}
