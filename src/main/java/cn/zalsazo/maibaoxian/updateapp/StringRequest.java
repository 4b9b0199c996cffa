package cn.zalsazo.maibaoxian.updateapp;

/**
 * BaseRequest whose result is the reply text.
 */
public class StringRequest extends BaseRequest<String> {
    public StringRequest() {
    }

    @Override
    protected String parseResponse(String response) {
        return response;
    }
}
