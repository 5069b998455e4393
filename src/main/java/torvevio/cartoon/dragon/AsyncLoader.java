/*
 * Background task that fetches a stream server's status page and turns it into a StreamStatus for
 * a MetadataCallback. doInBackground runs off the UI thread and never throws: any failure gives
 * StreamStatus.empty(). onPostExecute then hands the result to the callback on the UI thread
 * unless the task was cancelled.
 */
package torvevio.cartoon.dragon;

import android.net.Uri;
import android.os.AsyncTask;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

final class AsyncLoader extends AsyncTask<String, Void, StreamStatus> implements MetadataTaskListener {
    private final MetadataCallback callback;

    AsyncLoader(MetadataCallback metadataCallback) {
        callback = metadataCallback;
    }

    // Reads the SHOUTcast v1 status page: <body>current,status,peak,max,unique,bitrate,song title</body>
    @Override
    protected final StreamStatus doInBackground(String... params) {
        try {
            Uri uri = Uri.parse(params[0]);
            URL url = new URL("http", uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response as one token.
                String page = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                // A limit of 7 keeps commas inside the song title: "1,1,5,100,3,128,Artist, Song"
                // gives v[6] = "Artist, Song".
                String[] v = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>")).split(",", 7);
                int[] n = new int[6];
                // A non-numeric field, or fewer than seven fields, throws and falls through to the
                // catch below.
                for (int i = 0; i < 6; i++) {
                    n[i] = Integer.parseInt(v[i].trim());
                }
                return new StreamStatus(n[0], n[1], n[2], n[3], n[4], n[5], v[6]);
            } finally {
                // Runs whether parsing succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return StreamStatus.empty();
        }
    }

    @Override
    protected final void onPostExecute(StreamStatus status) {
        // A cancelled task drops its result instead of calling back.
        if (!isCancelled()) {
            callback.onMetadataReceived(status);
        }
    }
}
