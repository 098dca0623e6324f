/*
 * Shows a web page beneath a header bar made of a title image and two buttons that close the
 * screen, and offers static launchers for it. The start methods put the url, the title image id
 * and any animation names into the intent extras, and onCreate reads the title id back to build
 * the header. startFAQ loads the FAQ address on a background thread, keeps it in
 * MobiApplication.FAQ_URL, then opens the page on the main thread. startQna gets its address from
 * the success callback of MobiUtil.checkFunction. Both show a toast and open nothing when no
 * address comes back.
 */
package com.ha.mobi.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.ha.activity.HaWebViewActivity
import com.ha.mobi.MobiApplication
import com.ha.mobi.R
import com.ha.mobi.db.PublicDB
import com.ha.mobi.util.MobiUtil
import com.ha.util.HaUtil
import com.ha.util.ResponseHelper
import com.ha.view.ScalableLayout

class TitleWebViewActivity : HaWebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing intent or missing extra gives -1.
        val titleResId = intent?.getIntExtra("title", -1) ?: -1
        // rootView is looked up only after super.onCreate, so the layout holding it must be in
        // place by then.
        super.onCreate(savedInstanceState)

        // The label lets the inner blocks reach this LinearLayout while `this` is the
        // ScalableLayout.
        findViewById<LinearLayout>(R.id.rootView).apply rootView@{
            // 상단 이미지
            ScalableLayout(this@TitleWebViewActivity).apply {
                // Children are placed in this 720 by 73 unit space, scaled to the real width.
                setScaleWidth(720f)
                setScaleHeight(73f)
                // Index 0 puts the header above the views already in rootView.
                this@rootView.addView(this, 0)

                ImageView(context).apply {
                    // The image spans x 87 to 633, so 87 + 546 + 87 = 720 leaves an 87-unit button
                    // at each end.
                    addView(this, 87f, 0f, 546f, 73f)
                    setImageResource(titleResId)
                }

                Button(context).apply {
                    addView(this, 0f, 0f, 87f, 73f)
                    setBackgroundResource(R.drawable.fullscreen_popup_back)
                    setOnClickListener {
                        // The back and exit buttons both just close this screen.
                        finish()
                    }
                }
                Button(context).apply {
                    addView(this, 633f, 0f, 87f, 73f)
                    setBackgroundResource(R.drawable.fullscreen_popup_exit)
                    setOnClickListener {
                        finish()
                    }
                }
            }
        }

    }

    companion object {
        /**
         * WebView 페이지 실행
         *
         * @param context    context
         * @param url        주소
         * @param titleResId title image resource id
         */
        @JvmStatic
        fun start(context: Activity, url: String, titleResId: Int) {
            // With null animation names, no animation extras are added.
            start(context, url, titleResId, null, null)
        }

        /**
         * WebView 페이지 실행
         *
         * @param context    context
         * @param url        주소
         * @param titleResId title image resource id
         * @param startAni   start animation name
         * @param finishAni  finish animation name
         */
        @JvmStatic
        fun start(context: Activity, url: String, titleResId: Int, startAni: String?, finishAni: String?) {
            Intent(context, TitleWebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", titleResId)
                // Null or empty animation names are left out of the extras entirely.
                if (!TextUtils.isEmpty(startAni)) {
                    putExtra("start_animation", startAni)
                }
                if (!TextUtils.isEmpty(finishAni)) {
                    putExtra("finish_animation", finishAni)
                }
            }.let {
                context.startActivity(it)
            }
        }

        /**
         * FAQ 페이지 실행
         *
         * @param activity owner
         */
        @JvmStatic
        fun startFAQ(activity: Activity) {
            HaUtil.parallelExecuteAsyncTask(object: AsyncTask<Any, Void, Void?>() {
                override fun doInBackground(vararg params: Any?): Void? {
                    // The database is read only while the cached address is empty, so later calls
                    // skip it.
                    if (TextUtils.isEmpty(MobiApplication.FAQ_URL)) {
                        MobiApplication.FAQ_URL = PublicDB(activity).getFaqUrl()
                    }
                    return null
                }

                override fun onPostExecute(result: Void?) {
                    super.onPostExecute(result)
                    // An empty result leaves the cache empty, so the next call tries the database
                    // again.
                    if (TextUtils.isEmpty(MobiApplication.FAQ_URL)) {
                        Toast.makeText(activity, "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show()
                    } else {
                        start(activity, MobiApplication.FAQ_URL, R.drawable.faq_bg, "slide_in_right", "slide_out_left")
                    }
                }
            })
        }

        /**
         * QNA 페이지 실행
         *
         * @param activity owner
         */
        @JvmStatic
        fun startQna(activity: Activity) {
            MobiUtil.checkFunction(activity, "one_to_one", object : ResponseHelper.OnSuccessedListener() {
                override fun onSuccessed(context: Context?, alertType: Int, data: Bundle?) {
                    // The safe call treats a null bundle the same as a missing or empty url.
                    if (TextUtils.isEmpty(data?.getString("url"))) {
                        Toast.makeText(context, "서버와의 연결이 원활하지 않습니다.\n잠시 후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show()
                    } else {
                        // data cannot be null here, because the empty check above has passed.
                        start(activity, data!!.getString("url"), R.drawable.qna_bg, "slide_in_right", "slide_out_left")
                    }
                }
            })
        }
    }
}
