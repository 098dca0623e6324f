/*
 * Hosts the app's main screen as a TabActivity whose tabs are child activities, after sending
 * users with no stored id or phone number back to SplashActivity. initTab fills the shared `tabs`
 * list and adds one TabHost spec per entry, using the entry's list index as the tab id. Every tab
 * switch resolves to that index, whether it comes from the header buttons, the local broadcast
 * receiver or a deep link. Deep links arrive through onNewIntent, which is also called at the end
 * of onCreate, and their URL-scheme queries are mapped to tab switches, detail screens or walls.
 * Activity results and some deep-link data are passed on to whichever tab activity is current.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.TabActivity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import android.support.v7.app.AlertDialog

import com.ha.HungryAppSdk
import com.ha.dialog.CloseDialog
import com.ha.dialog.IntroBannerDialog
import com.ha.mobi.AppConfig
import com.ha.mobi.MobiApplication
import com.ha.mobi.R
import com.ha.mobi.data.CashData
import com.ha.mobi.db.PublicDB
import com.ha.mobi.dialog.ExtraPointDialog
import com.ha.mobi.util.AES256Cipher
import com.ha.mobi.util.CouponAlertUtil
import com.ha.mobi.util.MobiUtil
import com.ha.template.HaActivity
import com.ha.util.BundleUtil
import com.ha.util.GCMManager
import com.ha.util.HaUtil
import com.ha.util.PermissionHelper
import com.ha.util.PreferenceUtil
import com.ha.util.UrlScheme
import com.ha.util.ViewUtil
import com.ha.view.ScalableLayout
import com.igaworks.IgawCommon
import com.igaworks.liveops.IgawLiveOps

class NewMainActivity : TabActivity() {
    /**
     * Created once on the first onResume and kept for later resumes. It is registered in each
     * onResume and unregistered in onPause, so tab-change broadcasts are only acted on while this
     * screen is in the foreground.
     */
    private var mReceiver: MainActivityReceiver? = null

    /**
     * Inner, so it can call the activity's private changeTab(String?). It handles only
     * ACTION_CHANGE_TAB and reads the target tab as a full class name from the "class" extra.
     */
    inner class MainActivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                ACTION_CHANGE_TAB -> {
                    // A missing extra gives null, which changeTab(String?) ignores.
                    val className = intent.getStringExtra("class")
                    changeTab(className)
                }
            }
        }

        fun register(context: Context) {
            HaUtil.registerLocalBroadcast(context, this, IntentFilter().apply {
                addAction(ACTION_CHANGE_TAB)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        HaActivity.onCreate(this)

        super.onCreate(savedInstanceState)

        // Clears the window background so only the inflated layout draws one.
        window?.setBackgroundDrawable(null)
        // With no user id or phone number there is no session. The app restarts at SplashActivity
        // in a fresh task, and the return skips all layout, tab and SDK setup below.
        if (MobiApplication.USER_ID.isNullOrBlank() || MobiApplication.PhoneNum.isNullOrBlank()) {
            val intent = Intent(applicationContext, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            finish()
            startActivity(intent)
            return
        }

        setContentView(R.layout.activity_main)

        MobiUtil.initStrictMode()
        MobiUtil.initIgawInOnCreate(applicationContext)
        IntroBannerDialog.show(this)

        // Tab ids are the stringified indices set in createTab, so toInt maps straight back into
        // `tabs`. Example: with the feature flag on, FGT, Notice, Setting and Event sit at 6–9, so
        // selecting "8" activates the setting button. With the flag off they sit at 5–8.
        tabHost.setOnTabChangedListener { tabId ->
            val index = tabId.toInt()
            findViewById<ScalableLayout>(R.id.setting)?.isActivated = (tabs[index].tabClass.name == NewSettingActivity::class.java.name)
            findViewById<ScalableLayout>(R.id.event)?.isActivated = (tabs[index].tabClass.name == EventActivity::class.java.name)
        }

        // Loads the stored "main_activity" bundle off the main thread. The badge views are only
        // touched in onPostExecute, on the main thread.
        MobiUtil.parallelExecuteAsyncTask(object : AsyncTask<Any, Unit, Bundle?>() {
            override fun doInBackground(vararg params: Any?): Bundle? {
                return PublicDB(applicationContext).getBundle("main_activity")
            }

            override fun onPostExecute(result: Bundle?) {
                super.onPostExecute(result)
                // Skips when canPostExecute rejects this activity or no bundle was stored, so the
                // badges keep their layout visibility.
                if (!MobiUtil.canPostExecute(this@NewMainActivity) || result == null) {
                    return
                }

                findViewById<ImageView>(R.id.newEvent)?.let {
                    // Only the exact string "1" shows a badge. A missing key defaults to "" and
                    // hides it, as does any other value.
                    it.visibility = if (result.getString("new_event", "") == "1") View.VISIBLE else View.GONE
                }

                findViewById<ImageView>(R.id.newAdwall)?.let {
                    it.visibility = if (result.getString("new_adwall", "") == "1") View.VISIBLE else View.GONE
                }
            }
        })

        findViewById<ScalableLayout>(R.id.tab_sl)?.run {
            visibility = View.VISIBLE
        }
        // ONE_STORE builds give the tab bar a different background. Every other store value keeps
        // the layout default.
        when (AppConfig.APP_STORE) {
            "ONE_STORE" -> findViewById<ScalableLayout>(R.id.tab_sl)?.setBackgroundResource(R.drawable.page_title_one)
        }

        // Must run before the onNewIntent call below, because deep-link routing looks up indices
        // in `tabs`.
        initTab()
        // The visit update writes to PublicDB on a background thread, so onCreate is not blocked.
        HaUtil.runInBackground(Runnable {
            PublicDB(applicationContext).updateVisit()
        })
        // a signed-in user: a new push token goes to the server through MobiApplication's config
        GCMManager.with(this).registerFCM()

        // debug pad
        findViewById<View>(R.id.debug1).setOnClickListener { debugClick(1) }
        // Each pad button sends its own digit to debugClick, which builds the sequence checked
        // against debug_password.
        findViewById<View>(R.id.debug2).setOnClickListener { debugClick(2) }
        findViewById<View>(R.id.debug3).setOnClickListener { debugClick(3) }
        CouponAlertUtil.setCouponAlertAlarm(this)
        CashData.update(this)
        // call after all initialize
        onNewIntent(intent)
    }

    /**
     * The listener returns true when the link was handled. The `when` runs at most one of its
     * branches, taking the first match in the order shop, notice, recommend_game, page/tab, idx.
     * The later checks are separate from it and from each other, except the
     * special_coupon/regular_coupon/game/fgt chain, so one link can open a tab and a detail screen
     * together.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        HungryAppSdk.onNewIntent(this, intent, object : HungryAppSdk.OnNewIntentListener() {
            override fun onIntentExecute(activity: Activity?, intent: Intent?, urlScheme: UrlScheme?): Boolean {
                // A null scheme is reported as unhandled.
                if (urlScheme == null) {
                    return false
                }

                var success = false
                when {
                    urlScheme.hasQuery("shop") -> {
                        NewSettingActivity.openShop(activity)
                        success = true
                    }
                    urlScheme.hasQuery("notice") -> {
                        // changeTab sets tabHost.currentTab synchronously, so the forwarded "idx"
                        // reaches NoticeActivity (request code 0) through getCurrentActivity.
                        changeTab(NoticeActivity::class.java)
                        onCurrentActivityResult(0, 0, Intent().apply {
                            putExtra("idx", urlScheme.getQuery("notice"))
                        })
                        success = true
                    }
                    urlScheme.hasQuery("recommend_game") -> {
                        changeTab(RecommendActivity::class.java)
                        success = true
                    }
                    urlScheme.hasQuery("page") || urlScheme.hasQuery("tab") -> {
                        // A numeric "page" wins over "tab", and "tab" is only read when "page"
                        // gives -1. Example: ?tab=2&page=notice switches to index 2, and the page
                        // name is ignored.
                        val tab = BundleUtil.getInt(urlScheme.getQueryBundle(), "page", -1).run {
                            if (this == -1) {
                                BundleUtil.getInt(urlScheme.getQueryBundle(), "tab", -1)
                            } else {
                                this
                            }
                        }
                        val page = urlScheme.getQuery("page")
                        // success is true for any index other than -1, even one that
                        // changeTab(Int) then ignores as out of range.
                        success = if (tab != -1) {
                            changeTab(tab)
                            true
                        } else {
                            // Named pages are only looked at when neither key gave a number.
                            // "registration" and "coupon" map to indices 0 and 1, which are
                            // GameTabActivity in both tab layouts.
                            when (page) {
                                "registration" -> {
                                    changeTab(0)
                                    true
                                }
                                "coupon" -> {
                                    changeTab(1)
                                    true
                                }
                                "share" -> {
                                    changeTab(BoardActivity::class.java)
                                    true
                                }
                                "option", "setting" -> {
                                    changeTab(NewSettingActivity::class.java)
                                    true
                                }
                                "notice" -> {
                                    changeTab(NoticeActivity::class.java)
                                    true
                                }
                                "point_report" -> {
                                    // point_report, and faq below, open separate screens instead
                                    // of switching tabs.
                                    CashLogActivity.start(activity)
                                    true
                                }
                                "faq" -> {
                                    // The FAQ screen needs a non-null activity, but the link
                                    // counts as handled either way.
                                    if(activity!=null) {
                                        TitleWebViewActivity.startFAQ(activity)
                                    }
                                    true
                                }
                                "special_coupon" -> {
                                    changeTab(SpecialActivity::class.java)
                                    true
                                }
                                "fgt" -> {
                                    changeTab(FGTActivity::class.java)
                                    true
                                }
                                "event" -> {
                                    changeTab(EventActivity::class.java)
                                    true
                                }
                                "regular" -> {
                                    changeTab(RegularActivity::class.java)
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        }

                        // Runs even when page resolution failed. sub_tab is preferred and sub_page
                        // is the fallback. The value goes to whichever tab is current after the
                        // switch above, under request code 5817.
                        if (urlScheme.hasQuery("sub_tab") || urlScheme.hasQuery("sub_page")) {
                            var subTab = urlScheme.getQuery("sub_tab")
                            if (subTab.isNullOrBlank()) {
                                subTab = urlScheme.getQuery("sub_page")
                            }

                            if (!subTab.isNullOrBlank()) {
                                onCurrentActivityResult(5817, 0, Intent().apply {
                                    putExtra("sub_tab", subTab)
                                })
                            }
                        }
                    }
                    // Switches to the board tab and, when bcode is present, to that board's own
                    // sub-tab. The detail is then opened with the idx, and showDetail is called
                    // even when bcode is blank.
                    urlScheme.hasQuery("idx") -> {
                        changeTab(BoardActivity::class.java)

                        val code = urlScheme.getQuery("bcode")
                        if (!code.isNullOrBlank()) {
                            BoardActivity.changeTab(activity, code)
                        }
                        BoardActivity.showDetail(activity, urlScheme.getQuery("idx"), code)

                        success = true
                    }
                }

                // Only the first matching key of this chain opens a detail screen. These are query
                // keys, not the "page" values that share their names.
                if (urlScheme.hasQuery("special_coupon")) {
                    SpecialDetailActivity.start(activity, urlScheme.getQuery("special_coupon"))
                    success = true
                } else if (urlScheme.hasQuery("regular_coupon")) {
                    RegularDetailActivity.start(activity, urlScheme.getQuery("regular_coupon"), urlScheme.getQuery("url"))
                    success = true
                } else if (urlScheme.hasQuery("game")) {
                    GameDetailActivity.start(activity, urlScheme.getQuery("game"), urlScheme.getQuery("url"))
                    success = true
                } else if (urlScheme.hasQuery("fgt")) {
                    FGTDetailActivity.start(activity, urlScheme.getQuery("fgt"))
                    success = true
                }

                if (urlScheme.hasQuery("my_chatting")) {
                    MyChattingActivity.start(activity, urlScheme.getQuery("my_chatting"))
                    success = true
                }

                if (urlScheme.hasQuery("chatting")) {
                    ChattingActivity.start(activity, urlScheme.getQuery("chatting"))
                    success = true
                }

                if (urlScheme.hasQuery("offerwall")) {
                    // Only "blue" (0) and "red" (1) open an offerwall. Any other value leaves
                    // success unchanged.
                    if ("blue" == urlScheme.getQuery("offerwall")) {
                        MobiUtil.showOfferwall(activity, 0)
                        success = true
                    } else if ("red" == urlScheme.getQuery("offerwall")) {
                        MobiUtil.showOfferwall(activity, 1)
                        success = true
                    }
                }

                if (urlScheme.hasQuery("adwall")) {
                    MobiUtil.showAdWall(activity)
                    success = true
                }

                // false lets HungryAppSdk treat the intent as not handled by this screen.
                return success
            }
        })
    }

    companion object {
        const val ACTION_CHANGE_TAB = "com.ha.mobi.action.CHANGE_TAB"
        /**
         * Lives in the companion, so it is shared by every instance. initTab clears and refills
         * it, so it always reflects the most recent onCreate.
         */
        private val tabs = ArrayList<Tab>()

        /**
         * Lets other screens request a tab by class. The request is a local broadcast, acted on
         * only while a NewMainActivity is resumed. A class not in `tabs` is ignored.
         */
        @JvmStatic
        fun changeTab(context: Context, cls: Class<*>) {
            HaUtil.sendLocalBroadcast(context, Intent(ACTION_CHANGE_TAB).apply {
                setClass(context, MainActivityReceiver::class.java)
                putExtra("class", cls.name)
            })
        }
    }

    /**
     * A tabImgResId of 0 marks a tab whose indicator is hidden; such tabs are reachable only in
     * code or from the header buttons.
     */
    private data class Tab(var tabClass: Class<*>, var tabImgResId: Int)

    /**
     * The feature flag picks a six-tab or five-tab visible layout, and the same four hidden tabs
     * follow it. The first two entries are both GameTabActivity, so a class-based switch to it
     * always lands on index 0. List order defines the tab ids.
     */
    private fun initTab() {
        tabs.clear()

        if (MobiUtil.isEnableFunction("정기쿠폰")) {
            tabs.add(Tab(GameTabActivity::class.java, R.drawable.maintab_01))
            tabs.add(Tab(GameTabActivity::class.java, R.drawable.maintab_02))
            tabs.add(Tab(SpecialActivity::class.java, R.drawable.maintab_03))
            tabs.add(Tab(RegularActivity::class.java, R.drawable.maintab_04))
            tabs.add(Tab(BoardActivity::class.java, R.drawable.maintab_05))
            tabs.add(Tab(RecommendActivity::class.java, R.drawable.maintab_06))
        } else {
            tabs.add(Tab(GameTabActivity::class.java, R.drawable.maintab_01_old))
            tabs.add(Tab(GameTabActivity::class.java, R.drawable.maintab_02_old))
            tabs.add(Tab(SpecialActivity::class.java, R.drawable.maintab_03_old))
            tabs.add(Tab(BoardActivity::class.java, R.drawable.maintab_04_old))
            tabs.add(Tab(RecommendActivity::class.java, R.drawable.maintab_05_old))
        }
        tabs.add(Tab(FGTActivity::class.java, 0))
        tabs.add(Tab(NoticeActivity::class.java, 0))
        tabs.add(Tab(NewSettingActivity::class.java, 0))
        tabs.add(Tab(EventActivity::class.java, 0))
        tabs.forEachIndexed { i, tab ->
            createTab(tab, i)
        }

        findViewById<ScalableLayout>(R.id.setting)?.setOnClickListener { changeTab(NewSettingActivity::class.java) }

        /**
         * When the event button is hidden, EventActivity can still be reached by deep link or
         * broadcast.
         */
        if (MobiApplication.EVENT_BUTTON_VISIBLE) {
            findViewById<ScalableLayout>(R.id.event)?.setOnClickListener { changeTab(EventActivity::class.java) }
        } else {
            findViewById<ScalableLayout>(R.id.event)?.visibility = View.GONE
        }

        findViewById<ScalableLayout>(R.id.extraPoint)?.setOnClickListener { ExtraPointDialog.show(this) }
        findViewById<ScalableLayout>(R.id.adwall)?.setOnClickListener { MobiUtil.showAdWall(this) }
    }

    private fun changeTab(index: Int) {
        // Only an index at or past the end of `tabs` is ignored.
        if (tabs.size <= index) {
            return
        }
        tabHost.currentTab = index
    }

    private fun changeTab(cls: Class<*>) {
        changeTab(cls.name)
    }

    /**
     * Returns at the first match, so for duplicate classes the lowest index wins. Example:
     * GameTabActivity gives 0, never 1.
     */
    private fun changeTab(className: String?) {
        if (className.isNullOrBlank()) {
            return
        }

        tabs.forEachIndexed { i, tab ->
            if (className == tab.tabClass.name) {
                tabHost.currentTab = i
                return
            }
        }
    }

    private fun createTab(tab: Tab, tag: Int) {
        // The child receives its own tab id as the "TabTag" extra.
        val intent = Intent(applicationContext, tab.tabClass).apply {
            putExtra("TabTag", tag.toString())
        }

        val spec = tabHost.newTabSpec(tag.toString())
        // Tabs with an image get a stretched, click-effect ImageView indicator. The others get an
        // empty text indicator.
        if (tab.tabImgResId > 0) {
            ImageView(applicationContext).let {
                it.setImageResource(tab.tabImgResId)
                it.scaleType = ImageView.ScaleType.FIT_XY
                ViewUtil.setClickEffect(it)
                spec.setIndicator(it)
            }
        } else {
            spec.setIndicator("")
        }
        spec.setContent(intent)
        tabHost.addTab(spec)

        // The tab just added is the widget's last child, so hiding that child hides only this
        // tab's indicator.
        if (tab.tabImgResId < 1) {
            tabHost.tabWidget.run {
                getChildAt(this.childCount - 1).visibility = View.GONE
            }
        }
    }

    /**
     * Holds the digits pressed on the debug pad since the last reset.
     */
    private val passwordList = ArrayList<Int>()
    /**
     * Each pad press is appended and the joined digits are compared to the debug_password string.
     * While the digits are still a prefix of it (indexOf returns 0) the sequence is kept;
     * otherwise it restarts. Example: with "1213", presses 1,2,1 are kept, a following 2 clears
     * them, and 1,2,1,3 opens the pane (debuggable builds only). After a match the list is not cleared, so a later press is
     * compared against the longer sequence.
     */
    private fun debugClick(num: Int) {
        passwordList.add(num)

        val sb = StringBuilder()
        for (i in passwordList) {
            sb.append(i)
        }

        if (sb.toString() == resources.getString(R.string.debug_password) && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Toast.makeText(applicationContext, "Debug", Toast.LENGTH_SHORT).show()
            showDebugPane()
        } else if (resources.getString(R.string.debug_password).indexOf(sb.toString()) != 0) {
            passwordList.clear()
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds", "ObsoleteSdkInt")
    private fun showDebugPane() {
        // The pane's listeners are set again each time the password matches.
        findViewById<LinearLayout>(R.id.debugPane)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.logoutButton)?.setOnClickListener {
            LockScreenActivity.start(this)
        }

        findViewById<Button>(R.id.serverTestButton)?.setOnClickListener {
            // Whichever item is picked, the app restarts at SplashActivity in a new task.
            AlertDialog.Builder(this)
                .setItems(arrayOf("원래대로", "1", "2", "3", "4", "5")) { dialogInterface, i ->
                    val intent = Intent(applicationContext, SplashActivity::class.java).apply {
                        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older versions
                        // clear only the top of the stack.
                        if (Build.VERSION.SDK_INT >= 11) {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        } else {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                    }
                    finish()
                    startActivity(intent)
                }
                .create()
                .show()
        }

        findViewById<Button>(R.id.idButton)?.setOnClickListener {
            val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val deviceId = manager.getDeviceId()
            // Falls back to the MAC address from MobiUtil when the telephony device id is null or
            // blank.
            val id = if (deviceId.isNullOrBlank()) MobiUtil.getMACAddress(applicationContext) else deviceId
            Toast.makeText(applicationContext, id, Toast.LENGTH_SHORT).show()
        }

        findViewById<Button>(R.id.loginButton)?.setOnClickListener {
            // The typed id is encrypted with AES256Cipher and stored under the "id" preference.
            // The restart through SplashActivity below then starts the app again with that stored
            // id.
            val id = findViewById<EditText>(R.id.otherId)?.text?.toString()?.run { AES256Cipher.encrypt(this, "YOUR_CIPHER_KEY") }
            PreferenceUtil.with(applicationContext).put("id", id)
            val intent = Intent(applicationContext, SplashActivity::class.java).apply {
                if (Build.VERSION.SDK_INT >= 11) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                } else {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            }
            finish()
            startActivity(intent)
        }

        findViewById<Button>(R.id.eventUrlButton)?.setOnClickListener {
            MobiUtil.open(applicationContext, "mobi://?webview=http://m.portal.example/mobi_check_event_url.php")
        }
    }

    /**
     * Releases SDK and ExtraPointDialog state before the activity goes away.
     */
    override fun onDestroy() {
        HungryAppSdk.onDestroy()
        ExtraPointDialog.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results sent to the host are passed to the current tab activity, the same path deep
        // links use.
        onCurrentActivityResult(requestCode, resultCode, data)
    }

    private fun onCurrentActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // GameTabActivity is checked first. Current activities of any other type get nothing.
        when (val activity = getCurrentActivity()) {
            is GameTabActivity -> activity.onActivityResult(requestCode, resultCode, data)
            is HaActivity -> activity.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back shows a close dialog instead of finishing the activity directly.
        CloseDialog.show(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Permission results requested from this activity are passed on to PermissionHelper.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // The receiver is created once and re-registered on each resume, pairing with the
        // unregister in onPause.
        if (mReceiver == null) {
            mReceiver = MainActivityReceiver()
        }
        mReceiver!!.register(this)

        HungryAppSdk.onResume(this)

        IgawCommon.startSession(this)
        IgawLiveOps.resume(this)

        // Extra-point data is reloaded on every resume, not only when the activity is created.
        ExtraPointDialog.loadData(this)
    }

    override fun onPause() {
        super.onPause()
        // Ends the session started in onResume and stops tab-change broadcasts while this screen
        // is in the background.
        IgawCommon.endSession()
        mReceiver?.let { HaUtil.unregisterLocalBroadcast(this, it) }
    }
}
