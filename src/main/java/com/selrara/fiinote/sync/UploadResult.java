/*
 * Posts a multipart form carrying the sync key, sync id, pid, tid and a list of attachment files,
 * streaming each file in chunks, and turns the server reply into an UploadResult. The key is read
 * under the SyncState lock, and the request is refused early when the key is missing or stale. The
 * caller's CancelCheck is polled after the output stream opens and after every chunk written; a
 * cancel disconnects and yields status 4, while HTTP failures and exceptions yield 3.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.SyncState;
import com.selrara.fiinote.io.AppUtils;
import com.selrara.fiinote.transfer.CancelCheck;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UploadResult extends SyncBase {
    // Values parsed from a successful upload response.
    public int flags;
    public int serverTime;
    public int serverRevision;

    // Builds an UploadResult with the given status code.
    private UploadResult(int statusCode) {
        // resultCode is inherited from SyncBase; the other fields stay 0 unless the status is 0.
        this.resultCode = statusCode;
    }

    // POST a multipart upload with metadata and one or more attachment files, then
    // parse the status and result values from the server response stream.
    public static UploadResult sendMultipart(String url,
                                             String tid,
                                             String pid,
                                             AttachmentInfo[] files,
                                             CancelCheck cancel) {
        SyncState si = SyncState.getInstance();
        if (si == null) {
            return new UploadResult(4);
        }
        String k;
        String id;
        synchronized (si.lock) {
            k = si.syncKey;
            id = si.getSyncId();
            // Uses the same key-missing and staleness test as SyncUploader.upload.
            if (k == null || si.isStale(604800000L))
                return new UploadResult(4);
        }

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        FileInputStream is = null;
        try {
            URL endpoint = new URL(url);
            conn = (HttpURLConnection) endpoint.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "text/plain");
            conn.setRequestProperty("Charset", "UTF-8");

            String boundary = "--------------------------2slde3sdls4sd";
            // This replaces the text/plain Content-Type set just above.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            StringBuffer sb = new StringBuffer();
            // Each text field is a boundary line, a header line, a blank line and then the value;
            // a null id, pid or tid is sent as the text null.
            sb.append("--" + boundary).append("\r\n");
            sb.append("Content-Disposition:form-data;" + "name=\"" + "u" + "\"" + "\r\n" + "\r\n");
            sb.append(k).append("\r\n");

            sb.append("--" + boundary).append("\r\n");
            sb.append("Content-Disposition:form-data;" + "name=\"" + "tok" + "\"" + "\r\n" + "\r\n");
            sb.append(id).append("\r\n");

            sb.append("--" + boundary).append("\r\n");
            sb.append("Content-Disposition:form-data;" + "name=\"" + "pid" + "\"" + "\r\n" + "\r\n");
            sb.append(pid).append("\r\n");

            sb.append("--" + boundary).append("\r\n");
            sb.append("Content-Disposition:form-data;" + "name=\"" + "tid" + "\"" + "\r\n" + "\r\n");
            sb.append(tid).append("\r\n");

            byte[] send = sb.toString().getBytes("utf-8");

            out = conn.getOutputStream();
            // Cancel is polled once the output stream is open, before any body bytes are written.
            if (cancel.check()) {
                conn.disconnect();
                return new UploadResult(4);
            }
            byte[] buffer = new byte[8192];
            out.write(send);

            int i = 0;
            while (true) {
                if (i < files.length) {
                    sb = new StringBuffer();
                    sb.append("--" + boundary).append("\r\n");
                    // The part name joins fileName and hash with a bar, while filename carries the
                    // local file's name.
                    sb.append("Content-Disposition:form-data;" + "name=\"" + files[i].fileName + "|" + files[i].hash + "\";" + "filename=" + "\"" + files[i].file.getName() + "\"" + "\r\n");
                    sb.append("Content-Type:application/octet-stream" + "\r\n" + "\r\n");

                    byte[] data = sb.toString().getBytes("utf-8");
                    out.write(data);
                    is = new FileInputStream(files[i].file);
                    int n;
                    // One 8192-byte buffer is reused for every file; when files is empty this loop
                    // writes nothing and only the closing boundary follows.
                    while ((n = is.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        if (cancel.check()) {
                            conn.disconnect();
                            return new UploadResult(4);
                        }
                    }
                    is.close();
                    out.write("\r\n".getBytes("utf-8"));
                    ++i;
                }
                else {
                    break;
                }
            }

            // The closing boundary ends with two extra dashes, as multipart/form-data requires.
            byte[] endData = ("--" + boundary + "--" + "\r\n").getBytes("utf-8");
            out.write(endData);
            out.flush();
            out.close();

            // Any HTTP status other than 200 returns 3 without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new UploadResult(3);
            }

            in = conn.getInputStream();
            int n = 0;
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // The shared SyncBase.copyBuffer serves as the read buffer, and the loop runs until
            // the stream reports its end.
            byte[] temp = SyncBase.copyBuffer;
            do {
                n = in.read(temp);
                if (n > 0) {
                    bo.write(temp, 0, n);
                }
            }
            while (n != -1);
            byte[] data = bo.toByteArray();

            int sv = SyncBase.parseStatus(data);

            UploadResult result = new UploadResult(sv);
            if (sv == 0) {
                // data[3] is a signed byte, so values 0x80 and above become negative ints; e.g.
                // 0xFF gives -1.
                result.flags = data[3];
                // serverTime and serverRevision are read as ints at offsets 4 and 8, so a success
                // reply must be at least 12 bytes long.
                result.serverTime = AppUtils.readInt(data, 4);
                result.serverRevision = AppUtils.readInt(data, 8);
            }
            return result;
        }
        catch (Exception ex) {
            // Exceptions, including a connect or read timeout after 30000 ms, return 3.
            if (conn != null)
                conn.disconnect();
            ex.printStackTrace();
            return new UploadResult(3);
        }
        finally {
            // finally closes whichever streams were opened and ignores errors, so the early cancel
            // returns also release the file being read.
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }
}
