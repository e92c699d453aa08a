package com.bririno.janus.mjpeg;

import android.os.AsyncTask;

/**
 * Hands a stream URL to an MjpegView once the task runs; the view reads the stream on its own
 * thread. Run with (url).
 */
public class AsyncLoadMjpegVideo extends AsyncTask<String, Void, String> {

    private final MjpegView view;

    public AsyncLoadMjpegVideo(MjpegView view) {
        this.view = view;
    }

    @Override
    protected String doInBackground(String... params) {
        return params.length > 0 ? params[0] : null;
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null) {
            view.setSource(url);
        }
    }
}
