/*
 * Posts the app's reminder notification, which opens TaskList when tapped, with the default
 * notification sound and a blinking light.
 */
package uk.zalvero.tasklife.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat

import uk.zalvero.tasklife.R
import uk.zalvero.tasklife.TaskList

object NotificationFacade {
    internal val text: String = "Update and review your progress."
    internal val title: String = "TaskLife"

    @JvmStatic
    public fun showNotification(context: Context) {
        val toLaunch = Intent(context, TaskList::class.java)
        //If it's already running, bring it to view
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and request code 0 is reused on
        // every call.
        val pi = PendingIntent.getActivity(context, 0, toLaunch, PendingIntent.FLAG_ONE_SHOT)

        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // setAutoCancel removes the notification once the user taps it; setLights blinks 400 ms on
        // and 400 ms off where the device supports it.
        val nb = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setLights(0xff9900ff.toInt(), 400, 400)
                .setContentIntent(pi)

        val nMan = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 means each call replaces the previous notification instead of adding
        // another.
        nMan.notify(0, nb.build())
    }
}
