/*
 * Fluent wrapper over an HttpURLConnection opened through OkHttpClient. Method and header setters
 * return this, a body is written either as a string through send or as a multipart form collected
 * by part, and code() or stream() completes the request. Order matters: headers and the progress
 * listener must be set before the output stream is opened. closeOutput, which code() calls, writes
 * any pending multipart body and closes the output before the response is read.
 */
package com.fentazo.auctions.svc;

import android.text.TextUtils;
import android.util.Base64;

import com.fentazo.auctions.util.RESTServerPrefs;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class RawHttpRequest {
    
    /**
     * Buffer size used for every RequestOutputStream.
     */
    private static final int BUFFER_SIZE = 1024*8; // 8KiB
    
    private HttpURLConnection mURLConnection;
    private OutputStream mOutputStream;

    private OutputStreamProgressListener mOutputStreamListener;
    private Multipart.Builder mMultipart;
    
    public RawHttpRequest(OkHttpClient client, String url) throws MalformedURLException {
        // Every request carries the app's User-Agent from RESTServerPrefs.
        mURLConnection = client.open(new URL(url));
        header("User-agent", RESTServerPrefs.getInstance().getUserAgentString());
    }
    
    public RawHttpRequest get() throws ProtocolException {
        mURLConnection.setRequestMethod("GET");
        return this;
    }
    
    public RawHttpRequest post() throws ProtocolException {
        mURLConnection.setRequestMethod("POST");
        return this;
    }

    public RawHttpRequest delete() throws ProtocolException {
        mURLConnection.setRequestMethod("DELETE");
        return this;
    }

    public RawHttpRequest header(String header, String value) {
        mURLConnection.setRequestProperty(header, value);
        return this;
    }
    
    public RawHttpRequest accepts(String value) {
        mURLConnection.setRequestProperty("Accept", value);
        return this;
    }
    
    public RawHttpRequest acceptsJson() {
        return accepts("application/json");
    }
    
    public RawHttpRequest authorization(String auth) {
        return header("Authorization", auth);
    }
    
    public RawHttpRequest basicAuth(String user, String password) {
        String userpassword = user + ":" + password;
        // NO_WRAP keeps Base64 from inserting line breaks, which would corrupt the header value.
        return authorization("Basic " + Base64.encodeToString(userpassword.getBytes(), Base64.NO_WRAP));
    }
    
    public RawHttpRequest bearerToken(String token) {
        return authorization("Bearer " + token);
    }
    
    public RawHttpRequest contentType(String contentType, String encoding) {
        // With an encoding, the header becomes e.g. "application/json;charset=UTF-8"; a null or
        // empty encoding leaves the charset out.
        if (!TextUtils.isEmpty(encoding)) {
            return header("Content-Type", contentType + ";charset=" + encoding);
        }
        else {
            return header("Content-Type", contentType);
        }
    }

    /**
     * Parts only accumulate here; the builder is created on first use as a form, and nothing is
     * written until closeOutput.
     */
    public RawHttpRequest part(final String name, final File file, final String mimeType) {
        if (mMultipart == null) {
            mMultipart = new Multipart.Builder();
            mMultipart.type(Multipart.Type.FORM);
        }
        mMultipart.addPart(new Part.Builder()
                .contentType(mimeType)
                .contentDisposition("form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"")
                .body(file)
                .contentEncoding("binary")
                .build());
        
        return this;
    }

    public interface OutputStreamProgressListener {
        public void onOutputStreamProgressUpdate(long bytesTransferred);
    }
    
    /**
     * Buffered stream that counts the bytes passed to it and reports the running total to an
     * optional listener.
     */
    static class RequestOutputStream extends BufferedOutputStream {

        private OutputStreamProgressListener mProgressListener;
        private long bytesTransferred = 0;
        
        public RequestOutputStream(OutputStream out, int size) {
            super(out, size);
        }

        public RequestOutputStream(OutputStream out, int size, OutputStreamProgressListener listener) {
            super(out, size);
            mProgressListener = listener;
        }

        /**
         * FilterOutputStream routes write(byte[]) to the three-argument write, so bytes are
         * counted once, there.
         */
        @Override
        public void write(byte[] buffer) throws IOException {
            super.write(buffer);
        }

        @Override
        public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
            super.write(buffer, offset, length);
            // Counts bytes accepted into the buffer, which can run ahead of bytes actually sent.
            bytesTransferred += length;
            if (mProgressListener != null) {
                mProgressListener.onOutputStreamProgressUpdate(bytesTransferred);
            }
        }
    }

    public RawHttpRequest setUploadProgressListener(OutputStreamProgressListener listener) {
        // The listener is read only when openOutput wraps the stream, so setting it later would
        // have no effect.
        if (mOutputStream != null) {
            throw new IllegalStateException("You must specify a listener before opening the outputs stream");
        }
        mOutputStreamListener = listener;
        return this;
    }
    
    public RawHttpRequest openOutput() throws IOException {
        // Idempotent: repeat calls reuse the existing stream. setDoOutput must precede
        // getOutputStream.
        if (mOutputStream == null) {
            mURLConnection.setDoOutput(true);
            if (mOutputStreamListener != null) {
                mOutputStream = new RequestOutputStream(mURLConnection.getOutputStream(), BUFFER_SIZE, mOutputStreamListener);
            }
            else {
                mOutputStream = new RequestOutputStream(mURLConnection.getOutputStream(), BUFFER_SIZE);
            }
        }
        return this;
    }
    
    public RawHttpRequest send(String data) throws IOException {
        openOutput();
        mOutputStream.write(data.getBytes());
        return this;
    }

    public RawHttpRequest closeOutput() throws IOException {

        // Multipart headers, including the boundary content type, are applied before openOutput
        // because the connection rejects header changes once output has started.
        if (mMultipart != null) {
            Multipart multipart = mMultipart.build();
            Map<String, String> multipartHeaders = multipart.getHeaders();
            for (String header : multipartHeaders.keySet()) {
                header(header, multipartHeaders.get(header));
            }
            
            openOutput();
            multipart.writeBodyTo(mOutputStream);
            mOutputStream.write(new String("\r\n").getBytes());
            
            // Cleared so that the repeated closeOutput calls made by code() and stream() do not
            // write the body twice.
            mMultipart = null;
        }
        
        // Closing flushes the buffer, and nulling the field makes later closeOutput calls skip
        // this step.
        if (mOutputStream != null) {
            mOutputStream.close();
            mOutputStream = null;
        }
        return this;
    }
    
    public int code() throws IOException {
        // The body must be complete and closed before the status can be requested.
        closeOutput();
        return mURLConnection.getResponseCode();
    }
    
    public InputStream stream() throws IOException {
        // HttpURLConnection's getInputStream throws for status codes of 400 and above, so those
        // bodies are read from the error stream instead.
        return code() < 400 ? mURLConnection.getInputStream() : mURLConnection.getErrorStream();
    }

}
