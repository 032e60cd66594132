/*
 * Hosts one Weex page per activity. onCreate builds the page URL from a stored domain and the PAGE
 * extra, shows a waiting layout unless FileCache reports a cached copy, then renders the URL with
 * the DATA extra posted as JSON. Render callbacks swap the content frame between the rendered view
 * and the waiting or error layouts, and lifecycle callbacks are forwarded to the current
 * WXSDKInstance. If NEXT_PAGE names a different page, a second WeexActivity is stacked on top for
 * a result. Activity and permission results are routed to media, video, voice, scan, location and
 * app-upgrade helpers.
 */
package com.jalredex.education.cschool.activity

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.LayoutRes
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import com.evvodex.numberschool.R
import com.evvodex.numberschool.databinding.ActivityWeexBinding
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.jalredex.education.weex.application.WeexApplication
import com.jalredex.education.weex.dialog.ConfirmDialog
import com.jalredex.education.weex.dialog.WaitingDialog
import com.jalredex.education.weex.helper.LocationHelper
import com.jalredex.education.weex.medialoader.SelectMediaUtil
import com.jalredex.education.weex.medialoader.pcmmp3.VoiceRecordUtil
import com.jalredex.education.weex.medialoader.video.VideoSelectUtil
import com.jalredex.education.weex.module.AppModuleLogic
import com.jalredex.education.weex.util.KeyStore
import com.jalredex.education.weex.util.Logger
import com.jalredex.education.weex.util.PermissionUtil
import com.jalredex.education.weex.util.StatusBarUtil
import com.jalredex.education.weex.util.cache.FileCache
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.WXRenderStrategy

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import permissions.dispatcher.PermissionUtils

class WeexActivity : AppCompatActivity(), IWXRenderListener {

    private lateinit var binding: ActivityWeexBinding


    /**
     * onDestroy unregisters this receiver whenever it is non-null, so whatever sets it must have
     * registered it with this activity.
     */
    var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Replaced on every weexByUrl call; the lifecycle forwards in onResume, onPause, onStop and
     * onDestroy only reach the latest instance.
     */
    var mWXSDKInstance: WXSDKInstance? = null//weex实例


    var waitingDialog: WaitingDialog? = null// 等待框



    var toast: Toast? = null//当前页面toast

    /**
     * Stored by onViewCreated and attached to the content frame by onRenderSuccess.
     */
    var weexView: View? = null//渲染成功的view
    var weexContentLayout: FrameLayout? = null//weex内容的view

    /**
     * While true, a back key press fires the "toBack" global event to the page instead of closing
     * the activity; onException resets it so back works normally on the error layout.
     */
    var interceptBack: Boolean = false//是否拦截了返回键，用于刷新页面重置

    /**
     * Upgrade arguments kept by requestInstallPackagesPermissions so onActivityResult can resume
     * or repeat the upgrade after the user returns from the install-sources settings screen.
     */
    var map: Map<String, Any>? = null
    var isForce: Boolean = false

    /**
     * At most one description dialog is kept; it is dismissed as soon as any permission result
     * arrives.
     */
    private var permissionDescriptionDialog: AlertDialog? = null


    /**
     * #####
     * 定位封装
     * #####
     */
    private val permission_location by lazy {
        // Both location permissions are checked and requested together; a grant counts only if
        // every entry is granted.
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    companion object {
        val PAGE = "PAGE"//要跳转的页面
        val DATA = "DATA"//要跳转的页面的数据
        val NEXT_PAGE = "NEXT_PAGE"//下一个页面
        val NEXT_PAGE_DATA = "NEXT_PAGE_DATA"//下一个页面要传输的数据
        val REQUEST_BACK_PAGE = 100//返回特殊页面
        val REQUEST_CROP = 101//图片裁剪
        val TO_BACK_PAGE = "toBackPage"
        val ONLY_REFRESH_DATA = "onlyRefreshData"//当前页面只刷新数据

        val MAIN_PAGE = "index.js"//默认主页
        val LOGIN_PAGE = "account/login.js"//登录页面

        /**
         * Matched in onRequestPermissionsResult to retry startLocation after a grant.
         */
        const val CODE_PERMISSION_LOCATION = 2

        var PERMISSION_REQ_CODE_INSTALL_PACKAGES = 100//安装权限请求码
        /**
         * Request code for the install-sources settings screen; onActivityResult handles it first
         * and returns, so no media helper sees it.
         */
        var GET_UNKNOWN_APP_SOURCES = 102
    }

    /**
     * Resolved by getUrl; toNextPage compares NEXT_PAGE against this resolved value, so getUrl
     * must run before toNextPage.
     */
    var page: String = MAIN_PAGE

    var pageUrl = ""//访问的服务器url

    /**
     * 开始定位
     */
    fun startLocation() {
        // With permission, location is stopped and started again, so repeated calls restart it
        // rather than stacking. Without it, the description dialog and toast are shown and the
        // request is made; a granted result calls this method again and takes the first branch.
        if (PermissionUtils.hasSelfPermissions(this, *permission_location)) {
            LocationHelper.getInstance().stopLocation()
            LocationHelper.getInstance().startLocation(this)
        } else {
            showPermissionDescriptionDialog(getString(R.string.permission_description_location))
            showToast(getString(R.string.tip_permission_location))
            ActivityCompat.requestPermissions(this, permission_location, CODE_PERMISSION_LOCATION)
        }
    }

    /**
     * 定位权限
     */
    fun locationPermissions(): Boolean {
        return PermissionUtils.hasSelfPermissions(this, *permission_location)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before initLogic, because setContentWeexView and the render
        // callbacks write into binding.weexContent.
        binding = ActivityWeexBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //设置沉浸式状态栏
        StatusBarUtil.StatusBarDarkLightColorLogic(
            this,
            resources.getColor(R.color.themeColor),
            Color.BLACK,
            true
        )

        // initLogic must precede toNextPage, because getUrl inside it sets page, which toNextPage
        // compares against.
        initView()
        initLogic()

        toNextPage()
    }

    private fun initView() {
        weexContentLayout = binding.weexContent
        waitingDialog = WaitingDialog(this)

    }

    private fun initLogic() {
        pageUrl = getUrl()
        // The waiting layout is only shown when no cached copy exists; with a cache the frame
        // keeps its current content until the render callbacks replace it.
        if (!FileCache.getInstance().isHadFileCache(pageUrl)) {
            setContentWeexView(R.layout.activity_weex_waitting)
        }
        weexByUrl(pageUrl, getPageData())
    }

    /**
     * 跳转下一个页面
     */
    private fun toNextPage() {
        val nextPage = intent.getStringExtra(NEXT_PAGE)
        val nextPageData = intent.getStringExtra(NEXT_PAGE_DATA)
        // Blank values and a page equal to the resolved current page are skipped, which stops a
        // page from stacking a copy of itself.
        if (nextPage != null && nextPage.trim().isNotEmpty() && !TextUtils.equals(
                nextPage,
                page
            )) {
            val intent = Intent(this, WeexActivity::class.java)
            intent.putExtra(PAGE, nextPage)
            if (nextPageData != null) {
                intent.putExtra(DATA, nextPageData)
            }
            // Started for a result so onActivityResult can pass the stacked page's result on to
            // AppModuleLogic.
            startActivityForResult(intent, REQUEST_BACK_PAGE)
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        }

    }

    /**
     * 获取地址
     *
     * @return
     */
    private fun getUrl(): String {
        val domainName = KeyStore.getInstance(this).get("DOMAIN_NAME", "https://app.school.example")
        page = intent.getStringExtra(PAGE) ?: page
        // The main and login pages are interchangeable here: a request for either is redirected by
        // whether a school has been selected.
        if (TextUtils.equals(page, MAIN_PAGE) || TextUtils.equals(page, LOGIN_PAGE)) {
            val school = KeyStore.getInstance(this).get("select_school", "null")
            page = if (TextUtils.equals(school, "null")) LOGIN_PAGE else MAIN_PAGE
        }
        // A trailing slash on the domain is respected so the joined URL never holds a double
        // slash.
        return if (domainName.endsWith("/")) domainName + "dist/app/" + page else "$domainName/dist/app/$page"
    }

    fun getPageData(): HashMap<*, *> {
        // A missing extra, an empty string or the literal "null" all yield an empty map; anything
        // else must be a JSON object, which Gson parses with numbers as Double.
        val pageData = intent.getStringExtra(DATA) ?: return HashMap<Any?, Any?>()
        return if (pageData.isEmpty() || TextUtils.equals(pageData, "null")) {
            HashMap<Any?, Any?>()
        } else Gson().fromJson(pageData, HashMap::class.java)


    }

    private fun initWeex() {
        // The previous instance is destroyed before the new one is created, so only one instance
        // is alive and registered at a time.
        mWXSDKInstance?.onActivityDestroy()
        mWXSDKInstance = WXSDKInstance(this)
        mWXSDKInstance!!.registerRenderListener(this)
    }

    fun weexByUrl(url: String, options: HashMap<*, *>) {
        // The options map is serialized to JSON and handed to renderByUrl as the initial data
        // string, while the options map itself is passed empty.
        val postData = Gson().toJson(options)
        Logger.i(this, url)
        // Each load destroys the previous instance, then creates and registers a new one. The
        // lifecycle forwards in onResume, onPause, onStop and onDestroy reach the latest one.
        initWeex()
        mWXSDKInstance?.renderByUrl(
            resources.getString(R.string.app_name),
            url,
            HashMap<String, Any>(),
            postData,
            WXRenderStrategy.APPEND_ASYNC
        )
    }

    /**
     * 设置错误和等待view
     * @param layoutID
     */
    private fun setContentWeexView(@LayoutRes layoutID: Int) {
        // The click listener is only bound if the inflated layout holds R.id.weex_no_data; tapping
        // it reruns initLogic, reloading the URL and page data from scratch.
        setContentWeexView(android.view.View.inflate(this, layoutID, null))
        val view = findViewById<android.view.View>(R.id.weex_no_data)
        view?.setOnClickListener {
            initLogic()
        }
    }

    /**
     * 设置错误和等待view
     * @param view
     */
    private fun setContentWeexView(view: View) {
        // The first child is faded out before the frame is cleared, then the new view fills the
        // frame and fades in.
        if (0 < binding.weexContent.childCount) {
            val fadeOut = android.view.animation.AnimationUtils.loadAnimation(
                this,
                R.anim.anim_alpha_out
            )
            binding.weexContent.getChildAt(0).startAnimation(fadeOut)
        }
        binding.weexContent.removeAllViews()

        binding.weexContent.addView(
            view,
            android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        val fadeIn = android.view.animation.AnimationUtils.loadAnimation(
            this,
            R.anim.anim_alpha_in
        )
        view.startAnimation(fadeIn)
    }

    override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
        // The view is only stored here; it is not shown until onRenderSuccess, so the waiting or
        // error layout stays visible until then.
        weexView = view
    }

    override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
        // Clears whatever waiting or error layout is present before adding the rendered view at
        // full size.
        binding.weexContent.removeAllViews()

        binding.weexContent.addView(
            weexView,
            android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
        interceptBack = false
        // Any render exception replaces the content with the error layout, whose retry view
        // reloads the page.
        setContentWeexView(R.layout.activity_weex_error)
    }

    override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {

    }

    override fun onResume() {
        super.onResume()
        // The activity is handed to WeexApplication on every resume, not only on creation.
        WeexApplication.setActivity(this)
        if (mWXSDKInstance != null) {
            mWXSDKInstance!!.onActivityResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mWXSDKInstance != null) {
            mWXSDKInstance!!.onActivityPause()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mWXSDKInstance != null) {
            mWXSDKInstance!!.onActivityStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mWXSDKInstance != null) {
            mWXSDKInstance!!.onActivityDestroy()
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver)
        }
    }

    /**
     * Set by onKeyDown so that only a back key whose press began in this activity is acted on in
     * onKeyUp; a stray key-up with no matching down goes straight to default handling.
     */
    private var keyDown = false

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyDown && keyCode == KeyEvent.KEYCODE_BACK) {
            // The back release is consumed only when exitPage forwards it to the page; otherwise
            // the default back behaviour runs.
            if (exitPage()) {
                keyDown = false
                return true
            }
        }
        keyDown = false
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        keyDown = true
        return super.onKeyDown(keyCode, event)
    }

    private fun exitPage(): Boolean {
        keyDown = false
        //拦截返回键时交给weex页面处理
        if (interceptBack && mWXSDKInstance != null) {
            // The page decides what back means; the activity stays open and the key is reported as
            // handled.
            mWXSDKInstance!!.fireGlobalEventCallback("toBack", HashMap<String, Any>())
            return true
        }
        return false
    }

    /**
     * toast提示
     */
    fun showToast(msg: String) {
        // Cancelling the previous toast means only the newest message is shown, even during quick
        // repeated calls.
        if (toast != null) {
            toast!!.cancel()
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        toast!!.show()
    }


    //当前裁剪照片地址
    var cropImagePath = ""

    /**
     * 打开裁剪
     *
     * @param imgPath
     */
    fun openCrop(imgPath: String, type: Int) {
        // type 1 gives a 1:1 aspect, type 2 gives 16:9, any other value leaves the aspect free. On
        // API 24 and up the input goes through FileProvider with authority packageName +
        // ".fileprovider", and the output is a MediaStore row whose DATA column points at the new
        // file; below that, plain file URIs are used.
        val intent = Intent("com.android.camera.action.CROP")
        //Android 7.0及以上使用FileProvider
        val file = File(imgPath)
        val inputUri: android.net.Uri
        inputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                packageName + ".fileprovider",
                file
            )
        } else {
            android.net.Uri.fromFile(file)
        }
        intent.setDataAndType(inputUri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("return-data", false)

        //裁剪照片存储目录
        var mCutImagesDir = File(getExternalCacheDir()?.absolutePath + "/crop_image")
        if (!mCutImagesDir.exists()) {
            mCutImagesDir.mkdirs()
        }
        // The millisecond timestamp name gives each crop its own file in the crop_image cache
        // directory.
        val currentCutImg = java.io.File(mCutImagesDir, System.currentTimeMillis().toString() + ".jpg")
        if (!currentCutImg.exists()) {
            currentCutImg.createNewFile()
        }
        val outputUri: android.net.Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.ImageColumns.DATA, currentCutImg.absolutePath)
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, currentCutImg.name)
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
            outputUri = contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            outputUri = android.net.Uri.fromFile(currentCutImg)
        }
        cropImagePath = currentCutImg.absolutePath
        if (type == 1) {
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
        }
        if (type == 2) {
            intent.putExtra("aspectX", 16)
            intent.putExtra("aspectY", 9)
        }
        intent.putExtra("scale", true)
        intent.putExtra("noFaceDetection", true)
        // Read and write grants let the crop activity open the input and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        startActivityForResult(intent, REQUEST_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //应用自更新安装权限处理
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val haveInstallPermission = packageManager.canRequestPackageInstalls()
                if (haveInstallPermission) {
                    AppModuleLogic.versionUpgrade(mWXSDKInstance, map)
                } else {
                    if (isForce) {
                        requestInstallPackagesPermissions(map, isForce)
                    } else {
                        showToast("获取安装应用权限失败，升级终止！")
                    }
                }
            }
            return
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            AppModuleLogic.onActivityResult(this, requestCode, resultCode, data)
        }
        // Only successful results with data from the stacked page are passed on.
        if (requestCode == REQUEST_BACK_PAGE && resultCode == RESULT_OK && data != null) {
            AppModuleLogic.onActivityResult(this, requestCode, resultCode, data)
        }
        // The crop activity returns no path, so the file chosen in openCrop is reported to
        // SelectMediaUtil under RECORDER_SELECTMEDIA_REQUEST_CODE.
        if (requestCode == REQUEST_CROP) {
            val backIntent = Intent()
            val path = ArrayList<String>()
            path.add(cropImagePath)
            backIntent.putStringArrayListExtra("select_result", path)
            SelectMediaUtil.onActivityResult(this, SelectMediaUtil.RECORDER_SELECTMEDIA_REQUEST_CODE, resultCode, backIntent)
        }
        // Every result other than GET_UNKNOWN_APP_SOURCES reaches the utilities, including the
        // ones already handled above.
        SelectMediaUtil.onActivityResult(this, requestCode, resultCode, data)
        //视频选取结果处理
        VideoSelectUtil.onActivityResult(this, requestCode, resultCode, data)
        VoiceRecordUtil.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * 申请安装权限，版本升级
     *
     * @param map
     */

    fun requestInstallPackagesPermissions(
        map: Map<String, Any>?,
        isForce: Boolean
    ): Boolean {
        // Returns true only on API 26 and up when install permission is missing and the confirm
        // dialog is shown; false means the caller may proceed. A which of 1 opens the settings
        // screen for GET_UNKNOWN_APP_SOURCES; any other choice finishes the activity when the
        // upgrade is forced.
        this.map = map
        this.isForce = isForce
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val haveInstallPermission = packageManager.canRequestPackageInstalls()
            if (!haveInstallPermission) {
                //安装权限弹窗，确认后跳转到设置页面
                val mConfirmDialog = ConfirmDialog(
                    this,
                    "升级新版本，请赋予安装应用权限！",
                    false,
                    "去设置",
                    if (isForce) "退出" else "暂不升级",
                    DialogInterface.OnClickListener { dialog, which ->
                        if (which == 1) {
                            val intent =
                                Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                            startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES)
                        } else {
                            if (isForce) {
                                finish()
                            }
                        }
                    }
                )
                mConfirmDialog.show()
                return true
            }
        }
        return false
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Every permission result closes the description dialog, whichever request it belongs to.
        dismissPermissionDescriptionDialog()

        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                startLocation()
            }
        }

        if (requestCode == PermissionUtil.REQ_CODE_RECORD_AUDIO || requestCode == PermissionUtil.REQ_CODE_WRITE_EXTERNAL_STORAGE) {
            VoiceRecordUtil.toRequestPermissionsResult(this, requestCode, permissions, grantResults)
        }
        // 处理图片选取权限申请
        if (requestCode >= SelectMediaUtil.PERMISSION_REQ_CODE_DIFFERENCE) {
            SelectMediaUtil.toRequestPermissionsResult(
                this,
                requestCode,
                permissions,
                grantResults
            )
            return
        }
        // 处理视频选取权限申请
        if (requestCode >= VideoSelectUtil.PERMISSION_REQ_CODE_DIFFERENCE) {
            VideoSelectUtil.toRequestPermissionsResult(
                this,
                requestCode,
                permissions,
                grantResults
            )
            return
        }
    }


    /**
     * 显示权限说明弹窗
     */
    fun showPermissionDescriptionDialog(message: String) {
        // Any earlier dialog is closed first, so at most one is shown; the window is placed at top
        // centre before show.
        dismissPermissionDescriptionDialog()
        permissionDescriptionDialog = AlertDialog.Builder(this)
            .setMessage(message)
            .create()

        val attrs = permissionDescriptionDialog!!.window?.getAttributes()
        attrs?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        permissionDescriptionDialog!!.window?.setAttributes(attrs)

        permissionDescriptionDialog!!.show()
    }

    /**
     * 关闭权限说明弹窗
     */
    private fun dismissPermissionDescriptionDialog() {
        if (permissionDescriptionDialog != null) {
            permissionDescriptionDialog!!.dismiss()
            permissionDescriptionDialog = null
        }
    }
}
