/*
 * Shows a list of content items fetched from a remote API and opens the one the user taps.
 * onCreate builds the list from an empty array. Each onStart asks ContentAPI for items, keeps
 * those whose platforms include "android", stores them in items and swaps in a fresh
 * ContentListAdapter. The click listener reads the same shared items field, so a tapped position
 * indexes the array the adapter shows. open hands the chosen item's fields to ViewContentActivity
 * as intent extras.
 */
package uk.zalvero.tasklife

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.squareup.okhttp.OkHttpClient

import org.jetbrains.anko.startActivity

import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.OkClient
import retrofit.client.Response

import uk.zalvero.tasklife.api.ContentAPI
import uk.zalvero.tasklife.api.Item

class ContentActivity : AppCompatActivity() {

    private var adapter : ContentListAdapter? = null
    private var listView: ListView? = null
    val httpClient = OkHttpClient();
    val client = OkClient(httpClient)

    /**
     * The endpoint comes from the content.endpoint system property, falling back to the fixed base
     * URL when it is unset; requests go through the OkHttp client above, and BASIC logging records
     * only request lines and response status.
     */
    val api = RestAdapter.Builder()
            .setEndpoint(System.getProperty("content.endpoint", "https://content.example/"))
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setClient(client)
            .build()
            .create(ContentAPI::class.java)
    /**
     * Holds the filtered items last received; it starts empty, so the list shows nothing until the
     * first successful response arrives.
     */
    private var items: Array<Item> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        listView = findViewById<ListView>(R.id.content_list_view) as ListView

        adapter = ContentListAdapter(this, items)
        listView?.setAdapter(adapter)
        // Reads items at click time rather than the array captured by the adapter, so it sees
        // whatever onStart stored last.
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                open(items[position])
            }
        })
    }

    fun open(item: Item) {
        // These extra keys must match the ones ViewContentActivity reads from its intent.
        startActivity<ViewContentActivity>("title" to item.title,
                "uri" to item.uri,
                "link" to item.link,
                "linkName" to item.linkName)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so returning to this screen fetches and rebuilds the list again;
        // a failure only logs and leaves the current items on screen.
        api.content(object : Callback<List<Item>> {
            override fun success(responseItems: List<Item>, response: Response?) {
                run {
                    Log.d("api.content", "Gotten response items: " + responseItems.size)
                    // Only keep items meant for this platform
                    val filtered = responseItems.filter { it.platforms.contains("android") }
                    items = filtered.toTypedArray()
                    // A new adapter is set rather than updating the old one, because
                    // ContentListAdapter keeps its array as a fixed val.
                    listView?.setAdapter(ContentListAdapter(this@ContentActivity, items))
                }
            }

            override fun failure(error: RetrofitError?) {
                run {
                    Log.d("api.content", "" + error)
                }
            }
        })
    }

    private class ContentListAdapter(context: Context, val contentItems: Array<Item>) : BaseAdapter() {
        private val mInflator: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // Reuses convertView when the list recycles a row and inflates content_item only for
            // new rows; passing parent with attachToRoot false gives correct layout params without
            // adding the view to it.
            val view: View = convertView ?: mInflator.inflate(R.layout.content_item, parent, false)
            val title = view.findViewById<TextView>(R.id.item_title) as TextView
            val description = view.findViewById<TextView>(R.id.item_description) as TextView

            val item = contentItems[position]
            title.text = item.title
            description.text = item.shortDescription

            Log.d("getView", "Set up view for " + item.toString())

            return view
        }

        override fun getItem(position: Int): Item {
            return contentItems[position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are just positions, so an id can point at a different item after a reload.
            return position.toLong()
        }

        override fun getCount(): Int {
            return contentItems.size
        }
    }
}
