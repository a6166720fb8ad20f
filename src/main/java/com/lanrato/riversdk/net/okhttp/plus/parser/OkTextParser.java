package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parser that reads the whole response body as text (charset from the Content-Type, UTF-8 when
 * none is given). A response without a body gives null.
 */
public class OkTextParser extends OkBaseParser<String> {

    public OkTextParser() {
    }

    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        // string() reads the whole body into memory and closes it, so it can be called only once
        // per response.
        return body == null ? null : body.string();
    }
}
