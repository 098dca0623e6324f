/*
 * Keeps a local SQLite table, mobi_cash, in step with a list of CashData fetched elsewhere, and
 * manages the image files cached for each entry. update runs as a background task. It reads the
 * stored rows through select and matches them to the incoming entries by idx. It then inserts the
 * new entries, deletes rows the incoming list no longer has and rewrites the matched ones, and
 * afterwards preloads the cached images on the main thread. All writes go through the shared
 * SQLiteHelper instance, and updateVisible changes a single row's visible flag directly.
 */
package com.ha.mobi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ha.mobi.data.CashData;
import com.ha.mobi.util.MobiUtil;
import com.ha.sqlite.SQLiteHelper;
import com.ha.util.TextUtil;

import java.io.File;
import java.util.ArrayList;

public class LocalCashDB {

    private Context mContext;

    private LocalCashDB(Context context) {
        mContext = context;
    }

    /**
     * Each call returns a fresh instance bound to the given context; nothing is kept between
     * calls.
     */
    public static LocalCashDB with(Context context) {
        return new LocalCashDB(context);
    }

    /**
     * Does nothing for a null or empty list. The passed list is changed in the background: matched
     * entries are removed from it, so afterwards it holds only the entries that were inserted as
     * new.
     */
    public void update(final ArrayList<CashData> list) {
        if (list != null && list.size() != 0) {
            MobiUtil.parallelExecuteAsyncTask(new AsyncTask<Object, Void, ArrayList<String>>() {
                @SuppressWarnings("SuspiciousMethodCalls")
                @Override
                protected ArrayList<String> doInBackground(Object... objects) {
                    final ArrayList<String> imageList = new ArrayList<String>();
                    // select returns null rather than an empty list when the table has no rows.
                    // That sends control to the else branch, where every incoming entry is
                    // inserted.
                    final ArrayList<CashData> localList = LocalCashDB.this.select();
                    if (localList != null && localList.size() != 0) {
                        final ArrayList<CashData> deleteList = new ArrayList<CashData>();
                        final ArrayList<CashData> updateList = new ArrayList<CashData>();
                        for (CashData data : localList) {
                            boolean isExist = false;
                            // An index loop is used because a matched entry is removed by index.
                            // The break right after each removal stops the loop from going on over
                            // the shifted list.
                            for (int i = 0; i < list.size(); ++i) {
                                CashData cashData = list.get(i);
                                if (data.idx != null && cashData.idx != null && data.idx.equals(cashData.idx)) {
                                    isExist = true;

                                    if (TextUtils.isEmpty(data.visibleRule)){
                                        data.visibleRule = "";
                                    }

                                    if (TextUtils.isEmpty(cashData.visibleRule)){
                                        cashData.visibleRule = "";
                                    }

                                    // A changed visibleRule resets visibility: stored rule "A" and
                                    // incoming rule "B" make the entry visible again. Equal rules,
                                    // including both null or empty after the normalising above,
                                    // keep the stored visible flag.
                                    if (!data.visibleRule.equals(cashData.visibleRule)){
                                        cashData.visible = true;
                                    }else{
                                        cashData.visible = data.visible;
                                    }


                                    // 이미지가 변경된 쿠폰이면
                                    if (data.img != null && cashData.img != null && !data.img.equals(cashData.img)) {
                                        cashData.cache = CashData.downloadImage(mContext, cashData.img);
                                        // 이미지가 다운로드가 되지 않았으면 업데이트 취소
                                        if (TextUtils.isEmpty(cashData.cache)) {
                                            // Removing the entry from the incoming list keeps it
                                            // out of the insert. Because isExist is already true
                                            // it is not queued for deletion either, so the old row
                                            // stays unchanged.
                                            list.remove(i);
                                            break;
                                        }
                                        File file = TextUtils.isEmpty(data.cache) ? null : new File(data.cache);
                                        if (file != null && file.exists()) {
                                            file.delete();
                                        }
                                    }

                                    // Also covers an unchanged image when the incoming entry has
                                    // no cache path, so the matched row is not rewritten without a
                                    // path when downloadImage returns one.
                                    if (!TextUtils.isEmpty(cashData.img) && TextUtils.isEmpty(cashData.cache)) {
                                        cashData.cache = CashData.downloadImage(mContext, cashData.img);
                                    }
                                    if (!TextUtils.isEmpty(cashData.cache)) {
                                        imageList.add(cashData.cache);
                                    }
                                    updateList.add(cashData);
                                    list.remove(i);
                                    break;
                                }
                            }
                            // Stored rows whose idx is absent from the incoming list, or is null,
                            // are queued for deletion along with their cached files.
                            if (!isExist) {
                                deleteList.add(data);
                            }
                        }
                        // What remains in list at this point are the entries with no stored
                        // counterpart. Their images are fetched before the insert so the cache
                        // path is saved with the row.
                        for (CashData data : list) {
                            if (data != null && !TextUtils.isEmpty(data.img)) {
                                data.cache = CashData.downloadImage(mContext, data.img);
                                if (!TextUtils.isEmpty(data.cache)) {
                                    imageList.add(data.cache);
                                }
                            }
                        }
                        // The three writes take separate lists: leftover incoming entries are
                        // inserted, vanished stored rows are deleted and matched incoming entries
                        // are updated.
                        LocalCashDB.this.insert(list);
                        LocalCashDB.this.delete(deleteList);
                        LocalCashDB.this.updateProc(updateList);
                        return imageList;
                    } else {
                        // With no stored rows, every incoming entry is new and only an insert is
                        // needed.
                        for (CashData data : list) {
                            if (data != null && !TextUtils.isEmpty(data.img)) {
                                data.cache = CashData.downloadImage(mContext, data.img);
                                if (!TextUtils.isEmpty(data.cache)) {
                                    imageList.add(data.cache);
                                }
                            }
                        }
                        LocalCashDB.this.insert(list);
                        return imageList;
                    }
                }

                @Override
                protected void onPostExecute(ArrayList<String> images) {
                    super.onPostExecute(images);
                    if (images == null) {
                        return;
                    }
                    for (String image : images) {
                        CashData.preloadImage(mContext.getApplicationContext(), new File(image));
                    }
                }
            });
        }
    }

    /**
     * Reads every row of mobi_cash and converts each Bundle with CashData.valueOf, skipping rows
     * it rejects. It returns null when the table is empty, which update checks for. The lock is
     * taken on this instance only.
     */
    public ArrayList<CashData> select() {
        synchronized (this) {
            ArrayList<Bundle> bundles = SQLiteHelper.getInstance(mContext).select("mobi_cash");
            if (bundles == null || bundles.size() == 0) {
                return null;
            }
            ArrayList<CashData> dataList = new ArrayList<CashData>();
            for (Bundle bundle : bundles) {
                CashData data = CashData.valueOf(bundle);
                if (data != null) {
                    dataList.add(data);
                }
            }
            return dataList;
        }
    }

    /**
     * Entries that are null, lack an idx or produce no ContentValues are skipped. The remaining
     * rows go to SQLiteHelper in a single insert call.
     */
    private void insert(ArrayList<CashData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (CashData data : list) {
            if (data == null || TextUtils.isEmpty(data.idx)) {
                continue;
            }
            ContentValues cv = data.toContentValue();
            if (cv == null) {
                continue;
            }
            contentValuesList.add(cv);
        }
        SQLiteHelper.getInstance(mContext).insert("mobi_cash", contentValuesList);
    }

    /**
     * An empty idx is ignored. Otherwise the row matched by idx is written with the ContentValues
     * of a CashData that holds only idx and visible, through the same path as update's matched
     * entries.
     */
    public void updateVisible(String idx, boolean isVisible) {
        if (TextUtils.isEmpty(idx)) {
            return;
        }
        CashData data = new CashData();
        data.idx = idx;
        data.visible = isVisible;
        ArrayList<CashData> list = new ArrayList<CashData>();
        list.add(data);
        updateProc(list);
    }

    private void updateProc(ArrayList<CashData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<SQLiteHelper.UpdateData> updateList = new ArrayList<SQLiteHelper.UpdateData>();
        for (CashData data : list) {
            if (data == null || TextUtils.isEmpty(data.idx)) {
                continue;
            }
            ContentValues cv = data.toContentValue();
            if (cv == null) {
                continue;
            }
            // sqlEscapeString quotes the idx and doubles any single quote inside it, so idx O'1
            // gives the condition idx='O''1'.
            updateList.add(new SQLiteHelper.UpdateData(cv, "idx=" + DatabaseUtils.sqlEscapeString(data.idx)));
        }
        SQLiteHelper.getInstance(mContext).update("mobi_cash", updateList);
    }

    /**
     * Wraps one entry in a list so that single and bulk deletes share one path.
     */
    public void delete(CashData data) {
        ArrayList<CashData> list = new ArrayList<CashData>();
        list.add(data);
        delete(list);
    }

    /**
     * For each entry the cached image file is removed first; a failure there is printed and the
     * loop moves on. Entries without an idx lose their file but no row. If no idx was collected
     * the database is not touched; otherwise one statement removes all the rows through an IN list
     * of the escaped ids.
     */
    public void delete(ArrayList<CashData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<String> idxs = new ArrayList<String>();
        for (CashData data : list) {
            try {
                if (!TextUtils.isEmpty(data.cache)) {
                    File file = new File(data.cache);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (data != null && data.idx != null) {
                idxs.add(DatabaseUtils.sqlEscapeString(data.idx));
            }
        }
        if (idxs.size() == 0) {
            return;
        }
        SQLiteHelper.getInstance(mContext).delete("mobi_cash",
                "idx in (" + TextUtil.join(", ", idxs) + ")");
    }
}
