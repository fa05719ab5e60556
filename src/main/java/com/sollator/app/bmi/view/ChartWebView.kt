/*
 * Hosts a chart page in a WebView and bridges it both ways. Kotlin methods drive the page by
 * loading "javascript:" URLs that call functions defined by the page. The page calls back through
 * WebChartInterface, which scripts see as "Android" and which forwards each call to the matching
 * listener field. Settings are applied once, from the init block, when the view is constructed.
 */
package com.sollator.app.bmi.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.bmi.util.getCompatColor
import com.google.gson.Gson
import com.sollator.app.bmi.R
import com.sollator.app.bmi.util.web.clearBeforeDestroy

class ChartWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView() {
        settings.run {
            allowFileAccess = true
            javaScriptEnabled = true
            builtInZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            setSupportZoom(false)
        }
        // 不可滚动
        isScrollContainer = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setBackgroundColor(context.getCompatColor(android.R.color.transparent))

        // The interface keeps the view and reads its listener fields at each call, so listeners
        // set later still receive events. Methods marked @JavascriptInterface run on the WebView's
        // bridge thread, not the main thread.
        addJavascriptInterface(WebChartInterface(this), "Android")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Fires on every finished page load, including reloads, and does nothing if no
                // listener is set.
                wbLoadingFinishedListener?.invoke()
            }
        }
    }

    /**
     * This runs before the listener properties declared further down are set to null, so anything
     * initWebView assigned to them would be reset.
     */
    init {
        initWebView()
    }

    class WebChartInterface(private val view: ChartWebView) {
        @JavascriptInterface
        fun itemSelect(weight: Double, height: Long, bmi: Double) {
            view.wbItemSelectedListener?.invoke(weight, height, bmi)
        }

        @JavascriptInterface
        fun scrollToStart() {
            view.wbScrollToStart?.invoke()
        }

        @JavascriptInterface
        fun loadSuccess() {
            view.wbLoadSuccess?.invoke()
        }
    }

    fun showLoading() {
        loadUrl("javascript:showLoading()")
    }

    fun hideLoading() {
        loadUrl("javascript:hideLoading()")
    }

    /**
     * 重新加载数据
     */
    fun resetData() {
        loadUrl("javascript:resetData()")
    }

    override fun destroy() {
        clearBeforeDestroy()
        super.destroy()
    }

    /**
     * Asks the parent on every touch event to stop intercepting, so a scrolling container does not
     * take over drags meant for the chart.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 禁止父View拦截
        parent.requestDisallowInterceptTouchEvent(true)

        return super.onTouchEvent(event)
    }

    /**
     * 设置高度数据
     */
    fun setHeightData(list: List<List<Any>>) {
        // Gson writes the nested lists as a JSON array that becomes a JS array literal. For
        // example, [[1,"a"],[2,"b"]] yields setHeightData([[1,"a"],[2,"b"]]).
        loadUrl("javascript:setHeightData(${Gson().toJson(list)})")
    }

    fun setWeightData(list: List<List<Any>>) {
        loadUrl("javascript:setWeightData(${Gson().toJson(list)})")
    }

    /**
     * 设置高度区域
     */
    fun setHeightMinAndMax(min: Int, max: Int) {
        val name = context.getString(R.string.height)
        // The localized label is passed as a single-quoted JS string after the two bounds.
        loadUrl("javascript:setHeightMinAndMax($min, $max, '${name}')")
    }

    /**
     * 设置体重区域
     */
    fun setWeightMinAndMax(min: Int, max: Int) {
        val name = context.getString(R.string.weight)
        loadUrl("javascript:setWeightMinAndMax($min, $max, '${name}')")
    }


    /**
     * 设置显示区域
     */
    fun setStartAndEnd(start: Int) {
        // 一次显示10行 (start and end are row indices)
        loadUrl("javascript:setDataZoom(${start},${start + 10})")
    }

    /**
     * Passes the range as given. The one-argument overload fixes end at start + 10, so start 5
     * gives setDataZoom(5,15).
     */
    fun setStartAndEnd(start: Int, end: Int) {
        loadUrl("javascript:setDataZoom(${start},${end})")
    }

    /**
     * 标注目标
     */
    fun setTarget(target: Float) {
        loadUrl("javascript:setTarget($target)")
    }

    /**
     * Called from the page's itemSelect with weight, height and bmi, in that order.
     */
    var wbItemSelectedListener: ((Double, Long, Double) -> Unit)? = null
    private var wbLoadingFinishedListener: (() -> Unit)? = null
    var wbLoadSuccess: (() -> Unit)? = null
    var wbScrollToStart: (() -> Unit)? = null

    fun setWBItemSelectedListener(l: (Double, Long, Double) -> Unit) {
        wbItemSelectedListener = l
    }

    fun setWBLoadingFinishedListener(listener: () -> Unit) {
        wbLoadingFinishedListener = listener
    }

    fun setWBLoadSuccessListener(listener: () -> Unit) {
        wbLoadSuccess = listener
    }

    fun setWBScrollToStartListener(listener: () -> Unit) {
        wbScrollToStart = listener
    }
}
