/*
 * Loads a banner ad from a remote server, shows it in a shared ImageView and reports clicks back.
 * requestAd builds a query URL and starts AdRequestTask. When the JSON status is OK, that task
 * stores the ad id and link in static fields and starts ImageDownloadTask to fill adImageView.
 * clickAd later reads the static adId to build its click URL. Each task fetches on a background
 * thread and finishes on the main thread, and each step overwrites lastUrl with a URL, a status
 * text or a server reply.
 */
package com.solviza.travelmedellin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solviza.travelmedellin.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Created when the class loads, so getInstance hands every caller the same object.
     */
    private static AdManager instance = new AdManager();
    /**
     * Must be set before a successful ad reply arrives, because AdRequestTask passes it to
     * ImageDownloadTask and changes its visibility.
     */
    public static ImageView adImageView;
    /**
     * True only after an ad image decoded; a failed request or image sets it back to false.
     */
    public static Boolean adLoaded = false;
    /**
     * Starts as "0" and changes only when an ad reply with status OK carries an id, so clicks
     * before that send id 0.
     */
    public static String adId = "0";
    public static String adLink = "";

    String appName = "travelmedellinandroid";
    /**
     * Field initializers run in declaration order, so appName is already set here; moving appName
     * below would put "null" into the query.
     */
    String adUrl = "http://www.tourserver.example/home/server/consultasPublicidad2.php?consulta=publicidad&aplicacion="+
            this.appName + "&div=siteAd&tipo=0";
    String clickUrl = "http://www.tourserver.example/home/server/consultasPublicidad2.php?consulta=click&aplicacion="
            + this.appName + "&idaviso=";

    Context context;
    View adContainer;
    /**
     * Holds the last request URL, status text or click reply, whichever step ran most recently.
     */
    String lastUrl = "";

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * readLine drops line terminators and the loop joins the lines with no separator, so a reply
     * on lines "[{a}" and ",{b}]" becomes "[{a},{b}]". The stream is closed once the end is
     * reached.
     */
    private static String readStream(InputStream is) throws IOException {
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

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLastUrl(String url) {
        this.lastUrl = url;
    }

    /**
     * dimx and dimy are appended unencoded. For example, "320" and "50" add "&cx=320&cy=50" to
     * adUrl.
     */
    public void requestAd(String dimx, String dimy) {
        Log.d(MainActivity.LOG_TAG, "pedirPublicidad()");
        String adrequestUrl = this.adUrl;
        adrequestUrl = adrequestUrl.concat("&cx=").concat(dimx);
        adrequestUrl = adrequestUrl.concat("&cy=").concat(dimy);
        // AsyncTask.execute must be called from the main thread; the fetch then runs in
        // doInBackground.
        AdRequestTask adRequestTask = new AdRequestTask();
        adRequestTask.execute(adrequestUrl);
        // Runs before the task's onPostExecute, which is posted to the main thread; that handler
        // later replaces this value with its status text.
        this.lastUrl = adrequestUrl;
        Log.d(MainActivity.LOG_TAG, adrequestUrl);
    }

    /**
     * Blocking GET that returns the whole body as one string. Any exception is logged and turned
     * into "". Callers must run it off the main thread, as the tasks here do.
     */
    public String fetchUrl(String strUrl) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            if (in != null) {
                return readStream(in);
            }
            return "Did not work!";
        } catch (Exception e) {
            Log.d(MainActivity.LOG_TAG, "Exception = " + e.getLocalizedMessage());
            // The empty reply makes AdRequestTask's JSONArray parse fail, so statusMessage stays
            // "" and the ad is marked not loaded.
            return "";
        }
    }

    /**
     * Uses the static adId from the last OK ad reply. For example, id "17" with "320" and "50"
     * gives clickUrl + "17&cx=320&cy=50".
     */
    public void clickAd(String dimx, String dimy) {
        Log.d(MainActivity.LOG_TAG, "clickPublicidad()");
        String strUrl = clickUrl;
        strUrl = strUrl.concat(adId);
        strUrl = strUrl.concat("&cx=").concat(dimx);
        strUrl = strUrl.concat("&cy=").concat(dimy);
        AdClickTask adClickTask = new AdClickTask(this.adContainer, this.context);
        adClickTask.execute(strUrl);
        // Later replaced by the server's click reply in AdClickTask.onPostExecute.
        this.lastUrl = strUrl;
    }

    /**
     * Non-static inner task, so it can write AdManager's lastUrl. Its own adId and adLink fields
     * shadow the outer static ones.
     */
    private class AdRequestTask extends AsyncTask<String, Void, String> {
        JSONObject statusJson;
        JSONObject adJson;
        JSONArray adArray;
        String statusMessage = "";
        String statusText = "";
        String adId = "";
        String adLink = "";
        String imageUrl = "";

        public AdRequestTask() {

        }

        protected String doInBackground(String... strUrl) {
            return fetchUrl(strUrl[0]);
        }

        /**
         * Runs on the main thread with the fetched body, or "" on failure.
         */
        protected void onPostExecute(String result) {
            // The first element carries the status, the second one the ad data.
            try {
                this.adArray = new JSONArray(result);
                this.statusJson = this.adArray.getJSONObject(0);
                this.statusMessage = this.statusJson.getString("mensaje");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(MainActivity.LOG_TAG, "JSONException 2");
            }
            // Upper-casing lets "ok", "Ok" and "OK" all pass. An unparsed reply leaves
            // statusMessage at "" and takes the else branch.
            if (this.statusMessage.toUpperCase(new Locale("es")).equals("OK")) {
                this.statusText = "Publicidad Ok";
                try {
                    // A missing field returns early, so adLoaded, the static ad data and lastUrl
                    // keep their earlier values.
                    this.adJson = this.adArray.getJSONObject(1);
                    this.adId = this.adJson.getString("id");
                    this.adLink = this.adJson.getString("link");
                    this.imageUrl = this.adJson.getString("imagen");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Log.d(MainActivity.LOG_TAG, "JSONException 2");
                    // sin los datos del aviso no se pide imagen ni se muestra la publicidad
                    return;
                }
                // Class-qualified because the task's own adId field shadows the static one.
                AdManager.adId = this.adId;
                this.adLink = this.adLink.replace("\\", "");
                this.adLink = "http://".concat(this.adLink);
                AdManager.adLink = this.adLink;
                // Keeps only the file name after the last '/'. "img/ads/banner.png" becomes
                // "banner.png". With no '/', lastIndexOf gives -1, so the start is 0 and the whole
                // value is kept.
                this.imageUrl = this.imageUrl.substring(this.imageUrl.lastIndexOf('/') + 1, this.imageUrl.length());
                this.imageUrl = "http://www.tourserver.example/home/server/publicidad/" + this.imageUrl;
                this.statusText = this.imageUrl;
                Log.d(MainActivity.LOG_TAG, "url Imagen = " + this.imageUrl);
                new ImageDownloadTask(adImageView).execute(this.imageUrl);
                // Shown at once; ImageDownloadTask hides it again if no bitmap is decoded.
                adImageView.setVisibility(View.VISIBLE);
            } else {
                this.statusText = "No se cargo publicidad";
                adLoaded = false;
            }
            // lastUrl ends as the image URL, or "No se cargo publicidad" when the status was not
            // OK.
            AdManager.this.lastUrl = this.statusText;
        }
    }

    /**
     * Downloads one image off the main thread and puts it into the given ImageView.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public ImageDownloadTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... strUrl) {
            String urldisplay = strUrl[0];
            try {
                InputStream in = new URL(urldisplay).openStream();
                try {
                    // decodeStream yields null when the bytes are not a decodable image, and that
                    // null takes the same path as a failed download.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A null bitmap clears the view's image and hides it.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            // sin imagen descargada no se muestra la publicidad
            bmImage.setVisibility(result != null ? View.VISIBLE : View.GONE);
            adLoaded = result != null;
            Log.d(MainActivity.LOG_TAG, "DownloadImageTask.onPostExecute. Publicidad fué pedida. " + adLoaded);
        }
    }

    /**
     * Sends the click request in the background. Its onPostExecute uses only the reply.
     */
    private class AdClickTask extends AsyncTask<String, Void, String> {
        View clickView;
        Context clickContext;

        public AdClickTask(View view, Context context) {
            this.clickView = view;
            this.clickContext = context;
        }

        protected String doInBackground(String... strUrl) {
            return fetchUrl(strUrl[0]);
        }

        protected void onPostExecute(String result) {
            Log.d(MainActivity.LOG_TAG, result);
            // The click reply, or "" on failure, replaces lastUrl.
            AdManager.this.setLastUrl(result);
        }
    }
}
