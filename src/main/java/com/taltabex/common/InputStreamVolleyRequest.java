package com.taltabex.common;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers the raw response body as bytes and stores the response headers in responseHeaders,
 * where the caller can read them after parsing.
 */
public class InputStreamVolleyRequest extends Request<byte[]>
{
    private final Response.Listener<byte[]> mListener;
    //headers of the last parsed response
    public  Map<String, String> responseHeaders;
    private Map<String, String> mParams;

    /**
     * Creates a new request with the given method.
     *  @param method the request {@link Method} to use
     * @param url URL to fetch the stream at
     * @param listener Listener to receive the byte array response
     * @param errorListener Error listener, or null to ignore errors
     * @param params request parameters
     */
    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        //this request would never use cache.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams()
    {
        // The map given to the constructor is returned as it is, so later changes the caller makes
        // to it are seen here.
        return mParams;
    }


    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        responseHeaders = response.headers;
        return Response.success(
                response.data,
                HttpHeaderParser.parseCacheHeaders(response)
        );
    }
}
