/*
 * Shows the server error text centred as the whole screen; start opens it from any context.
 */
package com.galvivo.module.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.lxf.djyqljyxyx.R

/**
 * 服务不可用时的提示页。
 */
class ServerErrorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The TextView is the entire content view, so no layout file is involved.
        setContentView(TextView(this).apply {
            setText(R.string.server_error)
            gravity = Gravity.CENTER
        })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ServerErrorActivity::class.java))
        }
    }
}
