package com.dravitor.android.asyncs;

import android.os.AsyncTask;

import com.dravitor.android.network.models.Result;

import java.net.SocketTimeoutException;

import retrofit.RetrofitError;

/**
 * Base of every network task. doInBackground returns the NetworkClient Result, and onPostExecute
 * hands it to exactly one callback on the main thread: onTimeout when the socket timed out,
 * onFailure for any other error, onEmptyResult when there is no Result or no model, and onSuccess
 * otherwise (an empty list is a success). A cancelled task calls none of them.
 */
public abstract class BaseRestAsync<Params, T> extends AsyncTask<Params, Void, Result<T>> {

    @Override
    protected void onPostExecute(Result<T> result) {
        if (result == null) {
            onEmptyResult();
        } else if (result.getError() != null) {
            RetrofitError error = result.getError();
            if (error.getKind() == RetrofitError.Kind.NETWORK && error.getCause() instanceof SocketTimeoutException) {
                onTimeout();
            } else {
                onFailure(error);
            }
        } else if (result.getModel() == null) {
            onEmptyResult();
        } else {
            onSuccess(result.getModel());
        }
    }

    public abstract void onSuccess(T model);

    public abstract void onFailure(RetrofitError error);

    public abstract void onTimeout();

    public abstract void onEmptyResult();
}
