package com.eldatec.nytestprep.nav;

import android.os.AsyncTask;

/**
 * Base of the download tasks: all that they override and call is AsyncTask's.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
