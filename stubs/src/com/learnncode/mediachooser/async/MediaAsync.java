/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.async;

import android.os.AsyncTask;

/** Loads media off the UI thread. */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
