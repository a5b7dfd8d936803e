/*
 * Retrofit endpoint that fetches /api.json asynchronously into a list of Item records.
 */
package uk.zalvero.tasklife.api;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface ContentAPI {

    @GET("/api.json")
    public void content(final Callback<List<Item>> response);
}
