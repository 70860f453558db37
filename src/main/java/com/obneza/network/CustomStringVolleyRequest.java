/*
 * A Volley StringRequest that always uses POST and sends the map it was given as its form
 * parameters.
 */
package com.obneza.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A form POST whose answer is the body as a String. */
public class CustomStringVolleyRequest extends StringRequest {

    private final Map<String, String> params;

    public CustomStringVolleyRequest(String url, Map<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
