/*
 * Holds off all weex setup until the user has agreed. onCreate reads the stored consent and only
 * then calls initialize, which starts the engine with ImageAdapter, registers the app module and
 * the web, web-reset and image components, and starts LocationHelper. The companion keeps the
 * running instance so code outside an activity can reach initialize later, as
 * AppModuleLogic.initAfterAgreement does.
 */
package com.jalredex.education.weex.application

import android.app.Activity
import android.app.Application
import android.text.TextUtils

import com.jalredex.education.weex.adapter.ImageAdapter
import com.jalredex.education.weex.component.WeexImage
import com.jalredex.education.weex.component.WeexWeb
import com.jalredex.education.weex.component.WeexWebReset
import com.jalredex.education.weex.helper.LocationHelper
import com.jalredex.education.weex.module.AppModule
import com.jalredex.education.weex.util.KeyStore
import com.taobao.weex.InitConfig
import com.taobao.weex.WXSDKEngine

import org.json.JSONException
import org.json.JSONObject

import java.lang.ref.WeakReference

class WeexApplication : Application() {

    /**
     * Set by the first initialize, so the engine, the registrations and location start once.
     */
    private var initialized = false

    companion object {
        var application: WeexApplication? = null

        private const val KEY_AGREE = "agree"

        /**
         * Held weakly so that a finished activity can still be garbage collected.
         */
        private var currentActivity: WeakReference<Activity>? = null

        /**
         * 记录当前显示的页面
         */
        fun setActivity(activity: Activity) {
            currentActivity = WeakReference(activity)
        }
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        // Before consent nothing starts; WelcomeJavaActivity calls initialize once the user agrees.
        if (isAgree()) {
            initialize()
        }
    }

    /**
     * 初始化weex引擎、模块、组件和定位
     */
    fun initialize() {
        if (initialized) {
            return
        }
        initialized = true
        // The engine gets ImageAdapter before any registration; after the registrations, pages'
        // image tags are built by WeexImage.
        WXSDKEngine.initialize(this, InitConfig.Builder().setImgAdapter(ImageAdapter()).build())
        WXSDKEngine.registerModule("app", AppModule::class.java)
        WXSDKEngine.registerComponent("web", WeexWeb::class.java)
        WXSDKEngine.registerComponent("web-reset", WeexWebReset::class.java)
        WXSDKEngine.registerComponent("image", WeexImage::class.java)
        LocationHelper.getInstance().init(this)
    }

    /**
     * Reads the consent the way WelcomeJavaActivity stores it: {"agree":true} under "agree".
     */
    private fun isAgree(): Boolean {
        // A missing key reads as empty and counts as not agreed; unparsable JSON is logged and
        // also gives false.
        val value = KeyStore.getInstance(this).get(KEY_AGREE, "")
        if (TextUtils.isEmpty(value)) {
            return false
        }
        try {
            return JSONObject(value).optBoolean(KEY_AGREE, false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }
}
