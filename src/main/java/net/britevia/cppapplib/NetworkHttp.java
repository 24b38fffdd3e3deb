/*
 * Performs one HTTP request off the UI thread and reports the outcome to native code through
 * addToQueue, keyed by the handle p. A successful read queues state 1 with the status, a header
 * string and the body bytes; an IOException queues state 0 with status 0, an empty header and a
 * null body. Keep-screen-on is set at the start and cleared in the finally block, on the UI thread
 * both times.
 */
package net.britevia.cppapplib;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkHttp extends AsyncTask<String, Integer, Integer>  {
    private long p;
    private String url;
    private String method;
    private String params;
    private Activity activity;
    NetworkHttp(long p, String url, String method, String params, Activity activity) {
        this.p = p;
        this.url = url;
        this.method = method;
        this.params = params;
        this.activity = activity;
    }
    
    /**
     * The varargs contents are not read; every input comes from the constructor fields.
     * this.method and this.params must be non-null, because only IOException is caught.
     */
    protected Integer doInBackground(String... contents) {
        class TaskPre implements Runnable {
            Activity activity;
            TaskPre(Activity activity) {
                this.activity = activity;
            }
            public void run() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        activity.runOnUiThread(new TaskPre(activity));
        HttpURLConnection con = null;
        // The value stays -1 if an exception is thrown before getResponseCode, and that -1 is what
        // the catch blocks return.
        int status = -1;
        try {
            String s = this.url;
            if ((this.method.equals("GET")) && this.params.length() > 0) {
                s += "?" + this.params;
            } 
            URL url = new URL(s);
            con = (HttpURLConnection) url.openConnection();  
           
            con.setRequestMethod(this.method);
            // setDoOutput must come before getOutputStream, and the params are written as the POST
            // body before connect.
            if (this.method.equals("POST")) {
                con.setDoOutput(true);
                PrintWriter printWriter = new PrintWriter(con.getOutputStream());
                printWriter.print(this.params);
                printWriter.close();
            }
            con.connect();
            
            status = con.getResponseCode();
            Map<String, List<String>> headers = con.getHeaderFields();
            Iterator<String> headerIt = headers.keySet().iterator();
            // Headers are joined as key, a full-width colon, then the value list's toString, each
            // entry ending in "\r", for example "Content-Type：[text/html]\r".
            String header = "";
            while (headerIt.hasNext()) {
                String headerKey = headerIt.next();
                header += headerKey + "：" + headers.get(headerKey) + "\r";
            }
            
            // HttpURLConnection throws from getInputStream for error statuses (400 and up). Such
            // responses therefore reach the catch and are queued as state 0 with status 0, even
            // though status was already read.
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            byte[] bodyByte = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1, copying only positive counts.
            do {
                len = in.read(bodyByte);
                if(len > 0){
                    out.write(bodyByte, 0, len);
                }
            } while (len >= 0);
            byte[] body = out.toByteArray();
            // The result is queued before in.close(). A failing close is ignored, so p gets no
            // second, failed result.
            addToQueue(p, 1, status, header, body);
            try {
                in.close();
            } catch (IOException e) {
            }
            
            return status;
        } catch (SocketTimeoutException e) {
            addToQueue(p, 0, 0, "", null);
            return status;
        } catch (IOException e) {
            addToQueue(p, 0, 0, "", null);
            return status; 
        } finally{
            // The finally block runs on every path, after the return value is fixed. It
            // disconnects when a connection was opened and posts the clearing of keep-screen-on.
            if(con != null){
                con.disconnect();
            }
            class Task implements Runnable {
                Activity activity;
                Task(Activity activity) {
                    this.activity = activity;
                }
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
            activity.runOnUiThread(new Task(activity));
        }
    }

    public native void addToQueue(long p, int state, int status, String header, byte[] body); 
}
