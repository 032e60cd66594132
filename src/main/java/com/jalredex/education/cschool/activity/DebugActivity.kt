/*
 * A debug screen that lets a developer pick the server the app loads its pages from, along with a
 * page path and a page parameter, then launches the app against that choice. On create, the three
 * inputs are filled from values stored in KeyStore. The stored server has its scheme stripped, and
 * the HTTPS checkbox is set to match. The preset buttons and the confirm button all go through
 * startApp, which rebuilds the full URL from the checkbox, saves the three values back to KeyStore
 * and opens WelcomeActivity. The clear-data button wipes the file cache and every KeyStore entry.
 */
package com.jalredex.education.cschool.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.view.View
import com.evvodex.numberschool.databinding.ActivityDebugBinding
import com.jalredex.education.weex.util.KeyStore
import com.jalredex.education.weex.util.StatusBarUtil
import com.jalredex.education.weex.util.cache.FileCache

/**
 * 开发调试使用
 */
class DebugActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDebugBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(layoutInflater)

        setContentView(binding.root)
        StatusBarUtil.StatusBarDarkLightColorLogic(this, Color.WHITE, Color.BLACK, true)
        // The advanced config area starts hidden; configPage toggles it.
        binding.configPageMore.visibility = View.INVISIBLE
        val domainName = KeyStore.getInstance(this).get("DOMAIN_NAME", "https://app.company.example")
        // removeHttp also sets the HTTPS checkbox as a side effect, so the checkbox reflects the
        // scheme of the stored server.
        binding.inputPage.text = domainName.removeHttp().toEditable()
        val domainFile = KeyStore.getInstance(this).get("DOMAIN_NAME_serve_file", "")
        binding.inputPagePath.text = domainFile.toEditable()
        val domainParam = KeyStore.getInstance(this).get("DOMAIN_NAME_serve_param", "")
        binding.inputPageParam.text = domainParam.toEditable()
        binding.formalPage.setOnClickListener {
            // The checkbox is set before startApp because startApp reads it after stripping the
            // scheme to choose the prefix.
            binding.inputPageHttps.isChecked = true
            startApp("https://app.company.example", "", "")
        }
        binding.testPage.setOnClickListener {
            binding.inputPageHttps.isChecked = true
            startApp("https://app-test.company.example", "", "")
        }
        binding.clearData.setOnClickListener {
            FileCache.deleteCacheFile()
            // After this, the next visit falls back to the default server and empty path and
            // parameter.
            KeyStore.getInstance(this).clear()
        }
        binding.configPage.setOnClickListener {
            binding.configPageMore.visibility =
                if (binding.configPageMore.visibility == View.INVISIBLE) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            // Opening the panel unchecks HTTPS and closing it checks HTTPS, so a custom server
            // defaults to plain http.
            binding.inputPageHttps.isChecked = binding.configPageMore.visibility == View.INVISIBLE
        }
        binding.clearInputPage.setOnClickListener {
            // Resets the server field to a fixed prefix rather than emptying it.
            binding.inputPage.text = "192.168.1.".toEditable()
        }
        binding.clearInputPagePath.setOnClickListener {
            binding.inputPagePath.text = "".toEditable()
        }
        binding.clearInputPageParam.setOnClickListener {
            binding.inputPageParam.text = "".toEditable()
        }
        binding.confirm.setOnClickListener {
            val server = binding.inputPage.text.toString()
            val filePath = binding.inputPagePath.text.toString()
            val param = binding.inputPageParam.text.toString()
                // A typed server may still carry a scheme; startApp strips it, and the checkbox
                // then decides the final one.
                startApp(server, filePath, param)
        }
    }

    private fun CharSequence.toEditable(): Editable {
        return Editable.Factory.getInstance().newEditable(this)
    }

    private fun String.removeHttp(): String {
        var serve = this
        if (indexOf("http://") == -1) {
            if (indexOf("https://") != -1) {
                binding.inputPageHttps.isChecked = true
                serve = serve.replace("https://", "")
            }
        } else {
            binding.inputPageHttps.isChecked = false
            serve = serve.replace("http://", "")
        }
        return serve
    }

    /**
     * The inputs are rewritten with the normalized values, so the screen shows what was saved.
     */
    private fun startApp(serve: String, filePath: String, param: String) {
        val servePath = serve.removeHttp()
        binding.inputPage.text = servePath.toEditable()
        binding.inputPagePath.text = filePath.toEditable()
        binding.inputPageParam.text = param.toEditable()

        val server = if (binding.inputPageHttps.isChecked) "https://$servePath" else "http://$servePath"
        KeyStore.getInstance(this).put("DOMAIN_NAME", server)
        KeyStore.getInstance(this).put("DOMAIN_NAME_serve_file", filePath)
        KeyStore.getInstance(this).put("DOMAIN_NAME_serve_param", param)
        // The path and parameter go through WelcomeActivity, which forwards them to WeexActivity.
        val intent = Intent(this, WelcomeActivity::class.java)
        intent.putExtra(WeexActivity.NEXT_PAGE, filePath)
        intent.putExtra(WeexActivity.NEXT_PAGE_DATA, param)
        startActivity(intent)
    }
}
