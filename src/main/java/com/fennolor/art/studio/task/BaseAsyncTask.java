package com.fennolor.art.studio.task;

import android.os.AsyncTask;

/**
 * The app's background task: work in doInBackground, results on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
