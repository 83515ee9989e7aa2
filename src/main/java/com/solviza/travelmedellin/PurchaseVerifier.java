/*
 * Checks a purchase code against a remote server and reacts in the UI. verifyPurchase builds a GET
 * query and, when a network is connected, starts PurchaseVerifyTask. The task reads "mensaje" and
 * "estado" from the JSON reply. On status "ok" it calls MainActivity.activatePlusPlan, maps known
 * server messages to localized strings, shows a Toast and hides MainActivity.progressBar. The
 * reply fields live on the outer instance, so each run on the same object starts from the previous
 * run's values.
 */
package com.solviza.travelmedellin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solviza.travelmedellin.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier {
    Context context;
    /**
     * status, serverMessage and toastMessage are never reset. After an unreadable reply, a second
     * run on the same object reuses the earlier status and toast text.
     */
    JSONObject responseJson;
    String lastMessage = "sin mensajes";
    String toastMessage = "";
    String status = "";
    String serverMessage = "";
    /**
     * Query parameters are appended directly after the '?'.
     */
    String baseUrl = "http://www.tourserver.example/home/server/consultasCompras.php?";

    /**
     * Non-static inner task, so it writes the outer fields. Its private constructor is reachable
     * from verifyPurchase because both belong to the same outer class.
     */
    private class PurchaseVerifyTask extends AsyncTask<String, Void, String> {
        private PurchaseVerifyTask() {
        }

        protected String doInBackground(String... params) {
            String response;
            Log.d(MainActivity.LOG_TAG, "doInBackground()");
            response = downloadUrl(params[0]);
            return response;
        }

        /**
         * Runs on the main thread with the reply, or "" after a download failure.
         */
        protected void onPostExecute(String result) {
            Log.d(MainActivity.LOG_TAG, "resultado compra : " + result);
            try {
                // An unparsable or empty reply throws here, so status and serverMessage keep their
                // earlier values; on a first run that is "". Because "mensaje" is read first, a
                // missing "mensaje" also leaves status unread.
                PurchaseVerifier.this.responseJson = new JSONObject(result);
                PurchaseVerifier.this.serverMessage = PurchaseVerifier.this.responseJson.getString("mensaje");
                PurchaseVerifier.this.status = PurchaseVerifier.this.responseJson.getString("estado");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(MainActivity.LOG_TAG, "JSONException 2");
            }
            // Case-sensitive, unlike the ad status check, so only lower-case "ok" counts.
            if (PurchaseVerifier.this.status.equals("ok")) {
                Log.d(MainActivity.LOG_TAG, PurchaseVerifier.this.serverMessage);
                // Runs on every "ok" reply, before and whether or not the message matches one of
                // the two texts.
                MainActivity.activatePlusPlan();
                // A message matching neither text leaves toastMessage unchanged, which may be ""
                // or an earlier text.
                if (PurchaseVerifier.this.serverMessage.equals("Compra registrada correctamente")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeOk01);
                } else if (PurchaseVerifier.this.serverMessage.equals("codigo de compra es valido")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeOk02);
                }
            } else {
                Log.d(MainActivity.LOG_TAG, PurchaseVerifier.this.serverMessage);
                // Each exact server text picks one of ten error strings. An unknown text shows no
                // new message.
                if (PurchaseVerifier.this.serverMessage.equals("id dispositivo es nulo")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError01);
                } else if (PurchaseVerifier.this.serverMessage.equals("nombre widget es nulo")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError02);
                } else if (PurchaseVerifier.this.serverMessage.equals("token es nulo")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError03);
                } else if (PurchaseVerifier.this.serverMessage.equals("no existe el widget")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError04);
                } else if (PurchaseVerifier.this.serverMessage.equals("la compra no pudo ser registrada")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError05);
                } else if (PurchaseVerifier.this.serverMessage.equals("Error en el registro de la compra")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError06);
                } else if (PurchaseVerifier.this.serverMessage.equals("el codigo de compra pertenece a otro dispositivo")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError07);
                } else if (PurchaseVerifier.this.serverMessage.equals("el codigo de compra pertenece a otra aplicacion")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError08);
                } else if (PurchaseVerifier.this.serverMessage.equals("el codigo de compra no es valido")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError09);
                } else if (PurchaseVerifier.this.serverMessage.equals("el codigo de compra no existe")) {
                    PurchaseVerifier.this.toastMessage = PurchaseVerifier.this.context.getString(R.string.lbComprasMensajeError10);
                }
            }
            // With toastMessage still at "", as on a first run with an unreadable reply, no Toast
            // appears.
            if (!PurchaseVerifier.this.toastMessage.isEmpty()) {
                Toast.makeText(PurchaseVerifier.this.context, PurchaseVerifier.this.toastMessage, Toast.LENGTH_LONG).show();
            }
            // Hidden on every path, so MainActivity.progressBar must exist before the reply
            // arrives.
            MainActivity.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Blocking GET that returns the body joined into one string. Any exception becomes "" with
     * nothing logged, so callers must run it off the main thread.
     */
    public String downloadUrl(String strUrl) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String response = "Did not work!";
            if (in != null) {
                return readStream(in);
            }
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    public PurchaseVerifier(Context context) {
        this.context = context;
    }

    /**
     * Joins the reply lines with no separator and closes the stream at end of input.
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

    /**
     * A null active network or an unconnected one both count as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true once the request has started, not when the purchase is confirmed. The outcome
     * arrives later through the task's Toast and the plan activation. Returns false after showing
     * the no-connection Toast.
     */
    public Boolean verifyPurchase(String receipt, String widgetName) {
        Log.d(MainActivity.LOG_TAG, "verificaVersionPlus()");
        Boolean purchased = false;
        Log.d(MainActivity.LOG_TAG, " id : " + receipt + " widget :" + widgetName);
        // receipt and widgetName are inserted unencoded, so they must already be URL-safe. For
        // example, "abc" and "plus" give baseUrl +
        // "consulta=consultaPlanA&device=abc&widget=plus&temp=null", where temp is the literal
        // text "null".
        String url = this.baseUrl.concat("consulta=consultaPlanA&").concat("device=" + receipt + "&").concat("widget=" + widgetName + "&").concat("temp=" + "null");
        this.lastMessage = url;
        Log.d(MainActivity.LOG_TAG, url);
        if (isNetworkAvailable(context)) {
            PurchaseVerifyTask purchaseTask = new PurchaseVerifyTask();
            purchaseTask.execute(new String[]{url});
            return true;
        }
        String message = context.getResources().getString(R.string.lbNoInternetConnection);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Log.d(MainActivity.LOG_TAG, message);
        return purchased;
    }
}
