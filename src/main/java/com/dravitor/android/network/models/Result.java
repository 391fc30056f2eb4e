/*
 * Carries the outcome of a call: either a model of type T or the RetrofitError it failed with.
 */
package com.dravitor.android.network.models;

import retrofit.RetrofitError;

public class Result<T> {

    private T mModel;
    private RetrofitError mError;

    /**
     * Each constructor sets one side and leaves the other null; the setters can fill both.
     */
    public Result(T model) {
        mModel = model;
    }

    public Result(RetrofitError error) {
        mError = error;
    }

    public T getModel() {
        return mModel;
    }

    public void setModel(T mModel) {
        this.mModel = mModel;
    }

    public RetrofitError getError() {
        return mError;
    }

    public void setError(RetrofitError mError) {
        this.mError = mError;
    }

}
