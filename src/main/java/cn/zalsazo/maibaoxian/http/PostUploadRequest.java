package cn.zalsazo.maibaoxian.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multipart POST: each file as a part named HttpConfig.UPLOAD_KEY_IMG, then the params text from
 * parseStringParams() as the part HttpConfig.UPLOAD_KEY_DATA. The reply is handed on as text.
 */
public abstract class PostUploadRequest extends Request<String> {
    private static final String BOUNDARY = "----MaiBaoXianBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    private final List<FileWrpper> mFiles;

    public PostUploadRequest(String url, List<FileWrpper> files, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mFiles = files;
    }

    /** Text sent under HttpConfig.UPLOAD_KEY_DATA. */
    protected abstract String parseStringParams();

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", System.getProperty("http.agent") + HttpConfig.getUserAgent());
        headers.put("Accept-Entry", "1");
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mFiles != null) {
                for (FileWrpper file : mFiles) {
                    bos.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + HttpConfig.UPLOAD_KEY_IMG
                            + "\"; filename=\"" + file.getUploadName() + "\"" + LINE_END
                            + "Content-Type: " + file.getMime() + LINE_END + LINE_END).getBytes("UTF-8"));
                    bos.write(file.getValue());
                    bos.write(LINE_END.getBytes("UTF-8"));
                }
            }
            String params = parseStringParams();
            bos.write(("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"" + HttpConfig.UPLOAD_KEY_DATA + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                    + (params == null ? "" : params) + LINE_END
                    + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
