/*
 * Shows one repair report received as the Parcelable extra "detail". The header fields are filled
 * by one of two branches, chosen by whether the report type names a box or a lock. The
 * tab-separated fileUrls string is then split into image URLs, which are shown in a three-column
 * photo grid.
 */
package cn.dalvovia.smartgj.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.PhotoAdapter
import cn.dalvovia.smartgj.bean.RepairBean
import kotlinx.android.synthetic.main.activity_repair_detail.*

class RepairDetailActivity : BaseActivity() {
    // Set once in initView from the intent extras; the !! there means a missing extra or a missing
    // "detail" entry stops the screen.
    private var mBean: RepairBean.ContentBean? = null
    private var photoAdapter: PhotoAdapter? = null
    private val mListImage: ArrayList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_detail)
        initView()
    }

    private fun initView() {
        toolbar_title.setTextColor(resources.getColor(R.color.white))
        toolbar_title.text = "光交箱报修详情"
        setTool(toolbar, 0)
        toolbar.setBackgroundColor(resources.getColor(R.color.text_blue))
        setStatusBar(true, true, R.color.text_blue)
        // The key must match the one RepairListActivity uses when it bundles the clicked item.
        mBean = intent.extras!!.getParcelable("detail")
        mBean!!.run {
            // Matching is by substring and the box check comes first, so a type naming both goes
            // to the box branch; a type naming neither leaves the name, location and door row as
            // the layout defines them.
            if (type.contains("光交箱")) {
                tv_name.text = box.serialNo
                tv_location.text = "位置：" + box.location
                ll_door.setVisibility(View.VISIBLE)
                tv_door.text = doorIds
            } else if (type.contains("智能锁")) {
                tv_name.text = lock.serialNo
                tv_location.text = "绑定光交箱：" + box.serialNo
                ll_door.setVisibility(View.GONE)
            }
            tv_account.text = "上报人：" + account.name
            tv_time.text = occurTime
            tv_type.text = type
            tv_detail.text = detail
            // Image URLs are tab-separated
            fileUrls?.let {
                // Example: "a\t\tb\t" splits into "a", "", "b", "" and the empty pieces are
                // skipped, giving two URLs; a string with no tab is added whole.
                if (it.contains("\t")) {
                    val split = it.split("\t")
                    for (i in split.indices) {
                        if (split[i] != "") {
                            mListImage.add(split[i])
                        }
                    }
                } else {
                    mListImage.add(it)
                }
            }
        }
        // The adapter gets the same list filled above, so it sees every URL collected from
        // fileUrls.
        photoAdapter = PhotoAdapter(this, mListImage, false)
        rv_photo.layoutManager = GridLayoutManager(this, 3)
        rv_photo.adapter = photoAdapter
    }

}
