package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Base of the response parsers: turns a successful (2xx) response into the value T handed to the
 * callback. It runs on the network thread and may read the body; the caller closes the response.
 */
public abstract class OkBaseParser<T> {

    /**
     * Exceptions thrown here go to onFailure; the returned value may be null.
     */
    public abstract T parse(Response response) throws IOException;
}
