/*
 * Hosts four report fragments in a ViewPager and keeps a radio-button tab group in step with it.
 * onCreate inflates the layout, sets up the toolbar and title, then calls initView. initView
 * builds the fragment list, attaches the pager adapter and wires both directions: tapping a button
 * scrolls the pager to its index, and selecting a page checks the matching button. Both mappings
 * depend on the list order.
 */
package cn.dalvovia.smartgj.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.TextView

import cn.zaldero.meter.ui.fragment.ConditionFragment
import cn.dalvovia.meter.ui.fragment.ConditionFragmentAll
import cn.dalvovia.meter.ui.fragment.ConditionFragmentArea
import cn.dalvovia.meter.ui.fragment.ConditionFragmentTime
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.ReportFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_condition.*

class ConditionActivity : BaseActivity() {

    private var mReportFragmentPagerAdapter: ReportFragmentPagerAdapter? = null
    private var mFragmentList: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_condition)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        val mTitle = findViewById<TextView>(R.id.toolbar_title)
        mTitle.text = "数据报表"

        initView()

    }

    private fun initView() {
        val fg = supportFragmentManager
        // Insertion order fixes the page indices 0 to 3 (condition, all, area, time), which the
        // button listeners and onPageSelected below must match.
        mFragmentList.add(ConditionFragment.newInstance())
        mFragmentList.add(ConditionFragmentAll.newInstance())
        mFragmentList.add(ConditionFragmentArea.newInstance())
        mFragmentList.add(ConditionFragmentTime.newInstance())

        mReportFragmentPagerAdapter = ReportFragmentPagerAdapter(
                fg, mFragmentList, null)
        vp_condition.adapter = mReportFragmentPagerAdapter

        // Checks the first button before any listener is attached, so the group starts on the tab
        // for page 0, which the pager shows by default.
        rb_condition.performClick()

        // Passing true animates the scroll, and the page change that follows fires onPageSelected,
        // which re-checks the same button.
        rb_condition.setOnClickListener { vp_condition.setCurrentItem(0, true) }
        rb_condition_all.setOnClickListener { vp_condition.setCurrentItem(1, true) }
        rb_condition_area.setOnClickListener { vp_condition.setCurrentItem(2, true) }
        rb_condition_time.setOnClickListener { vp_condition.setCurrentItem(3, true) }

        // Keep the selected radio button in sync with the visible page
        vp_condition.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Reverses the click mapping, so a swipe to position 2 checks rb_condition_area. Other
            // positions cannot occur with four fragments and are ignored.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> rb_group.check(R.id.rb_condition)
                    1 -> rb_group.check(R.id.rb_condition_all)
                    2 -> rb_group.check(R.id.rb_condition_area)
                    3 -> rb_group.check(R.id.rb_condition_time)
                    else -> {
                    }
                }
            }

        })
    }
}
