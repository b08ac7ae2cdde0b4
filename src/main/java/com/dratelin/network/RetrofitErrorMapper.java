/*
 * Turns Retrofit failures into this package's exceptions: 401, 404 and 500 responses become
 * UnauthorizedException, NotFoundException and ServerException, and a failure without a response
 * that Retrofit flags as a network error becomes NetworkException.
 */
package com.dratelin.network;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrofitErrorMapper implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        // Any other status, or a failure without a response that is not a network error, returns
        // the original RetrofitError.
        Throwable dispatchException = cause;
        Response response = cause.getResponse();
        if (response != null) {
            // The status exceptions get no cause, so the response is not kept.
            if (response.getStatus() == 401) {
                dispatchException = new UnauthorizedException();
            } else if (response.getStatus() == 404) {
                dispatchException = new NotFoundException();
            } else if (response.getStatus() == 500) {
                dispatchException = new ServerException();
            }
        } else if (cause.isNetworkError()) {
            dispatchException = new NetworkException(cause.getCause());
        }
        return dispatchException;
    }
}
