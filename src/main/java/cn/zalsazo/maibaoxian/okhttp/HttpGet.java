package cn.zalsazo.maibaoxian.okhttp;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous GET through OkHttp.
 */
public class HttpGet {
    public static class Builder {
        private final Request.Builder mRequest = new Request.Builder().get();
        private OkHttpClient mClient;

        public Builder url(String url) {
            mRequest.url(url);
            return this;
        }

        /** Adds every header of the map (null adds none). */
        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        mRequest.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            return this;
        }

        public Builder header(String name, String value) {
            if (name != null && value != null) {
                mRequest.header(name, value);
            }
            return this;
        }

        /** Client to send with; OkHttp.getClient() when none is given. */
        public Builder httpClient(OkHttpClient client) {
            mClient = client;
            return this;
        }

        /** Sends the request; the callback gets the reply on OkHttp's thread. */
        public Call build(Callback callback) {
            Call call = (mClient != null ? mClient : OkHttp.getClient()).newCall(mRequest.build());
            call.enqueue(callback);
            return call;
        }
    }
}
