/*
 * Plain record that Gson fills from one entry of the fetched list; the JSON key "short" lands in
 * shortDescription.
 */
package uk.zalvero.tasklife.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {

    public List<String> categories;
    public String date;
    public String fileName;
    public String link;
    public String linkName;
    public List<String> platforms;

    @SerializedName("short")
    public String shortDescription;
    public long time;

    public String title;
    public String uri;
}
