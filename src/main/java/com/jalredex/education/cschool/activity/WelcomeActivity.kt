/*
 * A splash screen that shows its layout, colors the status bar, then waits waitingTime
 * milliseconds on ThreadPool before opening WeexActivity. It forwards the NEXT_PAGE and
 * NEXT_PAGE_DATA extras it received, so a caller such as DebugActivity can choose the first page.
 * It then finishes so back navigation skips it. showCustomDialog and showToast are helpers for
 * modal dialogs and single toasts.
 */
package com.jalredex.education.cschool.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.evvodex.numberschool.R
import com.jalredex.education.weex.util.StatusBarUtil
import com.jalredex.education.weex.util.ThreadPool

/**
 * 启动页，延时后进入 WeexActivity
 */
class WelcomeActivity : AppCompatActivity() {
    /**
     * Holds the last toast so showToast can cancel it before showing the next.
     */
    var toast: Toast? = null

    private var waitingTime = 1000L

    private fun waitEnterMainPage() {
        waiting()
    }

    // 弹出界面 封装
    private fun showCustomDialog(dialogRes: Int, initView: (View, Dialog) -> Unit) {
        // initView runs before setContentView so the caller can bind views and keep the dialog.
        // Because neither outside touches nor the back key close it, the caller's view must
        // dismiss it.
        val dialog = Dialog(this, R.style.DialogTheme)
        val view = LayoutInflater.from(this).inflate(dialogRes, null)
        initView(view, dialog)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false) // 屏蔽返回键
        dialog.show()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome3)
        StatusBarUtil.StatusBarDarkLightColorLogic(
            this, 0xfff5c51e.toInt(), Color.BLACK, true)

        waitEnterMainPage()


    }

    private fun startWeexMain() {
        // 开始执行weex
            val intent = Intent(this, WeexActivity::class.java)
            // Extras missing from the launching intent are passed on as null.
            intent.putExtra(WeexActivity.NEXT_PAGE, getIntent().getStringExtra(WeexActivity.NEXT_PAGE))
            intent.putExtra(WeexActivity.NEXT_PAGE_DATA, getIntent().getStringExtra(WeexActivity.NEXT_PAGE_DATA))
            startActivity(intent)
            finish() // 禁止返回此页
    }

    private fun waiting() {
        // Waits waitingTime (1000 ms) before opening the main page, unless the user left meanwhile.
        ThreadPool.executeDelay(waitingTime) { _, _ ->
            if (!isFinishing) {
                startWeexMain()
            }
        }
    }

    fun showToast(msg: String) {
        // Cancelling the previous toast makes a new message replace it instead of queuing behind
        // it.
        if (toast != null) toast!!.cancel() // 取消上一次
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        toast!!.show()
    }
}
