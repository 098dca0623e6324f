/*
 * Loads the user's cash and withdrawal data from CashDB in the background and builds the point
 * section of the settings screen from it. onPreExecute shows the progress layout and puts the
 * request button into its off state with no listener. onPostExecute hides progress, sets the
 * request button's look and click behavior from the account data, and links the saving report
 * button. It then renders the point text and, when the parent activity was opened with page set to
 * point_report, goes straight to CashLogActivity.
 */
package com.ha.mobi.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.ha.mobi.R
import com.ha.mobi.data.CashUserData
import com.ha.mobi.db.CashDB
import com.ha.mobi.db.PublicDB
import com.ha.mobi.util.MobiUtil
import com.ha.mobi.util.ProgressDialogTask
import com.ha.util.ResponseHelper
import com.ha.util.ViewUtil

@SuppressLint("StaticFieldLeak")
internal class InitPointTask(private val activity: NewSettingActivity) : AsyncTask<Any, Unit, CashUserData>() {


   override fun onPreExecute() {
      activity.findViewById<RelativeLayout>(R.id.progress)?.visibility = View.VISIBLE

      activity.findViewById<Button>(R.id.requestButton)?.apply {
         setBackgroundResource(R.drawable.apply_icon_off)
         setOnClickListener(null)
      }
   }

   override fun doInBackground(vararg params: Any): CashUserData? {
      return CashDB(activity.applicationContext).cashUserDate
   }

   override fun onPostExecute(cashUserData: CashUserData?) {
      // If any of these four views is missing, or the data is null on the next check, the method
      // returns before hiding progress, so the progress layout stays visible and the request
      // button keeps its off state.
      if (activity.findViewById<RelativeLayout>(R.id.progress) == null
         || activity.findViewById<Button>(R.id.requestButton) == null
         || activity.findViewById<Button>(R.id.savingReportButton) == null
         || activity.findViewById<TextView>(R.id.pointText) == null)
         return

      cashUserData ?: return

      //=====================================================
      //== CLICK EFFECT
      //=====================================================
      activity.findViewById<Button>(R.id.requestButton)?.let{ViewUtil.setClickEffect(it)}
      activity.findViewById<Button>(R.id.savingReportButton)?.let{ViewUtil.setClickEffect(it)}

      //================================================
      //== 프로그레스 베이스를 삭제하고 다른 요소들을 그린다.
      //================================================
      activity.findViewById<RelativeLayout>(R.id.progress)?.visibility = View.GONE

      //================================================
      //== 출금 버튼이 클릭 되었을때 최소 충전금 사용자에 대해 토스트를 보여주는 기능...
      //================================================
      cashUserData.accountData?.let {
         // This toast listener is only a default: the enable branch below replaces it when the
         // points are sufficient, and the pending-state branch removes it.
         if (!cashUserData.accountData.accountMinMsg.isNullOrBlank()) {
            activity.findViewById<Button>(R.id.requestButton)?.setOnClickListener {
               Toast.makeText(activity.rootParent, cashUserData.accountData.accountMinMsg, Toast.LENGTH_SHORT).show()
            }
         }
      }

      //===============================
      //== 출금 조건이 된 경우 활성화, 클릭시 출금 계좌 URL을 가져와 연다.
      //===============================
      if (cashUserData.accountData != null && cashUserData.accountData.accountMin <= cashUserData.remainPoint) {
         activity.findViewById<Button>(R.id.requestButton)?.apply {
            setBackgroundResource(R.drawable.apply_icon_on)
            tag = cashUserData.remainPoint

            setOnClickListener {
               // The account URL is fetched only after the cash_account function check succeeds,
               // and a null or blank URL gives an error toast instead of opening anything.
               MobiUtil.checkFunction(activity.rootParent, "cash_account",  object : ResponseHelper.OnSuccessedListener() {
                  override fun onSuccessed(context: Context, alertType: Int, data: Bundle) {
                     MobiUtil.parallelExecuteAsyncTask(object : ProgressDialogTask<String>(activity.rootParent, "데이터를 불러오는 중입니다.", true) {
                        override fun doInBackground(vararg arg0: Any): String? {
                           return PublicDB(this.context).getString("cash_account_url")
                        }

                        override fun onPostExecute(s: String?) {
                           super.onPostExecute(s)

                           if (s.isNullOrBlank())
                              Toast.makeText(this.context, "데이터를 불러오는데 오류가 발생했습니다.", Toast.LENGTH_SHORT).show()
                           else
                              MobiUtil.open(this.context, s)
                        }
                     })
                  }
               })
            }
         }
      }

      //=========================================
      //== 출금 처리중인 경우 처리중으로 만든다.
      //=========================================
      if (cashUserData.accountData != null && !cashUserData.accountData.state.isNullOrBlank() && cashUserData.accountData.state == "1") {
         activity.findViewById<Button>(R.id.requestButton)?.apply {
            setOnClickListener(null)
            setBackgroundResource(R.drawable.wait_icon)
         }
      }

      //==========================================
      //== 세이빙 리포트로 가는 뷰를 모두 초기화 한다.
      //==========================================
      activity.findViewById<Button>(R.id.savingReportButton)?.setOnClickListener {
         CashLogActivity.start(activity.rootParent)
      }

      activity.findViewById<TextView>(R.id.pointText)?.text = ViewUtil.fromHtml(cashUserData.pointText)


      //===================================================
      //== 포인트 리포트로 넘어가야 할 경우 저장된 Extra를 삭제하고 인티엔트를 실행한다.
      //===================================================
      val intent = activity.getParent().intent?.takeIf { it.hasExtra("page") } ?: return
      if (intent.getStringExtra("page") == "point_report") {
         Intent(activity.rootParent, CashLogActivity::class.java).run {
            // Launched with FLAG_ACTIVITY_NEW_TASK and the remaining points as totalPoint; the
            // parent's extras are then passed to MobiUtil.clearAllIntentExtras.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("totalPoint", cashUserData.remainPoint)
            activity.startActivity(this)

            MobiUtil.clearAllIntentExtras(activity.parent)
         }
      }
   }
}
