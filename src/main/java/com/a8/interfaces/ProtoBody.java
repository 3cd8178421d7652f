/*
 * Supplies an untyped protocol body object, built with access to an Android Context.
 */
package com.a8.interfaces;

import android.content.Context;

public interface ProtoBody {
    Object getBody(Context context);
}
