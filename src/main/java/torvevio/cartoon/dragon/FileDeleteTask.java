/*
 * AsyncTask that deletes the file at the first path off the UI thread and passes File.delete's
 * result to a FileDeleteCallback on the UI thread. false covers both a missing file and a failed
 * delete.
 */
package torvevio.cartoon.dragon;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted)
    {
        callback.onDeleted(deleted);
    }
}
