/*
 * Tapping tvEnter on the guide screen opens LoginActivity and finishes the guide, so Back cannot
 * return to it.
 */
package com.talsator.shop.activity

import com.talsator.shop.R
import com.talsator.shop.base.BaseActivity
import kotlinx.android.synthetic.main.activity_guide.*

class GuidePageActivity : BaseActivity() {

    override fun initLayoutResID(): Int {
        return R.layout.activity_guide
    }

    override fun init() {
        tvEnter.setOnClickListener {
            startActivity(LoginActivity::class.java)
            finish()
        }
    }
}
