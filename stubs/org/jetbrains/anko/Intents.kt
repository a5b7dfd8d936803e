// Stand-in for Anko's intent helpers (org.jetbrains.anko), which no registry serves. It holds only
// the two members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.Serializable

/** Starts activity T with each pair as an extra. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    params.forEach { intent.putExtra(it.first, it.second as Serializable?) }
    startActivity(intent)
}

/** Opens url in whatever app views it. */
fun Context.browse(url: String): Boolean {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    return true
}
