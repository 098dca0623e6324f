package com.ha.webkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.database.Cursor;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A page's file upload (HaJavaScript.uploadFile): the user picks a file, it is posted as
 * multipart/form-data under the page's field name to the page's address, and the page's done
 * function gets the server's answer (its fail function the error). The pick comes back through
 * the activity's onActivityResult to HaWebView.onActivityResult.
 */
public class FileUploadUtil {
	public static final int REQUEST_CODE = 370;

	/**
	 * One pending upload at a time: a new call replaces the values of the last one.
	 */
	private static String sFieldName, sUploadServerUrl, sDoneFunction, sFailFunction;

	public static void uploadFileInWebView(Activity activity, String fieldName, String uploadServerUrl, String doneFunctionName, String failFunction) {
		sFieldName = fieldName;
		sUploadServerUrl = uploadServerUrl;
		sDoneFunction = doneFunctionName;
		sFailFunction = failFunction;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
	}

	static void onActivityResult(final WebView webView, int resultCode, Intent data) {
		// The address is cleared here, so each pick is handled once and a result with nothing
		// pending does nothing.
		if (sUploadServerUrl == null)
			return;
		final String field = sFieldName, server = sUploadServerUrl, done = sDoneFunction, fail = sFailFunction;
		sUploadServerUrl = null;
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			// No file picked, or the pick was cancelled: the fail function gets "canceled".
			callFunction(webView, fail, "canceled");
			return;
		}
		final Uri file = data.getData();
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				try {
					return new String[]{done, upload(webView, file, field, server)};
				} catch (Exception e) {
					// Any error goes to the fail function with its message; a null message becomes
					// the text "null".
					return new String[]{fail, String.valueOf(e.getMessage())};
				}
			}

			@Override
			protected void onPostExecute(String[] result) {
				// Runs on the main thread, where the WebView is called.
				callFunction(webView, result[0], result[1]);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static String upload(WebView webView, Uri file, String field, String server) throws Exception {
		String name = "file";
		// The provider's display name is the file name; "file" when it gives none.
		Cursor cursor = webView.getContext().getContentResolver().query(file, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null)
				name = cursor.getString(0);
			cursor.close();
		}
		String type = webView.getContext().getContentResolver().getType(file);
		String boundary = "----HaUpload" + System.currentTimeMillis();

		HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
		connection.setDoOutput(true);
		// Chunked, so the file is sent as it is read, without its length first.
		connection.setChunkedStreamingMode(0);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name
				+ "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = webView.getContext().getContentResolver().openInputStream(file);
		copy(in, out);
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();

		int code = connection.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// For codes of 400 and above the body is on the error stream, which can be null.
		InputStream answer = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (answer != null) {
			copy(answer, body);
			answer.close();
		}
		connection.disconnect();
		// The body is read and the connection closed before this throw; the fail function gets
		// only the code.
		if (code >= 400)
			throw new Exception("HTTP " + code);
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		// Reads until the end of the stream.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
	}

	/** Calls the page's function with one string argument. */
	private static void callFunction(WebView webView, String function, String value) {
		if (function == null || function.length() == 0)
			return;
		// quote turns the value into a JavaScript string literal, so quotes in the answer stay
		// inside it.
		webView.loadUrl("javascript:" + function + "(" + JSONObject.quote(value) + ");");
	}
}
