/*
 * Fetches facts for one date from a web service and stores them in the facts table through the
 * content provider. An intent carrying the date as a string is handled on the service's worker
 * thread, which hands the date to ConstructRequest. That task collects the ids already stored for
 * the date, builds a JSON body whose scalar fields pass through MCrypt, and posts it with Ion.
 * When the response arrives, ProcessFactsResponse runs it through MCrypt.decrypt, parses the JSON
 * and inserts one row per returned fact. Encryption, network and decryption errors are logged
 * rather than retried or reported back.
 */
package com.beltelin.agecalc.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.provider.AgeCalcQueries;
import com.beltelin.agecalc.util.MCrypt;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Service_FetchFacts extends IntentService {
    private static final String TAG = "Service_FetchFacts";
    private final static String ACTION_FETCH_FACTS = "com.beltelin.agecalc.services.action.ACTION_FETCH_FACTS";
    private final static String EXTRA_TRIVIADATE = "com.beltelin.agecalc.services.extra.EXTRA_TRIVIADATE";

    public Service_FetchFacts() {
        super("Service_FetchFacts");
    }

    /**
     * Starts this service to perform action FETCH_FACTS with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     *
     * @param _triviadate the date, as an integer string, whose facts are fetched
     */

    public static void startActionFetchFacts(Context context, String _triviadate) {
        // IntentService queues each start, so intents for several dates are handled one after
        // another on the same worker thread.
        Intent intent = new Intent(context, Service_FetchFacts.class);
        intent.setAction(ACTION_FETCH_FACTS);
        intent.putExtra(EXTRA_TRIVIADATE, _triviadate);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FETCH_FACTS.equals(action)) {
                final String _triviadate = intent.getStringExtra(EXTRA_TRIVIADATE);
                handleActionFetchFacts(_triviadate);
            }
        }
    }
    private void handleActionFetchFacts(String _triviadate) {
        ConstructRequest task = new ConstructRequest();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric date, so the
        // extra must hold a plain integer string; onHandleIntent returns as soon as the task is
        // queued, and the fetch runs on the AsyncTask executor.
        task.execute(Integer.parseInt(_triviadate));

    }

    private class ConstructRequest extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... requestDate) {
            // Column 0 is _id, the only column in PROJECTION_ONLY_IDS.
            int col = 0;
            Cursor allFactsForThisDate = getContentResolver().query(AgeCalcContract.Facts.CONTENT_URI,
                    AgeCalcQueries.FactsQuery.PROJECTION_ONLY_IDS,
                    AgeCalcContract.Facts.F_date + " = " + requestDate[0],
                    null, null);
            List<String> arrExistingFacts = new ArrayList<String>();
            // Seeding "0" keeps the existing array non-empty: with no stored facts it is ["0"],
            // and with stored ids 5 and 9 it is ["0","5","9"].
            arrExistingFacts.add("0");
            // ContentResolver.query can return null, for example when no provider answers the URI,
            // and the list then holds only the seed.
            if (allFactsForThisDate != null) {
                while (allFactsForThisDate.moveToNext()) {
                    arrExistingFacts.add(allFactsForThisDate.getString(col));
                }
                allFactsForThisDate.close();
            }
            Gson gson = new Gson();
            // The TypeToken gives Gson the full List<String> type, so each id becomes a JSON
            // string element.
            JsonElement element = gson.toJsonTree(arrExistingFacts,
                    new TypeToken<List<String>>() {

                    }.getType());
            JsonArray jsonArrayExisting = element.getAsJsonArray();
            JsonObject jsonObject = new JsonObject();
            MCrypt mcrypt;
            // If any step here throws, the trace is printed and the request is still sent with
            // only the properties added before the failure; existing is added last, so it is the
            // first to be missing.
            try {
                mcrypt = new MCrypt();
                jsonObject.addProperty("date", MCrypt.bytesToHex(mcrypt.encrypt(requestDate[0].toString())));
                jsonObject.addProperty("request_version", MCrypt.bytesToHex(mcrypt.encrypt("1")));
                jsonObject.addProperty("key", MCrypt.bytesToHex(mcrypt.encrypt("YOUR_SERVICE_KEY")));
                jsonObject.add("existing", jsonArrayExisting);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ion performs the post asynchronously, so doInBackground returns at once and the
            // response is handled later in the callback.
            Ion.with(getApplicationContext(), "http://facts.example/birthdayfacts/services/listener.php")
                    .setStringBody(jsonObject.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String response) {
                            // A successful response starts a second task so decryption and inserts
                            // run in its doInBackground; a failure is only logged.
                            if (e == null) {
                                ProcessFactsResponse task = new ProcessFactsResponse();
                                task.execute(response);
                            } else {
                                Log.e(TAG, "ION : " + e.getMessage());
                            }
                        }
                    });
            return null;

        }
    }

    private class ProcessFactsResponse extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... responses) {
            // decryptResponse returns null when decryption throws, which ends the task without
            // inserting anything.
            responses[0] = decryptResponse(responses[0]);
            if (responses[0] == null) {
                return null;
            }
            responses[0] = responses[0].trim();
            JsonParser parser = new JsonParser();
            // The body is expected to be an object with a facts array whose elements each wrap a
            // fact object; numeric fields arrive as strings and are converted with
            // Integer.parseInt.
            JsonObject JSobject = (JsonObject) parser.parse(responses[0]);
            JsonArray JSArray = JSobject.getAsJsonArray("facts");
            // One ContentValues is reused across iterations; each pass writes all seven keys, so
            // no value from the previous fact carries over.
            ContentValues values = new ContentValues();
            JsonObject rec_obj;
            for (int i = 0; i < JSArray.size(); i++) {
                rec_obj = (JsonObject) JSArray.get(i);
                rec_obj = rec_obj.getAsJsonObject("fact");
                values.put("_id", Integer.parseInt(rec_obj.get("fact_id").getAsString()));
                values.put("fact_date", rec_obj.get("fact_date").getAsString());
                values.put("fact_year", Integer.parseInt(rec_obj.get("fact_year").getAsString()));
                values.put("fact_type", Integer.parseInt(rec_obj.get("fact_type").getAsString()));
                values.put("fact_significant", Integer.parseInt(rec_obj.get("fact_significant").getAsString()));
                values.put("fact_text", rec_obj.get("fact_text").getAsString());
                values.put("fact_image", rec_obj.get("fact_image").getAsString());
                // Each fact is inserted separately through the facts collection URI, so the
                // provider notifies observers once per row.
                getContentResolver().insert(AgeCalcContract.Facts.CONTENT_URI, values);
            }

            return null;
        }
        private String decryptResponse(String response) {
            String decrypted = null;
            try {

                MCrypt mcrypt = new MCrypt();
                // new String uses the platform default charset, which is UTF-8 on Android.
                decrypted = new String(mcrypt.decrypt(response));
            } catch (Exception ex) {
                Log.e(TAG, "decryptResponse - " + ex.getMessage());
            }
            return decrypted;
        }
    }
}
