/*
 * Sends a form-encoded POST in the background. The constructor's params map becomes the body, and
 * the URL is the first argument to execute. The whole reply is read as one string. On the main
 * thread handleResponse tries to parse it as a JSON array. For action "enviamensaje" it removes an
 * alert-script wrapper and passes the text, or an error label when the reply is empty, to
 * MainActivity.showToast. errorMessage collects encoding, network and JSON failure text along the
 * way.
 */
package com.solviza.travelmedellin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solviza.travelmedellin.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormPostTask extends AsyncTask<String, Integer, String> {
    String action = "";
    Context context;
    /**
     * Collects failure text; the JSON handler appends to it, so it can hold more than one message.
     */
    String errorMessage = "";
    InputStream inputStream;
    String logTag = "";
    /**
     * Replaced by the constructor's map, so callers must pass a non-null map whose keys and values
     * are not null, or URLEncoder throws.
     */
    Map<String, String> params = new HashMap<>();

    @Override
    protected void onPreExecute() {
    }

    /**
     * action selects the reply handling in handleResponse; logTag is used for every log line.
     */
    public FormPostTask(Context context, String action, Map<String, String> params, String logTag) {
        this.context = context;
        this.action = action;
        this.params = params;
        this.logTag = logTag;
    }

    /**
     * Joins the reply lines with no separator and closes the stream at end of input.
     */
    private String readStream(InputStream is) throws IOException {
        Log.d(this.logTag, "convertInputStreamToString()");
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String responseString = "";
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                is.close();
                return responseString;
            }
            responseString = responseString + line;
        }
    }

    /**
     * Runs off the main thread. Every failure path returns "", never null.
     */
    @Override
    protected String doInBackground(String... strUrl) {
        // Delivered on the main thread to onProgressUpdate, which forwards to updateProgress.
        publishProgress(1);
        String urlParameters = "";
        try {
            for (Map.Entry<String, String> param : this.params.entrySet()) {
                String value = param.getValue();
                // Each pair is followed by '&', so {"msg": "a b"} becomes "msg=a+b&" with a
                // trailing '&'. HashMap iteration order is unspecified, so the pair order can
                // vary.
                urlParameters = urlParameters + URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                urlParameters = urlParameters + "&";
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected. If
            // it ran, the pairs built so far would still be sent.
            this.errorMessage = e.getMessage();
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl[0]).openConnection();
            // setDoOutput(true) is needed to open the request body with getOutputStream.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char. That loses nothing here, because
            // URLEncoder output is plain ASCII.
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            this.inputStream = new BufferedInputStream(urlConnection.getInputStream());
            if (this.inputStream != null) {
                return readStream(this.inputStream);
            }
            return "";
        } catch (MalformedURLException ex) {
            Log.d(this.logTag, "Excepcion 1 = " + ex.getMessage());
            this.errorMessage = ex.getMessage();
            // Returning "" sends an empty reply to handleResponse, which for "enviamensaje" shows
            // the query-error label.
            return "";
        } catch (IOException ex2) {
            Log.d(this.logTag, "Excepcion 2 = " + ex2.getMessage());
            this.errorMessage = ex2.getMessage();
            return "";
        }
    }

    /**
     * Runs on the main thread with the reply. The reply is never null, so trim always has a
     * string.
     */
    protected void handleResponse(String result) {
        Log.d(this.logTag, "Recibido del servidor = " + result);
        JSONObject json = null;
        result = result.trim();
        try {
            // Only the first element of a JSON array is taken. An empty or non-JSON reply adds the
            // parser message to errorMessage.
            json = new JSONArray(result).getJSONObject(0);
        } catch (JSONException e) {
            Log.d(this.logTag, "JSONException 2 " + e.getMessage());
            this.errorMessage += " " + e.getMessage();
        }
        // Any other action only logs and parses the reply.
        if (this.action.equals("enviamensaje")) {
            // The reply comes wrapped in an alert script; keep only the message text.
            result = result.replace("<script>alert('", "");
            // Both replacements are literal. If the server's wrapper differs by one character, the
            // text is shown with the script tags.
            result = result.replace("');document.location.href='contacto.php'</script>", "");
            Log.d(this.logTag, "Result 2 : " + result);
            // sin respuesta (el envío falló) se avisa el error y no un mensaje vacío
            MainActivity.showToast(result.isEmpty() ? this.context.getString(R.string.lbQueryError) : result);
        }
    }

    /**
     * Receives the value from publishProgress(1) on the main thread.
     */
    protected void updateProgress(Integer... progress) {
        Integer current = progress[0];
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }


}
