/*
 * Lets the user pick favourite apps from the installed packages that have a launch intent, with
 * the apps already saved under the "favorite_apps" preference pre-checked. The constructor sets up
 * an overlay window that can appear over the lock screen, inflates the layout and starts an
 * AsyncTask. That task scans packages, marks the saved ones, sorts them by label and fills the
 * adapter's list. On the yes button, the adapter's checked items are written back to the same
 * preference as a JSON array of objects with a "packageName" key.
 */
package com.ha.mobi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ha.mobi.R;
import com.ha.mobi.adapter.SelectAppAdapter;
import com.ha.mobi.data.MultiSelectData;
import com.ha.util.PreferenceUtil;
import com.ha.util.ViewUtil;
import com.ha.view.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAppDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SelectAppDialog";

    private SelectAppAdapter selectAppAdapter;
    private ListView selectAppListView;
    private ArrayList<MultiSelectData<PackageInfo>> selectAppList;
    private PackageManager packageManager;

    @Override
    public void onAttachedToWindow() {
        // These flags let the dialog show over the lock screen and dismiss the keyguard; they are
        // added each time the window is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onAttachedToWindow();
    }

    public SelectAppDialog(Context context) {
        super(context);
        context.setTheme(android.R.style.Theme_Light_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Android O and later require TYPE_APPLICATION_OVERLAY for windows over other apps;
        // earlier versions use TYPE_SYSTEM_ERROR. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        else
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);


        setContentView(R.layout.dialog_select_app);

        // Must be set before initAppList, because both the background scan and the comparator use
        // packageManager.
        packageManager = context.getPackageManager();
        initAppList();

        Button yesButton = (Button) findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        Button noButton = (Button) findViewById(R.id.no);
        noButton.setOnClickListener(this);
    }

    /**
     * Returns an empty list when the preference is missing or is not a JSON array. A non-object
     * entry throws inside the loop, which ends the scan but keeps the names collected before it.
     */
    private ArrayList<String> getFavoritAppPackageNames() {
        ArrayList<String> packageNames = new ArrayList<String>();
        try {
            String favoritApps = PreferenceUtil.with(getContext()).get("favorite_apps");
            JSONArray jarray = new JSONArray(favoritApps);

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jObject = jarray.getJSONObject(i);
                if (jObject != null) packageNames.add(jObject.getString("packageName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageNames;
    }

    private void initAppList() {
        selectAppListView = (ListView) findViewById(R.id.selectAppList);
        selectAppList = new ArrayList<>();
        selectAppAdapter = new SelectAppAdapter(getContext(), packageManager, selectAppList);
        selectAppListView.setAdapter(selectAppAdapter);
        selectAppListView.setOnItemClickListener(this);

        new AsyncTask<Object, Void, ArrayList<MultiSelectData<PackageInfo>>>() {

            private ProgressWheel progress;

            @Override
            protected void onPreExecute() {
                // The progress wheel is looked up on the UI thread before the scan, so
                // onPostExecute can hide it.
                progress = (ProgressWheel) findViewById(R.id.progress);
            }

            @Override
            protected ArrayList<MultiSelectData<PackageInfo>> doInBackground(Object... objects) {
                boolean isChecked;
                ArrayList<String> favoritApps = getFavoritAppPackageNames();
                List<PackageInfo> pacList = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
                ArrayList<MultiSelectData<PackageInfo>> tmpSelectAppList = new ArrayList<>();

                for (int i = 0; i < pacList.size(); i++) {
                    try {
                        // Packages without a launch intent (services, libraries) are skipped. An
                        // exception on one package skips only that package, not the whole scan.
                        if (packageManager.getLaunchIntentForPackage(pacList.get(i).packageName) != null) {
                            isChecked = false;
                            // A package is pre-checked when its name exactly matches any saved
                            // favourite name.
                            for(int j = 0; j < favoritApps.size(); j++) {
                                if (pacList.get(i).packageName.equals(favoritApps.get(j))) {
                                    isChecked = true;
                                    break;
                                }
                            }
                            tmpSelectAppList.add(new MultiSelectData<>(isChecked, pacList.get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sorts by String.compareTo on the display label, which is case-sensitive: "B..."
                // sorts before "a...".
                Collections.sort(tmpSelectAppList, new PackageMultiSelectDataAscCompare(packageManager));
                return tmpSelectAppList;
            }

            @Override
            protected void onPostExecute(ArrayList<MultiSelectData<PackageInfo>> data) {
                if(progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // Results are appended to the same list object the adapter holds, so the adapter
                // must be notified afterward.
                for (int i = 0; i < data.size(); i++) {
                    selectAppList.add(data.get(i));
                }
                selectAppAdapter.notifyDataSetChanged();

                Rect rect = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                // Caps the list height at 60% of the visible window frame, rounded up. For
                // example, an 1800 px frame gives 1080 px, and the cap is applied only when the
                // full list would be taller.
                double d = Math.ceil(rect.height() * 0.6);
                if (ViewUtil.getListViewHeight(selectAppListView) > (int) d) {
                    selectAppListView.getLayoutParams().height = (int) d;
                    selectAppAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * The whole preference is overwritten with the current checked set, so apps unchecked here are
     * removed from the saved favourites.
     */
    private void putAppListToSharedPreference() {
        ArrayList<PackageInfo> favoritApps = selectAppAdapter.getCheckedItemList();
        StringBuffer selectedApp = new StringBuffer();
        JSONObject jObject;
        JSONArray jarray = new JSONArray();

        for (int i = 0; i < favoritApps.size(); i++) {
            jObject = new JSONObject();
            try {
                jObject.put("packageName", favoritApps.get(i).packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarray.put(jObject);
        }

        PreferenceUtil.with(getContext()).put("favorite_apps", jarray.toString());
    }

    @Override
    public void onClick(View view) {
        // Only the yes button saves; every button registered here dismisses the dialog.
        if (view.getId() == R.id.yes) putAppListToSharedPreference();
        this.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Check state lives in the adapter and is read back by getCheckedItemList when saving.
        selectAppAdapter.setCheckedPosition(i);
    }

    /**
     * Compares by application label, fetched from PackageManager on every comparison rather than
     * cached.
     */
    static class PackageMultiSelectDataAscCompare implements Comparator<MultiSelectData<PackageInfo>> {

        private PackageManager packageManager;

        public PackageMultiSelectDataAscCompare(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(MultiSelectData<PackageInfo> o1, MultiSelectData<PackageInfo> o2) {
            return packageManager.getApplicationLabel(o1.object.applicationInfo).toString().compareTo(packageManager.getApplicationLabel(o2.object.applicationInfo).toString());
        }
    }
}
