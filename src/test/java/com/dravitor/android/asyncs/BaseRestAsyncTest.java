/*
 * Checks how BaseRestAsync hands a finished Result to one of its four callbacks. Each case calls
 * onPostExecute directly on a task that only records which callback ran. Errors are split by their
 * cause, and a missing result or model is told apart from an empty list.
 */
package com.dravitor.android.asyncs;

import com.dravitor.android.network.models.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseRestAsyncTest {

    private static class RecordingAsync extends BaseRestAsync<Void, List<String>> {
        /**
         * This stays null if no callback runs, so such a dispatch fails every assertEquals below.
         */
        String outcome;

        @Override
        protected Result<List<String>> doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onSuccess(List<String> model) {
            // The size is part of the text so that a success with an empty list ("success 0") can
            // be told from one with items.
            outcome = "success " + model.size();
        }

        @Override
        public void onFailure(RetrofitError error) {
            outcome = "failure";
        }

        @Override
        public void onTimeout() {
            outcome = "timeout";
        }

        @Override
        public void onEmptyResult() {
            outcome = "empty";
        }
    }

    private static String dispatch(Result<List<String>> result) {
        // A new task is built for each call so that no outcome carries over between assertions.
        RecordingAsync task = new RecordingAsync();
        task.onPostExecute(result);
        return task.outcome;
    }

    @Test
    public void socketTimeoutGoesToOnTimeoutAndOtherErrorsToOnFailure() {
        // A network error caused by SocketTimeoutException reaches onTimeout. One caused by a
        // plain IOException, and an unexpected error, both reach onFailure.
        assertEquals("timeout", dispatch(new Result<List<String>>(
                RetrofitError.networkError("http://127.0.0.1/api", new SocketTimeoutException()))));
        assertEquals("failure", dispatch(new Result<List<String>>(
                RetrofitError.networkError("http://127.0.0.1/api", new IOException("refused")))));
        assertEquals("failure", dispatch(new Result<List<String>>(
                RetrofitError.unexpectedError("http://127.0.0.1/api", new IllegalArgumentException()))));
    }

    @Test
    public void noResultOrNoModelGoesToOnEmptyResult() {
        assertEquals("empty", dispatch(null));
        // A Result with a null model is handled like no Result at all. The cast selects the model
        // constructor rather than the error one.
        assertEquals("empty", dispatch(new Result<List<String>>((List<String>) null)));
    }

    @Test
    public void anEmptyListIsASuccess() {
        // An empty list is still a model, so it goes to onSuccess and not to onEmptyResult.
        assertEquals("success 0", dispatch(new Result<List<String>>(new ArrayList<String>())));
    }
}
