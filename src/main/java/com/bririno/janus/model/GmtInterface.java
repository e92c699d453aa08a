/*
 * Contract for objects exposing a timestamp and a short GMT value obtained with a Context.
 */
package com.bririno.janus.model;

import android.content.Context;

interface GmtInterface {
    long getTimestamp();

    short getGmt(Context context);
}
