/*
 * Blocking HTTP helpers that report failure through sentinel strings instead of exceptions. They
 * cover a POST of an entity, a download into a file, a body-less POST read back as text, and a
 * chunked file upload. Callers compare the result with ERROR, or with SUCCESS for the file
 * downloads. The text methods otherwise return the response body itself. Each call builds its own
 * connection or client and runs on the calling thread; AsyncString moves RetrieveString onto an
 * AsyncTask background thread.
 */
package com.taltabex.common;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    /**
     * Only urls[0] is fetched and any further arguments are ignored; the body, or ERROR, becomes
     * the task result.
     */
    public static class AsyncString extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... urls) {
            Log.v("", " ASYNCTASK - doInBackground " +this.getClass().getSimpleName() + " REQUESTDEBUG: " + urls[0]);
            return HttpRequest.RetrieveString(urls[0]);
        }
    }


    /**
     * Callers compare results with these values; in the text methods ERROR takes the place of a
     * body.
     */
    public static final String ERROR = "nTrack_html_response_error";
    public static final String SUCCESS = "nTrack_htm_response_success";
    public static final String CANCELLED = "nTrack_htm_response_cancelled";

    /**
     * Returns the whole response body, or ERROR on any exception. Content-length comes from the
     * entity's length, and the entity's content-type header is copied by name and value. An entity
     * with no content type therefore throws inside the try and yields ERROR.
     */
    public static String Post( String address, HttpEntity data)
    {
        String jsonstr;

        try
        {
            HttpURLConnection conn = (HttpURLConnection)new URL(address).openConnection();

            // The read timeout is 310 s and the connect timeout 35 s, so a slow server can block
            // the calling thread for minutes.
            conn.setReadTimeout(310000);
            conn.setConnectTimeout(35000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.addRequestProperty("Content-length", "" + data.getContentLength());
            conn.addRequestProperty(data.getContentType().getName(), data.getContentType().getValue());

            OutputStream os = conn.getOutputStream();

            data.writeTo(conn.getOutputStream());

            os.close();

            conn.connect();
            conn.getResponseCode();

            // getInputStream throws for error statuses such as 404 or 500, so those responses end
            // in the catch as ERROR rather than returning their body.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader( is );
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line terminators, so a body made of the lines a and b comes back as
            // ab.
            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }
            reader.close();

            jsonstr = builder.toString();

            Log.i("HttpRequest", "Http request. Post result: " + jsonstr);
        }
        catch (Exception e)
        {
            //Not much we can do anyway...
            Log.e("HttpRequest", "Exception during POST. " + e.toString());
            e.printStackTrace();
            jsonstr = HttpRequest.ERROR;
        }

        if (jsonstr==null) //if content is null, we had an error
        {
            jsonstr = HttpRequest.ERROR;
        }

        return jsonstr;
    }

    /**
     * Copies the response into filedest in 4096-byte chunks and returns SUCCESS, or ERROR on a
     * non-200 status or any exception. The status check runs before the file is created. An
     * exception during the copy leaves the bytes already written in filedest. No timeouts are set.
     */
    public static String RetrieveFile (String address, File filedest)
    {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        try
        {
            URL url = new URL (address);

            connection = (HttpURLConnection)url.openConnection();

            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Log.e("RetrieveFile", "Server error: " + connection.getResponseCode() + ' ' + connection.getResponseMessage());
                return HttpRequest.ERROR;
            }

            input = connection.getInputStream();
            output = new FileOutputStream(filedest);

            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1)
            {
                output.write(data, 0, count);
            }
        }
        catch (Exception e)
        {
            Log.e("Retrieve file", e.toString());
            return HttpRequest.ERROR;
        }
        finally
        {
            // This block also runs after the early returns above, so the streams close and the
            // connection disconnects on every path; close failures don't change the result.
            try
            {
                if (output != null)
                {
                    output.close();
                }

                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException ignored) {
                //Do nothing... We're done.
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return HttpRequest.SUCCESS;
    }

    /**
     * Same contract as RetrieveFile but through the Apache client with default parameters;
     * ClientProtocolException and IOException both fall through to the ERROR return at the end.
     */
    public static String RetrieveFile_OLD (String address, File file_dest )
    {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(address);

        try
        {
            // Make http request
            HttpResponse httpresponse = httpclient.execute(httpget);

            // As in RetrieveFile, any status other than 200 returns before file_dest is opened.
            if (httpresponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
            {
                return HttpRequest.ERROR;
            }

            HttpEntity httpentity = httpresponse.getEntity();
            FileOutputStream output = new FileOutputStream(file_dest);
            httpentity.writeTo( output );
            output.close();

            return HttpRequest.SUCCESS;

        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }

        return HttpRequest.ERROR;
    }

    /**
     * Sends a POST with no body and returns the response body as text, with 10 s connect and
     * socket timeouts. A null address, a missing entity, a network error or an empty body gives
     * ERROR. The status code is not checked, so an error page's body comes back as is.
     */
    public static String RetrieveString (String phpaddress )
    {
        if (phpaddress == null)
        {
            return HttpRequest.ERROR;
        }

        String jsonstr;

        // Create a new HttpClient and Post Header
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

        // Spaces are not allowed in URLs
        phpaddress = phpaddress.replaceAll(" ", "%20");

        // Only spaces were encoded above: a b.php?q=x y is posted to as a%20b.php?q=x%20y, and
        // other characters pass through unchanged.
        HttpPost httppost = new HttpPost(phpaddress);

        try
        {
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            if (entity == null)
            {
                jsonstr = HttpRequest.ERROR;
            }
            else
            {
                jsonstr = EntityUtils.toString(entity);
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            jsonstr = HttpRequest.ERROR;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            jsonstr = HttpRequest.ERROR;
        }

        if (jsonstr.isEmpty())
        {
            jsonstr = HttpRequest.ERROR;
        }

        return jsonstr;
    }

    /**
     * Streams file_src as a chunked POST body of unknown length (-1) with content type
     * binary/octet-stream and returns the response body. A missing file gives ERROR before any
     * request is made. Unlike RetrieveString, an empty body comes back as an empty string.
     */
    public static String UploadFile(String url, File file_src)
    {


        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        try
        {
            InputStreamEntity inputstream = new InputStreamEntity( new FileInputStream(file_src), -1);

            inputstream.setContentType("binary/octet-stream");
            inputstream.setChunked(true);

            httppost.setEntity(inputstream);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return HttpRequest.ERROR;
        }

        String jsonstr;

        try
        {
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            if (entity == null)
            {
                jsonstr = HttpRequest.ERROR;
            }
            else
            {
                jsonstr = EntityUtils.toString(entity);
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            jsonstr = HttpRequest.ERROR;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            jsonstr = HttpRequest.ERROR;
        }
        catch (ParseException e){
            e.printStackTrace();
            jsonstr = HttpRequest.ERROR;
        }

        return jsonstr;
    }

}
